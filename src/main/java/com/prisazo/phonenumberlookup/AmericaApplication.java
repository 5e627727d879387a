/*
 * Sets up app-wide state when the process starts. It stores itself as a static singleton,
 * initialises xUtils, and hands OkHttpUtils a shared OkHttp client. It then initialises Umeng and
 * starts a background service chosen by API level. Below KITKAT_WATCH the client uses a TLSv1
 * context built on the platform's default X509 trust manager and wrapped in TlsSocketFactory;
 * newer levels get a plain client with the same 5 s connect and 10 s read timeouts. A list of
 * activities is also kept so refreshActivities can recreate them all in one pass.
 */
package com.prisazo.phonenumberlookup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.http.tls.TlsSocketFactory;

import com.prisazo.phonenumberlookup.services.DaemonService;
import com.prisazo.phonenumberlookup.services.MyService;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.xutils.x;

public class AmericaApplication extends Application {
    public boolean enabled = false;

    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    private static AmericaApplication instance;
    private ArrayList<Activity> activities = new ArrayList<>();

    public static AmericaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;//获取全局上下文
        x.Ext.init(this);
        x.Ext.setDebug(false); // 不输出 debug 日志

        try {
            // API 19 and below take this branch. API 20 (KITKAT_WATCH itself) gets the plain
            // client here, but below it still starts DaemonService, because that check uses a
            // strict greater-than.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                X509TrustManager trustManager = defaultTrustManager();
                SSLContext sslContext = SSLContext.getInstance("TLSv1");
                // The null key managers and null SecureRandom let the provider pick its defaults,
                // so only the trust manager is chosen here.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                TlsSocketFactory sslSocketFactory = new TlsSocketFactory(sslContext.getSocketFactory());

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(sslSocketFactory, trustManager)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                OkHttpUtils.initClient(client);
            }else{
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                OkHttpUtils.initClient(client);
            }
        } catch (Exception e) {
            // Any failure, such as no X509TrustManager being found, is only printed. OkHttpUtils
            // is then left without this client and startup carries on.
            e.printStackTrace();
        }

        //友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Example: API 26 is above N_MR1 (25), so MyService starts through startForegroundService.
        // API 21 to 25 use startService, and API 20 and below start DaemonService instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                startForegroundService(new Intent(getApplicationContext(), MyService.class));
            }else{
                startService(new Intent(getApplicationContext(), MyService.class));
            }

        }else{
            startService(new Intent(getApplicationContext(), DaemonService.class));
        }


    }

    /**
     * A null KeyStore makes the factory use the system's default trust store. The first
     * X509TrustManager found is returned, and IllegalStateException is thrown if there is none.
     */
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * The list starts non-empty-safe (initialised at construction). Activities added here stay
     * referenced until removeActivity, which each one calls when destroyed.
     */
    public void addActivity(Activity activity) {
        if (activities != null) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public void refreshActivities() {

        if (Logger.enabled) Logger.log("dev", "refreshActivity");
        // Activities are recreated in list order; an empty list produces only the first log line.
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                if (Logger.enabled) Logger.log("dev", "刷新");
                activity.recreate();
            }
        }
    }
}
