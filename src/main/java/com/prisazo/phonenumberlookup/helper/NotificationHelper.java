/*
 * Posts and cancels status-bar notifications for blocked calls, missed calls and do-not-disturb.
 * Each kind uses a fixed id (100101, 100102, 100103), so a new post replaces the previous one of
 * the same kind, and cancelDoNotDisturbNotification removes only the third. On O and later every
 * method recreates one shared channel id before posting. The blocked-call title counts up through
 * a static counter that this class only increments.
 */
package com.prisazo.phonenumberlookup.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.activity.disturb.NoDisturbActivity;

public class NotificationHelper {

	/**
	 * Running total of blocked calls shown in the title; it is incremented on each blocked
	 * notification, never reset here, and lasts only as long as the process.
	 */
	public static int blockedCount;

	/**
	 * 来电拦截通知
	 * @param context
	 * @param number
	 */
	public static void showBlockedNotification(Context context, String number) {
		// The "CallBlocker" channel id given here is replaced on O and later by setChannelId
		// below.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CallBlocker");
		Intent fullScreenIntent = new Intent(context, MainActivity.class);
		// MainActivity receives an extra whose key and value are both "blockedCount".
		fullScreenIntent.putExtra("blockedCount","blockedCount");
		String title = "";
		String s = context.getResources().getString(R.string.You_have_Blocked_call);
		// The singular text formatted with 1 is the default; after the increment, any count above
		// 1 switches to the plural. For example, the first block takes the count from 0 to 1 and
		// keeps the singular, and the third takes it from 2 to 3 and shows the plural with 3.
		title = String.format(s, 1);
		blockedCount = blockedCount + 1;
		if (blockedCount > 1) {
			String s1 = context.getResources().getString(R.string.You_have_Blocked_calls);
			title = String.format(s1, blockedCount);
		}
		// Its own request code keeps this PendingIntent apart from the missed-call one, which has
		// the same target, so FLAG_UPDATE_CURRENT there leaves the "blockedCount" extra here.
		PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 100101,
				fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(fullScreenPendingIntent)
				.setSmallIcon(R.drawable.icon_48_gray)
				.setAutoCancel(true)
				.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
				.setContentTitle(title)
				.setContentText(context.getString(R.string.Check_now));
		// Both branches set the same large icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_block_phone_60dp));
		} else {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_block_phone_60dp));
		}
		// When the user dismisses the notification, a broadcast fires with action
		// "NOTIFICATION_DELETED_ACTION" and PUSH_TYPE "BLOCK".
		Intent intent = new Intent("NOTIFICATION_DELETED_ACTION");
		intent.putExtra("PUSH_TYPE", "BLOCK");
		PendingIntent pendingDelete = PendingIntent.getBroadcast(context, 100101, intent, 0);
		builder.setDeleteIntent(pendingDelete);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is set up with no badge and no vibration. Creating a channel whose id
			// already exists changes only its name and description, so these settings hold only if
			// this call creates the channel first.
			NotificationChannel mChannel = new NotificationChannel("com.prisazo.phonenumberlookup_notfication_N", "Call Block", NotificationManager.IMPORTANCE_DEFAULT);
			if(notificationManager!=null){
				mChannel.setShowBadge(false);
				mChannel.enableVibration(false);
				mChannel.setVibrationPattern(new long[]{0});
				notificationManager.createNotificationChannel(mChannel);
				builder.setChannelId("com.prisazo.phonenumberlookup_notfication_N");
			}
		}
		if (notificationManager != null) {
			// Reusing id 100101 replaces the earlier blocked-call notification instead of stacking
			// another; the count in the title carries the total.
			notificationManager.notify(100101, builder.build());
		}
	}

	/**
	 * 漏接电话提醒
	 * @param context
	 * @param number
	 * @param missedCallsCount
	 */
	public static void showMissedCallNotification(Context context, String number, int missedCallsCount) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CallBlocker");
		Intent fullScreenIntent = new Intent(context, MainActivity.class);
		String title = context.getResources().getString(R.string.Missed_Call);
		String s ="";
		s = context.getResources().getString(R.string.More_Missed_Call);
		// Any count of 1 or less, including 0 or a negative value, shows the singular text
		// formatted with 1. Larger counts use the plural text with the real count.
		s = String.format(s, 1);
		if(missedCallsCount > 1){
			s = context.getResources().getString(R.string.More_Missed_Calls);
			s = String.format(s, missedCallsCount);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT; the do-not-disturb PendingIntent also uses 0
		// but targets NoDisturbActivity, so the two stay separate.
		PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0,
				fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(fullScreenPendingIntent)
				.setSmallIcon(R.drawable.icon_48_gray)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
				.setContentText(s);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notication_miss_6));
		} else {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notication_miss_6));
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("com.prisazo.phonenumberlookup_notfication_N", "Call Block", NotificationManager.IMPORTANCE_DEFAULT);
			if(notificationManager!=null){
				mChannel.setShowBadge(false);
				mChannel.enableVibration(false);
				mChannel.setVibrationPattern(new long[]{0});
				notificationManager.createNotificationChannel(mChannel);
				builder.setChannelId("com.prisazo.phonenumberlookup_notfication_N");
			}
		}
		if (notificationManager != null) {
			// A fixed id of 100102 keeps a single missed-call notification, refreshed with the
			// latest count.
			notificationManager.notify(100102, builder.build());
		}
	}

	/**
	 * 免打扰提醒
	 * @param context
	 */
	public static void showDoNotDisturbNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CallBlocker");
		Intent intent = new Intent(context, NoDisturbActivity.class);
		// NEW_TASK lets the activity start from the notification outside any existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = context.getResources().getString(R.string.Do_not_disturb_turned_on);
		String turnOff = context.getResources().getString(R.string.TUEN_OFF);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The action button broadcasts "DISTURB_NOTIFICATION_TUENOFF" instead of opening an
		// activity.
		Intent turnOffIntent = new Intent("DISTURB_NOTIFICATION_TUENOFF");
		PendingIntent turnOffPendingIntent = PendingIntent.getBroadcast(context, 0, turnOffIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setOngoing stops the user from swiping the notification away, so it stays until id
		// 100103 is cancelled.
		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.not_disturb_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.not_disturb_icon))
				.setContentTitle(title)
				.setOngoing(true)
				.addAction(0, turnOff, turnOffPendingIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Here the channel is created without the no-badge and no-vibration settings; because
			// all three methods share one id, whichever runs first on a device fixes those
			// settings.
			NotificationChannel mChannel = new NotificationChannel("com.prisazo.phonenumberlookup_notfication_N", "Call Block", NotificationManager.IMPORTANCE_DEFAULT);
			if(notificationManager!=null){
				notificationManager.createNotificationChannel(mChannel);
				builder.setChannelId("com.prisazo.phonenumberlookup_notfication_N");
			}
		}
		if (notificationManager != null) {
			notificationManager.notify(100103, builder.build());
		}
	}

	/**
	 * 取消免打扰提醒
	 * @param context
	 */
	public static void cancelDoNotDisturbNotification(Context context) {
		// Cancelling id 100103 does nothing if the notification is not showing.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(100103);
		}
	}
}
