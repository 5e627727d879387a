/*
 * Receives the list built by a call log or contact load task on the main thread.
 */
package com.prisazo.phonenumberlookup.calllog;

import android.support.annotation.NonNull;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

/**
 * 通话记录回调接口
 */
public interface CallLogCallback {
    void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> callLogs);
}
