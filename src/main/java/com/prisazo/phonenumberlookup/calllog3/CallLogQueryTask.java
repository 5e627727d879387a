/*
 * Runs a call-log query through AsyncQueryHandler and, once it completes, parses the returned
 * cursor in a CallLogParseTask. This keeps both the query and the row parsing off the calling
 * thread. The listener is passed through unchanged.
 */
package com.prisazo.phonenumberlookup.calllog3;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

public class CallLogQueryTask extends AsyncQueryHandler {

    private CallLogQueryListener listener;

    public CallLogQueryTask(ContentResolver cr, CallLogQueryListener listener) {
        super(cr);
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // The cursor, possibly null, passes to the parse task, which closes it.
        new CallLogParseTask(cursor,listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
