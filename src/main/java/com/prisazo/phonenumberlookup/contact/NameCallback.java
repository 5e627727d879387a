/*
 * Receives a looked-up contact name, or null without contacts permission.
 */
package com.prisazo.phonenumberlookup.contact;

public interface NameCallback {
    void onNameLoaded(String name);
}
