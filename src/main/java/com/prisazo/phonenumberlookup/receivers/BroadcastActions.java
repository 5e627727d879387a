package com.prisazo.phonenumberlookup.receivers;

/**
 * Action strings for in-app broadcasts; senders and receivers must use the same constant to match.
 */
public final class BroadcastActions {
    public static String blockDataUpdateAction = "com.prisazo.phonenumberlookup.BLOCK_DATE_UPDATA";
    public static String whiteDataUpdateAction = "com.prisazo.phonenumberlookup.WHITE_DATE_UPDATA";
    public static String disturbNotificationUpdateAction = "com.prisazo.phonenumberlookup.DISTURB_NOTIFICATION_UPDATA";
    public static String blockedDataUpdateAction = "com.prisazo.phonenumberlookup.BLOCKED_DATA_UPDATA";
}
