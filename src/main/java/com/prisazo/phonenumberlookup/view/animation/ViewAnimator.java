package com.prisazo.phonenumberlookup.view.animation;

import android.view.View;

/**
 * Entry point of the animation chain: {@code ViewAnimator.animate(views).translationX(..).start()}.
 */
public class ViewAnimator {

    public static AnimatorBuilder animate(View... views) {
        return new AnimatorBuilder(views);
    }
}
