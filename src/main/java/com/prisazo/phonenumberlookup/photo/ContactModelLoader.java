package com.prisazo.phonenumberlookup.photo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.i;

/**
 * Turns "contacts:" strings into bitmap loads through ContactBitmapFetcher.
 */
public final class ContactModelLoader implements n<String, Bitmap> {

    @Nullable
    @Override
    public n.a_2<Bitmap> a(@NonNull String photoId, int width, int height, @NonNull i options) {
        // Size and options are ignored; the full string, prefix included, goes to both parts.
        return new n.a_2<>(new com.bumptech.glide.g.b(photoId), new ContactBitmapFetcher(photoId));
    }

    @Override
    public boolean a(@NonNull String uri) {
        return uri.startsWith("contacts:");
    }
}
