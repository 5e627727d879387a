/*
 * Subclasses Glide's RequestOptions so that every option setter shown returns GlideRequestOptions.
 * This keeps chains typed through GlideRequestBuilder and GlideRequestManager, which both turn
 * plain RequestOptions into this class with apply. Each cast depends on the superclass returning
 * either this same object or a clone of it. clone and copy both return the result of
 * super.clone().
 */
package com.prisazo.phonenumberlookup;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 请求配置，所有配置方法都返回本类型，便于链式调用
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each method calls super and casts super's result to this class.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The range runs from 0.0 to 1.0. For example, 0.5 loads the image at half the target's
        // size.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // The strategy decides which resources, source data or transformed results, are written to
        // the disk cache.
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * resourceId is a drawable resource id used as the placeholder.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // When true, the request is served only from cache and never fetches from the source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        // Width and height are in pixels and replace the target's own size for this request.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull Key signature) {
        // The signature key becomes part of the cache key, so changing it makes earlier cached
        // results miss.
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Returns a copy rather than this instance. The cast assumes super.clone() yields this class.
     */
    @CheckResult
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Typed entry for options.
     */
    @Override
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        // resourceClass limits decoding to that resource type, for example Bitmap.class.
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCenterCrop() {
        // The optional variant applies center crop only to resource types that support it and does
        // not fail on other types.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> bitmapTransformation) {
        return (GlideRequestOptions) super.transform(bitmapTransformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions apply(@NonNull RequestOptions requestOptions) {
        // apply merges the given options into this one, and it is the step GlideRequestBuilder and
        // GlideRequestManager use to convert plain RequestOptions.
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Not final, unlike the other overrides, and it passes through copy so that both entry
        // points share one cast.
        return copy();
    }

    @Override
    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @NonNull
    public final GlideRequestOptions circleCrop() {
        // Crops the image to a circle; the area outside the circle is left transparent.
        return (GlideRequestOptions) super.circleCrop();
    }
}
