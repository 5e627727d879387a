/*
 * Receives the deduplicated call log from CallLogMerger, and only when the merged list is
 * non-empty.
 */
package com.prisazo.phonenumberlookup.dedup;

import android.support.annotation.NonNull;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public interface CallLogMergeCallback {


    void onMerged(@NonNull ArrayList<CallLogBean> merged);
}
