package com.prisazo.phonenumberlookup.callfilter;

/**
 * Shared by the incoming call filter and the popup display check.
 */
public interface CheckResultCallback {
    /**
     * 检查号码结果回调
     * @param shouldBlock 是否应该拦截
     * @param isContact 是否为联系人
     */
    void onCheckResult(boolean shouldBlock, boolean isContact);
}
