package com.prisazo.phonenumberlookup.calllog2;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class CallLogQueryHandler extends AsyncQueryHandler {

    private CallLogQueryCallback callback;

    public CallLogQueryHandler(ContentResolver contentResolver, CallLogQueryCallback callback) {
        super(contentResolver);
        this.callback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // A null or empty cursor is dropped and the callback never fires, so an empty call log
        // produces no result.
        if (cursor != null && cursor.getCount() > 0) {
            CallLogTasks.loadFromCursor(cursor, callback);
        }
    }
}
