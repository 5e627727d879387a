/*
 * Callbacks for call log query results: a plain list, or a list plus per-number counts, where the
 * count map may be null.
 */
package com.prisazo.phonenumberlookup.calllog2;

import android.support.annotation.NonNull;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface CallLogQueryCallback {

    void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> logs);

    void onCallLogsCounted(@NonNull ArrayList<CallLogBean> logs, HashMap<String, Integer> numberCountMap);
}
