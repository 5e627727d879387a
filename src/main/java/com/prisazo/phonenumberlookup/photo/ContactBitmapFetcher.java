/*
 * Supplies Glide with a contact photo bitmap, read synchronously through ContactChecker inside
 * loadData. The prefix is stripped from the model string, and the rest is passed on as the photo
 * id.
 */
package com.prisazo.phonenumberlookup.photo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.helper.ContactChecker;

/**
 * Loads a contact photo by phone number from the path given at construction.
 */
public class ContactBitmapFetcher implements DataFetcher<Bitmap> {

    private String path;

    ContactBitmapFetcher(String path) {
        this.path = path;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        if (callback != null) {
            String photoId;
            // replace removes every occurrence of the prefix, so "contacts:12345" becomes "12345".
            if (path.contains("contacts:")) {
                photoId = path.replace("contacts:", "");
            } else {
                photoId = path;
            }
            Bitmap bitmap = ContactChecker.getContactPhoto(AmericaApplication.getInstance(), photoId);
            // A null bitmap is passed to the callback as is.
            callback.onDataReady(bitmap);
        }
    }

    @Override
    public void cleanup() {
    }

    /**
     * The load finishes inside loadData, so there is no pending work to stop.
     */
    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
