package com.prisazo.phonenumberlookup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards each received intent to the callback; with the no-argument constructor or a null
 * listener, intents are dropped.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {
    IntentCallback listener;

    public LocalBroadcastReceiver(IntentCallback listener) {
        this.listener = listener;
    }

    public LocalBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null) {
            listener.onIntentReceived(intent);
        }
    }

    public interface IntentCallback {
        void onIntentReceived(Intent intent);
    }
}
