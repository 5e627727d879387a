package com.prisazo.phonenumberlookup.services;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-ins for the phone's call-log provider (an in-memory SQLite table, so selections and
 * sort orders work as on a device) and contacts provider (phone lookup by number, contact photo).
 */
public class FakePhoneProviders {
    static SQLiteDatabase calls;
    static final List<String[]> contacts = new ArrayList<>();

    public static void install() {
        contacts.clear();
        calls = SQLiteDatabase.create(null);
        calls.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
                + " duration integer, type integer, new integer, name text, numbertype integer, numberlabel text,"
                + " photo_id text, formatted_number text, lookup_uri text)");
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    /** A call-log row as the phone writes it when a call ends; returns its date. */
    public static long addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("type", type);
        values.put("new", 1);
        calls.insert("calls", null, values);
        return date;
    }

    public static void addContact(String number, String name) {
        contacts.add(new String[]{number, name});
    }

    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return calls.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return calls.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return calls.update("calls", values, selection, args);
        }
    }

    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("phone_lookup".equals(path.get(0))) {
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i)[0].equals(uri.getLastPathSegment())) {
                        Object[] row = new Object[projection.length];
                        for (int c = 0; c < projection.length; c++) {
                            row[c] = ContactsContract.PhoneLookup.DISPLAY_NAME.equals(projection[c]) ? contacts.get(i)[1] : (Object) (i + 1);
                        }
                        cursor.addRow(row);
                    }
                }
            } else if ("contacts".equals(path.get(0)) && "photo".equals(uri.getLastPathSegment())) {
                Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, png);
                cursor.addRow(new Object[]{png.toByteArray()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
