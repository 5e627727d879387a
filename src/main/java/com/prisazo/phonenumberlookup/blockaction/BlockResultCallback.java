package com.prisazo.phonenumberlookup.blockaction;

/**
 * 黑名单操作回调接口
 */
public interface BlockResultCallback {
    /**
     * For checkBlocked, true means the number is on the block list.
     */
    void onResult(boolean success);
}
