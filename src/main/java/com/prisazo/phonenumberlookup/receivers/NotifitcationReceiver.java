package com.prisazo.phonenumberlookup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.NotificationHelper;

public class NotifitcationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        // Only the "BLOCK" push type resets the blocked-call counter; other types and a missing
        // extra do nothing.
        String type = intent.getStringExtra("PUSH_TYPE");
        if ("BLOCK".equals(type)) {
            if (Logger.enabled) {
                Logger.log("wbb", "清除通知数据");
            }
            // Resets a static counter, which lives only as long as this process.
            NotificationHelper.blockedCount = 0;
        }
    }
}
