/*
 * Receives a contacts query result from AsyncQueryHandler and converts it on
 * AsyncTask.THREAD_POOL_EXECUTOR into CallLogBean entries marked as contacts. Each entry carries
 * the T9Matcher.toT9Key value of its display name. The list reaches the CallLogCallback on the
 * main thread. A null cursor, an empty cursor or a read failure delivers null instead of an empty
 * list. Any non-null cursor given to the task is closed by it.
 */
package com.prisazo.phonenumberlookup.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.t9.T9Matcher;

import java.util.ArrayList;

public class ContactQueryHandler extends AsyncQueryHandler {

    private CallLogCallback listener;

    public ContactQueryHandler(ContentResolver cr,CallLogCallback listener) {
        super(cr);
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);

        // Unlike CallLogQueryHandler, this always starts the task, even for a null or empty
        // cursor, so the listener is always called.
        ContactLoadTask task = new ContactLoadTask(cursor, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class ContactLoadTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {

        private Cursor cursor;
        private CallLogCallback listener;

        @Override
        protected ArrayList<CallLogBean> doInBackground(String... strings) {
            return loadContacts(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogBean> logBeans) {
            deliverResult(logBeans);
        }

        public ContactLoadTask(Cursor cursor, CallLogCallback listener) {
            this.cursor = cursor;
            this.listener = listener;
        }

        protected ArrayList<CallLogBean> loadContacts(String... string) {
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ArrayList<CallLogBean> logBeans = new ArrayList<>();
                        // Rows are read by absolute position from 0 to getCount()-1, so the
                        // cursor's starting position does not matter.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            // Every row becomes one entry, with no null-number or duplicate
                            // filtering, so the same number can appear once for each contact row.
                            String number = cursor.getString(cursor.getColumnIndex("data1"));
                            String name = cursor.getString(cursor.getColumnIndex("display_name"));
                            int contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));

                            CallLogBean callLogBean = new CallLogBean();
                            callLogBean.setName(name);
                            String key = T9Matcher.toT9Key(name);
                            callLogBean.t9Key = key;
                            callLogBean.setRaw_contact_id(contactId);
                            // Only spaces are removed: "555 123 4567" becomes "5551234567", while
                            // dashes and other separators stay.
                            if (number != null && number.contains(" ")) {
                                number = number.replaceAll(" ", "");
                            }
                            callLogBean.setNumber(number);
                            callLogBean.setContact(true);
                            logBeans.add(callLogBean);
                        }
                        // The list is non-empty whenever getCount() > 0, so this branch returns
                        // it; the close below runs only after an exception or for an empty cursor.
                        if (logBeans.size() > 0) {
                            cursor.close();
                            return logBeans;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        protected void deliverResult(ArrayList<CallLogBean> logBeans) {
            super.onPostExecute(logBeans);
            if (listener != null) {
                listener.onCallLogsLoaded(logBeans);
            }
        }
    }
}
