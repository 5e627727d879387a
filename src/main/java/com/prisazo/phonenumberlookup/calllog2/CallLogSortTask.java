/*
 * Filters or orders a given call log list off the main thread through
 * CallDisplayHelper.filterCallLogs, using sortMode. It then passes the result to an optional
 * listener on the main thread.
 */
package com.prisazo.phonenumberlookup.calllog2;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;

import java.util.ArrayList;

public class CallLogSortTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {

    private CallLogListener listener;
    private ArrayList<CallLogBean> callLogs;
    private int sortMode;

    public CallLogSortTask(ArrayList<CallLogBean> callLogs, int sortMode, CallLogListener listener) {
        this.callLogs = callLogs;
        this.sortMode = sortMode;
        this.listener = listener;
    }

    @Override
    protected ArrayList<CallLogBean> doInBackground(String... queries) {
        return sortCallLogs(queries);
    }

    /**
     * Input comes from the constructor; the execute arguments are ignored.
     */
    protected ArrayList<CallLogBean> sortCallLogs(String[] args) {
        return CallDisplayHelper.filterCallLogs(callLogs, sortMode);
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogBean> callLogs) {
        deliverResult(callLogs);
    }

    protected void deliverResult(ArrayList<CallLogBean> data) {
        super.onPostExecute(data);
        // A null listener means the sorted list is discarded.
        if (listener != null) {
            listener.onCallLogsReady(data);
        }
    }
}
