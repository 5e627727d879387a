package com.prisazo.phonenumberlookup.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;

import java.io.InputStream;

/**
 * Contact lookups by phone number. Without contacts permission a number is no contact and has no
 * photo.
 */
public class ContactChecker {
    public static boolean isContact(Context context, String number) {
        return !TextUtils.isEmpty(CallDisplayHelper.getContactName(context, number));
    }

    /**
     * The photo of the contact holding this number, or null.
     */
    public static Bitmap getContactPhoto(Context context, String number) {
        if (TextUtils.isEmpty(number) || !PermissionHelper.hasContactsPermission(context)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = resolver.query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
