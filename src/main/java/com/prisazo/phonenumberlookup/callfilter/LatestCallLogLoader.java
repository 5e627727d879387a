/*
 * Saves the newest system call log entry as a blocked call record after a short delay.
 * scheduleLatestCallLoad posts a runnable that waits 800 ms and then starts a LatestCallLogTask on
 * the thread pool. The task checks the read call log permission and queries at most one row,
 * newest first. It builds a BlockedCallLog from that row's columns and saves it through
 * BlockedCallLogDao. Back on the main thread, it calls the optional callback and sends a local
 * blockedDataUpdateAction broadcast so receivers know blocked data may have changed.
 */
package com.prisazo.phonenumberlookup.callfilter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.BlockedCallLog;
import com.prisazo.phonenumberlookup.database.BlockedCallLogDao;
import com.prisazo.phonenumberlookup.helper.CallLogUris;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

import java.util.Date;

public class LatestCallLogLoader {

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread. method is stored on the saved record; callback
     * may be null.
     */
    public static void scheduleLatestCallLoad(final int method, final BlockedLogCallback callback) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LatestCallLogTask task = new LatestCallLogTask(method, callback);
                // The shared thread pool lets this task run in parallel instead of queuing behind
                // other AsyncTasks on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 800);
    }

    /**
     * Both fields are set once in the constructor; any arguments passed to execute reach
     * loadLatestCallLog but are not used.
     */
    public static class LatestCallLogTask extends AsyncTask<String, Void, BlockedCallLog> {

        private BlockedLogCallback callback;
        private int callMethod;

        public LatestCallLogTask(int method, BlockedLogCallback callback) {
            this.callback = callback;
            this.callMethod = method;
        }

        @Override
        protected BlockedCallLog doInBackground(String... queries) {
            return loadLatestCallLog(queries);
        }

        // Reads only the newest call log entry and stores it as a blocked call record.
        protected BlockedCallLog loadLatestCallLog(String[] args) {
            // Without READ_CALL_LOG nothing is saved, yet onPostExecute still runs, so the
            // callback and the broadcast still fire with null.
            if (ActivityCompat.checkSelfPermission(AmericaApplication.getInstance(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // The sort clause ends in limit 1, so the cursor holds at most the single most recent
            // row by DATE and the loop below runs at most once.
            Cursor cursor = AmericaApplication.getInstance().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,
                    null, CallLog.Calls.DATE + " desc limit 1");
            if (cursor != null) {
                // Read once before the loop; it decides whether the "simid" column is looked up
                // for the temporary slot id.
                boolean simSupported = CallLogUris.isSimSupported();
                while (cursor.moveToNext()) {
                    Date date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    int logId = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                    // These stay empty strings below Lollipop, where the cached photo id,
                    // formatted number and lookup URI columns are not read.
                    String photoid = "";
                    String formatnumber = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        photoid = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                        formatnumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));
                    }
                    int numbertype = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
                    String numberlabel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                    // A type of 0 with a null label gives an empty string; otherwise getTypeLabel
                    // turns the type and label into display text, e.g. type 0 with label "Office"
                    // gives "Office".
                    String numbertypeStr = (numbertype == 0 && numberlabel == null) ? "" : (String) ContactsContract.CommonDataKinds.Phone
                            .getTypeLabel(AmericaApplication.getInstance().getResources(), numbertype, numberlabel);
                    String contacturl = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        contacturl = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI));
                    }

                    String tempSlotId = "";
                    if (simSupported) {
                        int simIdColumn = cursor.getColumnIndex("simid");
                        // getColumnIndex returns -1 when the column is absent, so a provider
                        // without "simid" leaves tempSlotId empty.
                        if (simIdColumn != -1) {
                            tempSlotId = cursor.getString(simIdColumn);
                        }
                    }
                    String slotid = CallLogUris.getSlotId(cursor);
                    if (Logger.enabled) {
                        Logger.log("wbb", "phone: " + number);
                    }
                    BlockedCallLog blockedCallLog = new BlockedCallLog();
                    blockedCallLog.setMethod(callMethod);
                    blockedCallLog.setLogId(logId);
                    blockedCallLog.setPhotoid(photoid);
                    blockedCallLog.setNumber(number);
                    blockedCallLog.setCachedFormattedNumber(formatnumber);
                    // A null or empty cached name falls back to a contact lookup by the raw
                    // number.
                    blockedCallLog.setName(name == null || "".equals(name) ? CallDisplayHelper.getContactName(AmericaApplication.getInstance(), number) : name);
                    blockedCallLog.setUrl(contacturl);
                    blockedCallLog.setNumberlabel(numbertypeStr);
                    blockedCallLog.setType(type);
                    blockedCallLog.setDate(date.getTime());
                    blockedCallLog.setSlotId(slotid);
                    blockedCallLog.setTempSlotId(tempSlotId);
                    // No cached formatted number exists below Lollipop or when the provider left
                    // it empty; CallSilencer then formats the raw number, and a null or empty
                    // result keeps the value read from the cursor.
                    if (formatnumber == null || "".equals(formatnumber)) {
                        String formatted = CallSilencer.formatPhoneNumber(number);
                        if (formatted != null && !"".equals(formatted)) {
                            blockedCallLog.setCachedFormattedNumber(formatted);
                        }
                    }

                    // The record is persisted here instead of being returned: the cursor is closed
                    // and null is returned after the first row, so every path ends with the
                    // callback receiving null.
                    BlockedCallLogDao.getInstance().saveLog(blockedCallLog);
                    cursor.close();

                    return null;
                }
                // Reached only when the cursor has no rows.
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(BlockedCallLog blockedLog) {
            deliverResult(blockedLog);
        }

        /**
         * Called on the main thread from onPostExecute. The broadcast is sent after the callback,
         * whether or not a row was saved.
         */
        protected void deliverResult(BlockedCallLog data) {
            super.onPostExecute(data);
            if (callback != null) {
                callback.onBlockedLogLoaded(data);
            }
            LocalBroadcastManager.getInstance(AmericaApplication.getInstance()).sendBroadcast(new Intent(BroadcastActions.blockedDataUpdateAction));
        }
    }
}
