/*
 * Thin wrapper over android.util.Log that writes every message at error level; neither method
 * reads enabled, so callers must check it themselves.
 */
package com.prisazo.phonenumberlookup.helper;

import android.util.Log;

public class Logger {

    /**
     * Checked by callers before logging; setting it to false silences only those guarded call
     * sites.
     */
    public static boolean enabled = true;

    /**
     * Splits long messages into 2048-character chunks, e.g. 5000 characters print as 2048, 2048
     * and 904. A message of exactly 2048 prints once, and a null message throws.
     */
    public static void logLong(String tag, String msg) {
        int maxLogSize = 2048;
        if (msg.length() < maxLogSize || msg.length() == maxLogSize) {
            Log.e(tag,msg);
        } else {
            while (msg.length() > maxLogSize) {
                String substring = msg.substring(0, maxLogSize);
                msg = msg.substring(maxLogSize);
                Log.e(tag, substring);
            }
            Log.e(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        Log.e(tag, msg);
    }
}
