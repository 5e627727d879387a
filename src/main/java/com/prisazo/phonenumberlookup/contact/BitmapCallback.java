/*
 * Receives a contact photo for a number; the bitmap may be null.
 */
package com.prisazo.phonenumberlookup.contact;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(String number, Bitmap bitmap);
}
