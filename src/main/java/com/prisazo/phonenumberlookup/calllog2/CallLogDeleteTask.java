/*
 * Clears the whole system call log on a background thread, then hands an empty list to an optional
 * CallLogListener on the main thread through onPostExecute.
 */
package com.prisazo.phonenumberlookup.calllog2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public class CallLogDeleteTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {

    private CallLogListener listener;

    public CallLogDeleteTask(CallLogListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<CallLogBean> doInBackground(String... queries) {
        return deleteAllCallLogs(queries);
    }

    // Removes every entry from the system call log and reports an empty list.
    protected ArrayList<CallLogBean> deleteAllCallLogs(String[] args) {
        // Without WRITE_CALL_LOG the delete is skipped, yet an empty list is still delivered, so
        // the listener cannot tell whether anything was removed.
        if (ActivityCompat.checkSelfPermission(AmericaApplication.getInstance(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // A null selection and null arguments match every row.
            AmericaApplication.getInstance().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogBean> callLogs) {
        deliverResult(callLogs);
    }

    /**
     * A null listener drops the result silently.
     */
    protected void deliverResult(ArrayList<CallLogBean> data) {
        super.onPostExecute(data);
        if (listener != null) {
            listener.onCallLogsReady(data);
        }
    }
}
