package com.prisazo.phonenumberlookup.helper.blockmode;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisazo.phonenumberlookup.AmericaApplication;

/**
 * The do-not-disturb settings, kept in one preferences file opened with MODE_MULTI_PROCESS. All
 * methods need AmericaApplication.getInstance() to be set.
 */
public class BlockModePrefs {

    private static SharedPreferences prefs() {
        return AmericaApplication.getInstance().getSharedPreferences("BlockModePrefs", Context.MODE_MULTI_PROCESS);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * The do-not-disturb switch itself; off until set.
     */
    public static boolean isBlockOn() {
        return prefs().getBoolean("BlockOn", false);
    }

    public static void setBlockOn(boolean on) {
        putBoolean("BlockOn", on);
    }

    /**
     * Limits do-not-disturb to the start to end time.
     */
    public static boolean isTimeFilterOn() {
        return prefs().getBoolean("TimeFilterOn", false);
    }

    public static void setTimeFilterOn(boolean on) {
        putBoolean("TimeFilterOn", on);
    }

    /**
     * Lets contacts through.
     */
    public static boolean isContactFilterOn() {
        return prefs().getBoolean("ContactFilterOn", false);
    }

    public static void setContactFilterOn(boolean on) {
        putBoolean("ContactFilterOn", on);
    }

    /**
     * Lets numbers on the white list through.
     */
    public static boolean isWhitelistOn() {
        return prefs().getBoolean("WhitelistOn", false);
    }

    public static void setWhitelistOn(boolean on) {
        putBoolean("WhitelistOn", on);
    }

    /**
     * The time range defaults to 22:00 to 07:00.
     */
    public static int getStartHour() {
        return prefs().getInt("StartHour", 22);
    }

    public static void setStartHour(int hour) {
        putInt("StartHour", hour);
    }

    public static int getStartMinute() {
        return prefs().getInt("StartMinute", 0);
    }

    public static void setStartMinute(int minute) {
        putInt("StartMinute", minute);
    }

    public static int getEndHour() {
        return prefs().getInt("EndHour", 7);
    }

    public static void setEndHour(int hour) {
        putInt("EndHour", hour);
    }

    public static int getEndMinute() {
        return prefs().getInt("EndMinute", 0);
    }

    public static void setEndMinute(int minute) {
        putInt("EndMinute", minute);
    }

    /**
     * 1 silences a blocked call, any other value hangs it up. Hang up until set.
     */
    public static int getBlockMode() {
        return prefs().getInt("BlockMode", 0);
    }

    public static void setBlockMode(int mode) {
        putInt("BlockMode", mode);
    }

    /**
     * Whether the ongoing do-not-disturb notification is shown; off until set.
     */
    public static boolean isDisturbNotification() {
        return prefs().getBoolean("DisturbNotification", false);
    }

    public static void setDisturbNotification(boolean show) {
        putBoolean("DisturbNotification", show);
    }
}
