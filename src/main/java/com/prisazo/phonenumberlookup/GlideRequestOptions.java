package com.prisazo.phonenumberlookup;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.f.e;
import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Glide 请求配置，所有配置方法都返回本类型，便于链式调用
 */
public final class GlideRequestOptions extends e implements Cloneable {

    /**
     * Each single-letter override forwards to the named method below, so chained calls return this
     * type.
     */
    @Override
    @CheckResult
    public e a() {
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull e requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull i priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull j strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull h option, @NonNull Object value) {
        return set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull l bitmapTransformation) {
        return bitmapTransform(bitmapTransformation);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(boolean flag) {
        return useAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull com.bumptech.glide.load.b.i diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull g transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public e d() {
        return dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public e e() {
        return dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public e f() {
        return optionalCenterCrop();
    }

    @Override
    @NonNull
    public e g() {
        return fitCenter();
    }

    @Override
    @NonNull
    public e h() {
        return circleCrop();
    }

    /**
     * Named methods must call super, not the override of the same signature; calling the override
     * would recurse forever. Each one casts super's result to this class.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.b.i diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    /**
     * Despite its name, navigationBarColor is a drawable resource id used as the placeholder.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int navigationBarColor) {
        return (GlideRequestOptions) super.a(navigationBarColor);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull g transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    /**
     * Returns a copy rather than this instance. The cast assumes super.a() yields this class.
     */
    @CheckResult
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.a();
    }

    /**
     * Typed entry for options. The raw override a(h, Object) reaches it unchecked, so a value of
     * the wrong type is not caught at compile time.
     */
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull h<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.f();
    }

    /**
     * Accepts only Bitmap transformations.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions bitmapTransform(@NonNull l<Bitmap> bitmapTransformation) {
        return (GlideRequestOptions) super.a(bitmapTransformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions apply(@NonNull e requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    /**
     * clone() is routed through copy(), so it gets the same cast and copy behaviour.
     */
    @Override
    @CheckResult
    public Object clone() {
        return copy();
    }

    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.h();
    }
}
