/*
 * Receives the Boolean outcome of a BlockActions task on the main thread.
 */
package com.prisazo.phonenumberlookup.blockaction;

/**
 * 黑名单操作回调接口
 */
public interface BlockResultCallback {
    void onResult(boolean success);
}
