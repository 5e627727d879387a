package com.prisazo.phonenumberlookup.photo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;

/**
 * Hands out ContactModelLoader instances.
 */
public class ContactModelLoaderFactory implements o<String, Bitmap> {

    @NonNull
    @Override
    public n<String, Bitmap> a(@NonNull r multiFactory) {
        // The loader keeps no state, so a new one per call behaves the same; multiFactory is
        // unused.
        return new ContactModelLoader();
    }
}
