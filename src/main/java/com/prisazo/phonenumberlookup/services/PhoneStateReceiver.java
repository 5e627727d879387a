package com.prisazo.phonenumberlookup.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.prisazo.phonenumberlookup.helper.Logger;

/**
 * Turns the call broadcasts into PhoneSceneService scenes (extra "telephonering_sence", number in
 * "telephonering_num"): 1 ringing, 2 outgoing, 3 call ended with no known direction, 4 rang and
 * was never answered, 5 hung up after an answered or placed call, 6 no number known. The call so
 * far is kept in static fields, since a receiver object lives for one broadcast.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    // A ring or a dialled number was seen, so an ended call is one the user answered or placed.
    private static boolean directionKnown;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            directionKnown = true;
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            startScene(context, 2, number);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Outside a call, removes a caller-ID window that was left on screen.
            if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                startScene(context, 6, null);
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            onCallState(context, intent);
        }
    }

    private void onCallState(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // From API 28 each state comes twice, once without the number (and only that one without
        // READ_CALL_LOG). Before 28 a missing number means a hidden caller.
        String ringNumber = null;
        if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ringNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (ringNumber == null) {
                ringNumber = "";
            }
        }
        if (Logger.enabled) {
            Logger.log("wbb", "call state " + state + " after " + lastState);
        }

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                // The second broadcast of the same ring brings the number.
                if (number == null && ringNumber != null) {
                    number = ringNumber;
                    startScene(context, 1, number);
                }
                return;
            }
            lastState = TelephonyManager.CALL_STATE_RINGING;
            directionKnown = true;
            number = ringNumber;
            startScene(context, number != null ? 1 : 6, number);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            lastState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            int previous = lastState;
            lastState = TelephonyManager.CALL_STATE_IDLE;
            int scene;
            if (previous == TelephonyManager.CALL_STATE_RINGING) {
                scene = 4;
            } else if (previous == TelephonyManager.CALL_STATE_OFFHOOK) {
                scene = directionKnown ? 5 : 3;
            } else {
                return;
            }
            if (scene != 3 && number == null) {
                scene = 6;
            }
            startScene(context, scene, number);
            directionKnown = false;
            number = null;
        }
    }

    private static void startScene(Context context, int scene, String phoneNumber) {
        Intent service = new Intent(context, PhoneSceneService.class);
        service.putExtra("telephonering_sence", scene);
        service.putExtra("telephonering_num", phoneNumber);
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
