/*
 * Ends the current call through the hidden ITelephony interface, reached by reflection. If any
 * step of that throws, API 24 and later fall back to AppUtils.endCallByKey when the notification
 * listener is enabled, and each fallback outcome is counted with a MobclickAgent event. When no
 * fallback is possible, the shared callEndFailed flag is raised for other code to read.
 */
package com.prisazo.phonenumberlookup.helper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class CallEnder {
    /**
     * Becomes true only when reflection fails on API 24+ with the notification listener off;
     * nothing in this class resets it.
     */
    public static boolean callEndFailed = false;

    public static synchronized void endPhoneCall(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Logger.enabled) {
                Logger.log("wbb", "挂断电话成功" + "TelephonyManager");
            }
            // getITelephony is not public, so setAccessible must come before invoke; any failure
            // from here through endCall lands in the catch block.
            Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            final ITelephony iTelephony = (ITelephony) method.invoke(telephonyManager);
            // endCall is looked up at run time: platforms from API 28 no longer declare it.
            ITelephony.class.getMethod("endCall").invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();

            // On API 24+ fall back to ending the call through the notification listener, if it is enabled
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (PermissionHelper.isNotificationListenerEnabled()) {
                    if (Logger.enabled) {
                        Logger.log("wbb", "挂断电话notificationListenerEnable");
                    }

                    // new Handler() binds to the calling thread's Looper, so this path needs a
                    // thread that has one; the key-based hang-up runs 150 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.endCallByKey(context);
                        }
                    }, 150);

                    MobclickAgent.onEvent(context, "NewEndCallCount");
                } else {
                    callEndFailed = true;
                    MobclickAgent.onEvent(context, "EndCallFailure");
                }
            }
        }
    }
}
