/*
 * Receives a finished call log list on the main thread from the sort and delete tasks.
 */
package com.prisazo.phonenumberlookup.calllog2;

import android.support.annotation.NonNull;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public interface CallLogListener {

    void onCallLogsReady(@NonNull ArrayList<CallLogBean> logs);
}
