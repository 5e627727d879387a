/*
 * Starts a CallLogLoadTask through execute(), so loads run one at a time on AsyncTask's serial
 * executor.
 */
package com.prisazo.phonenumberlookup.calllog;

import android.database.Cursor;

public class CallLogLoader {
    public static void load(Cursor cursor, CallLogCallback listener) {
        CallLogLoadTask task = new CallLogLoadTask(cursor, listener);
        task.execute();
    }
}
