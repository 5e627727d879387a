/*
 * Static entry points that start the call log loader, sort and delete tasks on AsyncTask's thread
 * pool, so they can run in parallel.
 */
package com.prisazo.phonenumberlookup.calllog2;

import android.database.Cursor;
import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public class CallLogTasks {

    /**
     * CallLogQueryHandler calls this only after confirming the cursor has at least one row.
     */
    public static void loadFromCursor( Cursor cursor, CallLogQueryCallback callback) {
        CallLogLoader task = new CallLogLoader(cursor, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void sortAndDeliver(ArrayList<CallLogBean> callLogs, int sortMode, CallLogListener listener) {
        new CallLogSortTask(callLogs, sortMode, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void deleteCallLogs(CallLogListener listener) {
        new CallLogDeleteTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
