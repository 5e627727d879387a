package com.prisazo.phonenumberlookup.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.provider.CallLog;

import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.helper.PrefStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the home screen tests: the phone's call log ("call_log") and contacts
 * ("com.android.contacts") as a device keeps them, served by a small in-memory provider, plus the
 * app's start with the permissions granted.
 */
public class HomePhoneData {

    static final String[] CALL_COLUMNS = {"_id", "number", "date", "type", "name", "numbertype",
            "numberlabel", "photo_id", "formatted_number", "lookup_uri"};
    static final String[] CONTACT_COLUMNS = {"display_name", "sort_key", "contact_id", "data1", "photo_id"};
    static final List<Object[]> calls = new ArrayList<>();
    static final List<Object[]> contacts = new ArrayList<>();

    /** Call log and contacts rows; a delete clears the call log and tells its observers. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean log = "call_log".equals(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor(log ? CALL_COLUMNS : CONTACT_COLUMNS);
            for (Object[] row : log ? calls : contacts) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = calls.size();
            calls.clear();
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
            return n;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Registers the provider, grants the permissions and stops the once-a-day server lookup. */
    public static void install(boolean granted) {
        calls.clear();
        contacts.clear();
        Robolectric.setupContentProvider(Provider.class, "call_log");
        Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS);
        }
        ShadowSettings.setCanDrawOverlays(true);
        PrefStore.updateBatchQueryTime();
    }

    static void call(String number, String name, int type, long date) {
        calls.add(new Object[]{calls.size() + 1, number, date, type, name, 0, null, null, null, null});
    }

    static void contact(String name, String number) {
        contacts.add(new Object[]{name, name, contacts.size() + 1, number, 0});
    }

    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return main;
    }

    /** The shown row at this position of a list, laid out as on a phone's screen. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper while background tasks finish, up to 5 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (i >= 5 && done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
