package com.prisazo.phonenumberlookup.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.a.a.b;

public class DaemonService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        b.a(this,DaemonService.class,60);
    }

    /**
     * Every start request also starts MyService, so starting this service is enough to bring
     * MyService up.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(getApplicationContext(), MyService.class));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
