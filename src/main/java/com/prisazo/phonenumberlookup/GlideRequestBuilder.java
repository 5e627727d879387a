/*
 * Wraps Glide's RequestBuilder so each chained call keeps returning GlideRequestBuilder, which
 * lets callers reach placeholder(int) without casting. Most methods delegate to the superclass and
 * cast its result. placeholder instead works on the requestOptions field, making sure it holds a
 * GlideRequestOptions before the placeholder is added. Builders are created by
 * GlideRequestManager.as, which passes in the manager together with its Glide and Context.
 */
package com.prisazo.phonenumberlookup;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed request builder. The overrides call super and cast back, keeping chains typed.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only classes in this package, such as GlideRequestManager, can create
     * builders.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Sets the placeholder while keeping earlier settings. If getMutableOptions() is not a
     * GlideRequestOptions, requestOptions is first applied onto a new GlideRequestOptions, and the
     * placeholder is then added to that.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        if (this.getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions)this.getMutableOptions()).placeholder(resourceId);
        } else {
            // apply copies the existing options onto the new object, so settings made before this
            // call survive the change of type.
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).placeholder(resourceId);
        }

        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        return (GlideRequestBuilder) super.apply(requestOptions);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder)super.thumbnail(thumbnailRequest);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder)super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder)super.load(string);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder)super.clone();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // clone and copy both end in the same super.clone() call with one cast, so either one
        // returns a builder typed as this class.
        return this.copy();
    }
}
