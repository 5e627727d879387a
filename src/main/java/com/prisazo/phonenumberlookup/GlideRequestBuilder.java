package com.prisazo.phonenumberlookup;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * Typed request builder. The single-letter overrides forward to named methods that call super and
 * cast back, keeping chains typed.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull e requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @NonNull
    public k a(@Nullable k thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable String string) {
        return load(string);
    }

    @Override
    @CheckResult
    public k b() {
        return copy();
    }

    /**
     * Package-private. Instances come from GlideRequestManager.as.
     */
    GlideRequestBuilder(@NonNull e_2 glide, @NonNull l requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Sets the placeholder while keeping earlier settings. If a() is not a GlideRequestOptions,
     * this.b is first applied onto a new GlideRequestOptions, and the placeholder is then added to
     * that.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        if (this.a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions)this.a()).placeholder(resourceId);
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).placeholder(resourceId);
        }

        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull e requestOptions) {
        // Each cast assumes the super call returns a GlideRequestBuilder.
        return (GlideRequestBuilder) super.a(requestOptions);
    }

    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable k<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder)super.a(thumbnailRequest);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder)super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder)super.a(string);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder)super.b();
    }

    /**
     * clone() delegates to copy() so callers get the typed builder.
     */
    @Override
    @CheckResult
    public Object clone() {
        return this.copy();
    }
}
