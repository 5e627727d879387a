/*
 * Receives one BlockedCallLog once it has been loaded.
 */
package com.prisazo.phonenumberlookup.callfilter;

import com.prisazo.phonenumberlookup.bean.BlockedCallLog;

/**
 * 拦截记录回调接口
 */
public interface BlockedLogCallback {
    void onBlockedLogLoaded(BlockedCallLog log);
}
