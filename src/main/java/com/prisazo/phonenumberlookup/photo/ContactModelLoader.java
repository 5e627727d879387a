/*
 * Lets Glide load String models that begin with "contacts:" as bitmaps, fetched through
 * ContactBitmapFetcher.
 */
package com.prisazo.phonenumberlookup.photo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public final class ContactModelLoader implements ModelLoader<String, Bitmap> {

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String photoId, int width, int height, @NonNull Options options) {
        // The cache key is the full model string, so the same id always maps to the same cached
        // entry whatever size is requested.
        return new LoadData<>(new ObjectKey(photoId), new ContactBitmapFetcher(photoId));
    }

    @Override
    public boolean handles(@NonNull String uri) {
        return uri.startsWith("contacts:");
    }
}
