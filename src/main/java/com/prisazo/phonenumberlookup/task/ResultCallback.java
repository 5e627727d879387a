package com.prisazo.phonenumberlookup.task;

/**
 * Callback interface for checking results.
 */
public interface ResultCallback {
    /**
     * Called when check is complete.
     *
     * @param result true or false depending on the check
     */
    void onResult(boolean result);
}
