/*
 * Receives an AsyncQueryHandler result and passes a non-empty cursor to CallLogLoader for parsing;
 * a null or empty cursor ends there, and the listener is never called.
 */
package com.prisazo.phonenumberlookup.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * 通话记录查询处理类
 */
public class CallLogQueryHandler extends AsyncQueryHandler {
    private CallLogCallback listener;
    public CallLogQueryHandler(ContentResolver cr, CallLogCallback listener) {
        super(cr);
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        if (cursor != null && cursor.getCount() > 0) {
            CallLogLoader.load(cursor, listener);
        }
    }
}
