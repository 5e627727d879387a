package com.prisazo.phonenumberlookup.task;

/**
 * Callback interface for spam data results.
 */
public interface SpamCallback {
    /**
     * Called when the spam tag values are available.
     *
     * @param spam Spam tag value
     * @param scam Scam tag value
     * @param telemarketing Telemarketing tag value
     */
    void onSpamCounts(String spam, String scam, String telemarketing);
}
