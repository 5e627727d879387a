/*
 * Receives the parsed call-log list from CallLogParseTask on the main thread.
 */
package com.prisazo.phonenumberlookup.calllog3;

import android.support.annotation.NonNull;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public interface CallLogQueryListener {


    void onCallLogLoaded(@NonNull ArrayList<CallLogBean> callLogs);
}
