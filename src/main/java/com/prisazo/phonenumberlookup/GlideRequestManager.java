package com.prisazo.phonenumberlookup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * Request manager whose single-letter overrides forward to typed methods returning
 * GlideRequestBuilder.
 */
public class GlideRequestManager extends l {

    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull Class resourceClass) {
        return as(resourceClass);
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
    @NonNull
    public k f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public k g() {
        return asDrawable();
    }

    public GlideRequestManager(@NonNull e_2 glide, @NonNull h lifecycle, @NonNull m treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options of another type are applied onto a new GlideRequestOptions before being passed on.
     * Through this path, super only ever receives GlideRequestOptions.
     */
    @Override
    protected void a(@NonNull e requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a((new GlideRequestOptions()).apply(requestOptions));
        }

    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds the builder directly, passing this manager with this.a and this.b.
        return new GlideRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // Both casts assume super returns a GlideRequestBuilder; a different type throws
        // ClassCastException.
        return (GlideRequestBuilder) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder) super.a(model);
    }
}
