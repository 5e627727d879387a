/*
 * Reads and writes single app settings, each kept in its own SharedPreferences file opened with
 * MODE_MULTI_PROCESS. Getters return a fixed default when nothing is stored. Setters commit with
 * apply, which updates memory at once and writes to disk in the background. Some pairs use the
 * Context passed in, while others reach the store through AmericaApplication.getInstance(), so
 * those need the application object to exist first. Each getter and its setter must use the same
 * file name and key; renaming either leaves the stored value unread.
 */
package com.prisazo.phonenumberlookup.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisazo.phonenumberlookup.AmericaApplication;

public class PrefStore {
    /**
     * Returns 0 until setMidTime has stored a value.
     */
    public static long getMidTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("midtime", Context.MODE_MULTI_PROCESS);
        return sp.getLong("mid_time", 0);
    }

    public static void setMidTime(Context context, long midTime) {
        SharedPreferences sp = context.getSharedPreferences("midtime", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("mid_time", midTime);
        edit.apply();
    }

    /**
     * When nothing is stored, the default comes from AppUtils.getDefaultSwitchL() on every read
     * and is not written back.
     */
    public static String getSwitchL(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SWITCHL", Context.MODE_MULTI_PROCESS);
        return sp.getString("switchl", AppUtils.getDefaultSwitchL());
    }

    public static void setSwitchL(Context context, String language) {
        SharedPreferences sp = context.getSharedPreferences("SWITCHL", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("switchl", language);
        edit.apply();
    }

    /**
     * This switch and the three below (OpenInternationalBlockSwitch, OpenUnContactsBlockSwitch,
     * OpenHideBlockSwitch) default to false, so each stays off until its setter stores true.
     */
    public static boolean isOpenSpammersBlock() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenSpammersBlockSwitch", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("OpenSpammersBlockSwitch", false);
    }

    /**
     * After apply() returns, a read in the same process already sees the new value, even before
     * the disk write finishes.
     */
    public static void setOpenSpammersBlock(boolean isOpen) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenSpammersBlockSwitch", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("OpenSpammersBlockSwitch", isOpen);
        edit.apply();
    }

    public static boolean isOpenInternationalBlock() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenInternationalBlockSwitch", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("OpenInternationalBlockSwitch", false);
    }

    public static void setOpenInternationalBlock(boolean isOpen) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenInternationalBlockSwitch", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("OpenInternationalBlockSwitch", isOpen);
        edit.apply();
    }

    public static boolean isOpenUnContactsBlock() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenUnContactsBlockSwitch", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("OpenUnContactsBlockSwitch", false);
    }

    public static void setOpenUnContactsBlock(boolean isOpen) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenUnContactsBlockSwitch", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("OpenUnContactsBlockSwitch", isOpen);
        edit.apply();
    }

    public static boolean isOpenHideBlock() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenHideBlockSwitch", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("OpenHideBlockSwitch", false);
    }

    public static void setOpenHideBlock(boolean isOpen) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OpenHideBlockSwitch", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("OpenHideBlockSwitch", isOpen);
        edit.apply();
    }

    /**
     * Returns 0 when nothing is stored; callers decide what each int means.
     */
    public static int getBlockMethod() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("BlockMethod", Context.MODE_MULTI_PROCESS);
        return sp.getInt("BlockMethod", 0);
    }

    public static void setBlockMethod(int blockMethod) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("BlockMethod", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("BlockMethod", blockMethod);
        edit.apply();
    }

    /**
     * This setting and the three ShowDialogFor settings below default to true, so each dialog
     * shows until its setter stores false.
     */
    public static boolean isShowDialogForContacts() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForContacts", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("ShowDialogForContacts", true);
    }

    public static void setShowDialogForContacts(boolean isShow) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForContacts", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ShowDialogForContacts", isShow);
        edit.apply();
    }

    public static boolean isShowDialogForUnknown() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForUnknown", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("ShowDialogForUnknown", true);
    }

    public static void setShowDialogForUnknown(boolean isShow) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForUnknown", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ShowDialogForUnknown", isShow);
        edit.apply();
    }

    public static boolean isShowDialogForOutgoing() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForOutgoing", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("ShowDialogForOutgoing", true);
    }

    public static void setShowDialogForOutgoing(boolean isShow) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForOutgoing", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ShowDialogForOutgoing", isShow);
        edit.apply();
    }

    public static boolean isShowDialogForUnanswer() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForUnanswer", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("ShowDialogForUnanswer", true);
    }

    public static void setShowDialogForUnanswer(boolean isShow) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ShowDialogForUnanswer", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ShowDialogForUnanswer", isShow);
        edit.apply();
    }

    /**
     * Returns 0 until saveOldVersionCode has run once.
     */
    public static int getOldVersionCode() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OldVersionCode", Context.MODE_MULTI_PROCESS);
        return sp.getInt("OldVersionCode", 0);
    }

    /**
     * Stores the running app's version code from AppUtils.getVersionCode, not a value passed in.
     */
    public static void saveOldVersionCode() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("OldVersionCode", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("OldVersionCode", AppUtils.getVersionCode(AmericaApplication.getInstance()));
        edit.apply();
    }

    /**
     * Returns 0, the epoch, until updateBatchQueryTime has run.
     */
    public static long getBatchQueryTime() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("BatchQueryTime", Context.MODE_MULTI_PROCESS);
        return sp.getLong("BatchQueryTime", 0);
    }

    /**
     * Records the current wall-clock time in milliseconds since the epoch.
     */
    public static void updateBatchQueryTime() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("BatchQueryTime", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("BatchQueryTime", System.currentTimeMillis());
        edit.apply();
    }

    /**
     * The default is 190 dp passed through DensityUtil.dp2px for this device, so it varies with
     * screen density.
     */
    public static int getXuanfuPosition(Context context) {
        SharedPreferences sp = context.getSharedPreferences("XUANFUPOSITION", Context.MODE_MULTI_PROCESS);
        return sp.getInt("xuanfu_position", DensityUtil.dp2px(context, 190.0F));
    }

    /**
     * The default read back is a dp2px result, so storing pixels keeps stored and default values
     * in the same unit.
     */
    public static void setXuanfuPosition(Context context, int yPosition) {
        SharedPreferences sp = context.getSharedPreferences("XUANFUPOSITION", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("xuanfu_position", yPosition);
        edit.apply();
    }

    /**
     * Returns 0 until set. The setter stores exactly the value given, so counting up means
     * reading, adding and writing back.
     */
    public static int getIdentificationCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("IdentificationCount", Context.MODE_MULTI_PROCESS);
        return sp.getInt("IdentificationCount", 0);
    }

    public static void setIdentificationCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("IdentificationCount", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("IdentificationCount", count);
        edit.apply();
    }

    /**
     * Defaults to false until setShowRateDialog stores true.
     */
    public static boolean isShowRateDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences("isShowRateDialog", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("isShowRateDialog", false);
    }

    public static void setShowRateDialog(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences("isShowRateDialog", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isShowRateDialog", isShow);
        edit.apply();
    }

    /**
     * Uses the key isdeaultsim as spelled; setDefaultSim must keep that exact key.
     */
    public static boolean isDefaultSim() {
        SharedPreferences sp = AmericaApplication.getInstance().getSharedPreferences("ISDEFAULTSIM", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("isdeaultsim", false);
    }

    public static void setDefaultSim(boolean isDefault) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("ISDEFAULTSIM", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isdeaultsim", isDefault);
        edit.apply();
    }

    /**
     * -1 means no slot is stored. CallLauncher.callNumber treats -1 as the cue to dial through
     * CallLogUris.dialOnSim, and any other value as the slot to dial on.
     */
    public static int getDefaultSlotId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DEFAULTSLOTID", Context.MODE_MULTI_PROCESS);
        return sp.getInt("default_slotid", -1);
    }

    public static void setDefaultSlotId(Context context, int slotId) {
        SharedPreferences sp = context.getSharedPreferences("DEFAULTSLOTID", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("default_slotid", slotId);
        edit.apply();
    }


    /**
     * Returns 0 until set; the stored time is whatever the caller passes.
     */
    public static long getSevenDaysAgoForceUpdateTime() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("SevenDaysAgoForceUpdateTime", Context.MODE_MULTI_PROCESS);
        return sp.getLong("SevenDaysAgoForceUpdateTime", 0);
    }

    public static void setSevenDaysAgoForceUpdateTime(long time) {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("SevenDaysAgoForceUpdateTime", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("SevenDaysAgoForceUpdateTime", time);
        edit.apply();
    }

    /**
     * Returns 0 until saveAppUpdateTime has stamped the current time.
     */
    public static long getAppUpdateTime() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("APPUPDATETIME", Context.MODE_MULTI_PROCESS);
        return sp.getLong("APPUPDATETIME", 0);
    }

    public static void saveAppUpdateTime() {
        AmericaApplication app = AmericaApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("APPUPDATETIME", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("APPUPDATETIME", System.currentTimeMillis());
        edit.apply();
    }
}
