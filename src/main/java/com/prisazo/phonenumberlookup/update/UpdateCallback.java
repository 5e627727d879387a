package com.prisazo.phonenumberlookup.update;

/**
 * Callback for update checks.
 */
public interface UpdateCallback {
    /**
     * forced is true only when UpdateChecker's throttling allows a forced prompt.
     */
    void onResult(String url, boolean forced);
}
