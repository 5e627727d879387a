/*
 * Turns a call-log Cursor into CallLogBean objects on a pool thread and hands the list to a
 * CallLogQueryListener on the main thread. CallLogQueryTask creates it with the cursor from a
 * finished query. parse reads every row, resolves a phone-type label, formats the call time in the
 * default locale and closes the cursor. deliver then passes the result, which may be null, to the
 * listener.
 */
package com.prisazo.phonenumberlookup.calllog3;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogParseTask extends AsyncTask<String, Integer, ArrayList<CallLogBean>> {

    /**
     * This task owns the cursor, because parse closes it. The cursor must not be used after
     * execution starts.
     */
    private Cursor cursor;
    private CallLogQueryListener listener;

    @Override
    protected ArrayList<CallLogBean> doInBackground(String... params) {
        return parse(params);
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogBean> callLogs) {
        deliver(callLogs);
    }

    public CallLogParseTask(Cursor cursor, CallLogQueryListener listener) {
        this.cursor = cursor;
        this.listener = listener;
    }

    /**
     * Returns null when the cursor is null or has no rows; a non-null cursor is closed. The varargs
     * are not read.
     */
    protected ArrayList<CallLogBean> parse(String... params) {
        ArrayList<CallLogBean> callLogList = null;
        if (cursor != null && cursor.getCount() > 0) {
            callLogList = new ArrayList<>();
            cursor.moveToFirst();
            // Rows are read by index, so the list keeps the cursor's sort order.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // CallLog.Calls.DATE holds milliseconds since the epoch, which Date takes
                // directly.
                Date callDate = new Date(cursor.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE)));
                String phNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                int callType = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                // The duration is kept as the provider's text value, which counts seconds.
                String duration = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION));
                int id = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls._ID));
                int numberLabelType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
                String numberLabelName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                String displayNum = "";
                // A label is built only when the cached type or custom label exists; otherwise it
                // stays empty. getTypeLabel returns the localized name for a standard type, or
                // numberLabelName for a custom type.
                if (numberLabelType != 0 || numberLabelName != null) {
                    displayNum = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            AmericaApplication.getInstance().getResources(), numberLabelType, numberLabelName);
                }
                CallLogBean entity = new CallLogBean();
                entity.setId(id);
                entity.setNumber(phNumber);
                entity.setName(name);
                entity.setNumberlabel(displayNum);
                entity.setType(callType);
                // A new formatter is built for every row, giving a medium date with a short time
                // in the default locale.
                int dateFormat = DateFormat.MEDIUM;//日期按系统格式显示
                int timeFormat = DateFormat.SHORT;
                DateFormat df = DateFormat.getDateTimeInstance(dateFormat, timeFormat);
                entity.setDate(df.format(callDate));
                // The unformatted Date is stored next to the display string set just above.
                entity.setBefor_date(callDate);
                entity.setDuration(duration);
                callLogList.add(entity);
            }
        }
        // The cursor is closed whenever it is non-null, even when it has no rows.
        if (cursor != null) cursor.close();
        return callLogList;
    }

    protected void deliver(ArrayList<CallLogBean> callLogBeans) {
        super.onPostExecute(callLogBeans);
        if (null != listener) {
            // The listener gets null when the cursor was null or empty.
            listener.onCallLogLoaded(callLogBeans);
        }
    }
}
