/*
 * Gets one of three outcomes per UpdateChecker check, on the main thread.
 */
package com.prisazo.phonenumberlookup.update;

public interface UpdateListener {
    void onUpdateAvailable(String url, boolean forced);
    void onUpToDate();
    void onError();
}
