package com.android.boom;

import android.app.Activity;

/**
 * Plain stand-in for an ad SDK (com.android.boom) that no package registry serves. It shows no
 * ads; register only lets the app's screens run as they call it.
 */
public class BoomAgent {

    public static void register(Activity activity) {
    }
}
