package com.prisazo.phonenumberlookup.server;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in lookup server on 127.0.0.1 (a free port) and points the app at it for each
 * test; waits, bounded, for the app's background work while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LookupServerTestBase {

    protected LookupServer server;

    @Before
    public void startServer() throws Exception {
        // A US SIM: the device country the app's requests carry.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        server = LookupServer.start(0);
        System.setProperty("lookup.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("lookup.server");
        server.stop();
    }

    /**
     * A call log holding one incoming call a minute for each number, newest first; a query with
     * "number=?" gets that number's rows.
     */
    public static void callLog(final String... numbers) {
        ContentProvider provider = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "number", "date", "duration", "type", "name",
                        "numbertype", "numberlabel", "photo_id", "formatted_number", "lookup_uri"});
                for (int i = 0; i < numbers.length; i++) {
                    if (args == null || args[0].equals(numbers[i])) {
                        cursor.addRow(new Object[]{i + 1, numbers[i], System.currentTimeMillis() - 60000L * (i + 1), 30, 1, null, 0, null, null, null, null});
                    }
                }
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        provider.attachInfo(RuntimeEnvironment.getApplication(), new ProviderInfo());
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of all shown TextViews under the view, joined by "|". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
