package com.prisazo.phonenumberlookup.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects property animations for a set of views and plays them together in one AnimatorSet.
 */
public class AnimatorBuilder {

    /**
     * Called when the animation ends or is cancelled.
     */
    public interface AnimatorListener {
        void onStop();
    }

    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private boolean nextValuesInDp;
    private long duration = -1;
    private Interpolator interpolator;
    private int repeatCount;
    private AnimatorListener stopListener;

    AnimatorBuilder(View... views) {
        this.views = views;
    }

    /**
     * The values of the next property call are in dp instead of pixels.
     */
    public AnimatorBuilder dp() {
        nextValuesInDp = true;
        return this;
    }

    public AnimatorBuilder translationX(float... x) {
        return property("translationX", x);
    }

    public AnimatorBuilder translationY(float... y) {
        return property("translationY", y);
    }

    private AnimatorBuilder property(String name, float... values) {
        float[] target = values.clone();
        if (nextValuesInDp) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            for (int i = 0; i < target.length; i++) {
                target[i] *= density;
            }
            nextValuesInDp = false;
        }
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, name, target));
        }
        return this;
    }

    public AnimatorBuilder accelerate() {
        interpolator = new AccelerateInterpolator();
        return this;
    }

    public AnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * -1 (ValueAnimator.INFINITE) repeats until the views leave the window.
     */
    public AnimatorBuilder repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimatorBuilder onStop(AnimatorListener listener) {
        this.stopListener = listener;
        return this;
    }

    public AnimatorSet start() {
        final AnimatorSet set = new AnimatorSet();
        for (Animator animator : animators) {
            ((ObjectAnimator) animator).setRepeatCount(repeatCount);
        }
        set.playTogether(animators);
        if (duration >= 0) {
            set.setDuration(duration);
        }
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        // A repeating animation would otherwise keep its finished screen alive.
        for (View view : views) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    set.cancel();
                }
            });
        }
        set.start();
        return set;
    }
}
