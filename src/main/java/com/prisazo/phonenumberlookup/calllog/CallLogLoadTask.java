/*
 * Turns a call log cursor into a list of CallLogBean with one entry per distinct number. The work
 * runs off the main thread, and the list goes to a CallLogCallback on the main thread. Rows are
 * read from the cursor's current position to the end, and the cursor is closed after a full read.
 * Null numbers and numbers that CallDisplayHelper flags as special are skipped. A non-empty cached
 * name marks an entry as a contact.
 */
package com.prisazo.phonenumberlookup.calllog;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogLoadTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {

    private ArrayList<CallLogBean> callLogs;
    private Cursor cursor;
    private CallLogCallback listener;
    /**
     * Numbers already kept during this task's single run; contains() scans the whole list for each
     * row.
     */
    private List<String> seenNumbers = new ArrayList<>();

    public CallLogLoadTask(Cursor cursor, CallLogCallback listener) {
        this.cursor = cursor;
        this.listener = listener;
    }

    @Override
    protected ArrayList<CallLogBean> doInBackground(String... strings) {
        return loadCallLogs(strings);
    }

    protected ArrayList<CallLogBean> loadCallLogs(String... strings) {
        // With a null cursor, callLogs stays null and that null is delivered to the listener.
        if (cursor != null) {
            callLogs = readCallLogs(cursor);
        }
        return callLogs;
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogBean> logBeans) {
        deliverResult(logBeans);
    }

    protected void deliverResult(ArrayList<CallLogBean> logBeans) {
        super.onPostExecute(logBeans);
        if (listener != null) {
            listener.onCallLogsLoaded(logBeans);
        }
    }

    private ArrayList<CallLogBean> readCallLogs(Cursor cursor) {
        try {
            ArrayList<CallLogBean> logBeans = new ArrayList<>();
            // moveToNext starts from wherever the cursor currently sits, so rows before that
            // position are not read.
            while (cursor.moveToNext()) {
                int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                String number = cursor.getString(numberIndex);// 电话号码

                int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                String name = cursor.getString(nameIndex);// 姓名

                if (number == null) {
                    // 号码为空则跳过
                    continue;
                }

                if (CallDisplayHelper.isSpecialNumber(number)) {
                    // 过滤特殊号码
                    continue;
                }

                // Duplicates are matched by exact string, so "555 1234" and "5551234" both
                // survive; the first occurrence in cursor order is kept, together with its name.
                if (seenNumbers.contains(number)) {
                    continue;
                } else {
                    seenNumbers.add(number);
                }

                CallLogBean callLogBean = new CallLogBean();
                callLogBean.setNumber(number);
                callLogBean.setName(name);
                // A null or empty cached name leaves the contact flag at its default.
                if (name != null && !"".equals(name)) {
                    callLogBean.setContact(true);
                }
                logBeans.add(callLogBean);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (Logger.enabled)
                Logger.log("dbg", "load_2:" + TimeUtils.formatDateTime(System.currentTimeMillis()));
            return logBeans;
        } catch (Exception ex) {
            // On any exception the partial list is discarded and null is delivered.
            ex.printStackTrace();
            return null;
        }
    }
}
