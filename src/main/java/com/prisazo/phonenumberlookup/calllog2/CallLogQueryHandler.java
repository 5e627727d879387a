package com.prisazo.phonenumberlookup.calllog2;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public class CallLogQueryHandler extends AsyncQueryHandler {

    private CallLogQueryCallback callback;

    public CallLogQueryHandler(ContentResolver contentResolver, CallLogQueryCallback callback) {
        super(contentResolver);
        this.callback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // An empty cursor is closed and reported as an empty list, so an empty call log reaches
        // the callback. A null cursor (a failed query) is dropped.
        if (cursor != null && cursor.getCount() > 0) {
            CallLogTasks.loadFromCursor(cursor, callback);
        } else if (cursor != null) {
            cursor.close();
            callback.onCallLogsCounted(new ArrayList<CallLogBean>(), null);
        }
    }
}
