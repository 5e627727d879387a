package com.prisazo.phonenumberlookup.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.receivers.ScreenReceiver;

/**
 * Registers the call and screen receivers; on O and later it runs in the foreground so it keeps
 * running in the background.
 */
public class MyService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground promptly or the
        // system stops the app; any failure here stops the service instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try{
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager == null) {
                    stopSelf();
                    return;
                }
                String id = "com.prisazo.phonenumberlookup_notfication_N";
                String name = "CHANNEL_NAME";
                // Channel settings are fixed once the channel exists; changing them here has no
                // effect on devices that already created this id.
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern( new long[]{0} );
                manager.createNotificationChannel(mChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(getString(R.string.Blocking_is_enabled));
                builder.setSmallIcon(R.drawable.icon_48_gray);
                builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                startForeground(1, notification);
            }catch (Exception e){
                e.printStackTrace();
                stopSelf();
                return;
            }
        }
        IntentFilter mFilter = new IntentFilter();
        // High priority so ordered broadcasts such as outgoing calls reach this receiver before
        // lower-priority ones.
        mFilter.setPriority(1000);
        mFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        PhoneStateReceiver mPhoneReceiver = new PhoneStateReceiver();
        registerReceiver(mPhoneReceiver, mFilter);
        if (Logger.enabled) {
            Logger.log("wbb", "来电监听广播");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.setPriority(1000);
        ScreenReceiver screenReceiver = new ScreenReceiver();
         registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppUtils.isServiceRunning(this, ScheduleService.class.getName())) {
                startService(new Intent(getApplicationContext(), ScheduleService.class));
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restarts itself on destroy; on O and later it must use startForegroundService, which
        // onCreate answers with startForeground.
        stopForeground(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(new Intent(getApplicationContext(), MyService.class));
        }else{
            startService(new Intent(this, MyService.class));
        }
    }
}
