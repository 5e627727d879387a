package com.prisazo.phonenumberlookup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prisazo.phonenumberlookup.helper.NotificationHelper;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;

public class DisturbNotifitcationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null guard; both arguments are needed for every call below, so a missing one does
        // nothing.
        if (intent == null || context == null) {
            return;
        }
        // Clears the notification, stores the flag as off, then tells in-process listeners so open
        // screens refresh.
        NotificationHelper.cancelDoNotDisturbNotification(context);
        BlockModePrefs.setDisturbNotification(false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.disturbNotificationUpdateAction));
    }
}
