package com.prisazo.phonenumberlookup.photo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.i;
import com.bumptech.glide.load.a.d;
import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.helper.ContactChecker;

/**
 * Loads a contact photo by phone number from the path given at construction.
 */
public class ContactBitmapFetcher implements d<Bitmap> {

    private String path;

    ContactBitmapFetcher(String path) {
        this.path = path;
    }

    @Override
    public void a(@NonNull i priority, @NonNull d.a_2<? super Bitmap> callback) {
        // With no callback, nothing is loaded.
        if (callback != null) {
            String photoId;
            // replace strips every "contacts:", not just a leading one; "contacts:42" gives "42",
            // and a path without it is used as it stands.
            if (path.contains("contacts:")) {
                photoId = path.replace("contacts:", "");
            } else {
                photoId = path;
            }
            Bitmap bitmap = ContactChecker.getContactPhoto(AmericaApplication.getInstance(), photoId);
            // The photo is handed over as returned, with no null check.
            callback.a(bitmap);
        }
    }

    /**
     * Nothing is held between calls, so there is nothing to do here.
     */
    @Override
    public void b() {
    }

    @Override
    public void c() {

    }

    @NonNull
    @Override
    public Class<Bitmap> a() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.load.a_2 d() {
        return com.bumptech.glide.load.a_2.LOCAL;
    }
}
