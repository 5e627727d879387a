/*
 * Glide calls build to get the loader for String-to-Bitmap models; each call returns a new
 * ContactModelLoader.
 */
package com.prisazo.phonenumberlookup.photo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class ContactModelLoaderFactory implements ModelLoaderFactory<String, Bitmap> {

    @NonNull
    @Override
    public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ContactModelLoader();
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void teardown() {
    }
}
