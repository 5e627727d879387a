/*
 * Receives the call log entries produced by a background number lookup.
 */
package com.prisazo.phonenumberlookup.calllog.lookup;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public interface CallLogCallback {

    void onCallLogLoaded(ArrayList<CallLogBean> list);
}
