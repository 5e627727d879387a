package com.prisazo.phonenumberlookup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.services.MyService;

/**
 * Keep-alive: when the screen goes off, starts MyService again if it is not running.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || AppUtils.isServiceRunning(context, MyService.class.getName())) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                context.startForegroundService(new Intent(context, MyService.class));
            } else {
                context.startService(new Intent(context, MyService.class));
            }
        } catch (Exception ignored) {
        }
    }
}
