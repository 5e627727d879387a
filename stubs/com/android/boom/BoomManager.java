package com.android.boom;

import android.app.Activity;

/**
 * Plain stand-in for an ad SDK (com.android.boom) that no package registry serves. It shows no
 * ads; init only lets the app's screens run as they call it.
 */
public class BoomManager {

    public static void init(Activity activity) {
    }
}
