package com.prisazo.phonenumberlookup.server;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in lookup server on 127.0.0.1 (a free port) and points the app at it for each
 * test; waits, bounded, for the app's background work while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public abstract class LookupServerTestBase {

    protected LookupServer server;

    @Before
    public void startServer() throws Exception {
        server = LookupServer.start(0);
        System.setProperty("lookup.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("lookup.server");
        server.stop();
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
