/*
 * Requests and checks runtime permissions through AndPermission and reads system settings for
 * overlay and notification-listener access. On a denial that includes a permanently denied
 * permission, the two call-permission requests open the app's settings screen. On return they
 * rerun a local check and invoke the callback only if it passes. The checks build on each other:
 * hasAllPermissions combines hasCallPermissions and hasContactsPermission, and both end in
 * isPermissionGranted. CallSilencer depends on isNotificationListenerEnabled.
 */
package com.prisazo.phonenumberlookup.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 权限相关帮助类
 */
public class PermissionHelper {
	/**
	 * 请求通话授权，如果授权失败，弹出权限设置对话框
	 */
	public static void requestCallPermissions(final Activity activity, final Action<List<String>> callback) {

		// Five permissions are requested, but the check after returning from settings
		// (hasCallPermissions) covers only CALL_PHONE, READ_PHONE_STATE and READ_CALL_LOG. The
		// callback can therefore run while WRITE_CALL_LOG or PROCESS_OUTGOING_CALLS is still
		// denied.
		AndPermission.with(activity).runtime().permission("android.permission.CALL_PHONE",
				"android.permission.READ_PHONE_STATE",
				"android.permission.READ_CALL_LOG",
				"android.permission.WRITE_CALL_LOG",
				"android.permission.PROCESS_OUTGOING_CALLS"
		).onGranted(new Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {
				if(Logger.enabled){
					Logger.log("wbb","\u540c\u610f\u6388\u6743");
				}
				callback.onAction(data);
			}
		}).onDenied(new Action<List<String>>() {
			@Override
			public void onAction(final List<String> data) {
				if(Logger.enabled){
					Logger.log("wbb","onDenied\u540c\u610f\u6388\u6743");
				}
				// If no denied permission is permanently denied, the request ends here and the
				// callback is never called.
				if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
					AndPermission.with(activity).runtime().setting().onComeback(new com.yanzhenjie.permission.Setting.Action() {
						@Override
						public void onAction() {
							if(Logger.enabled){
								Logger.log("wbb","\u7528\u6237\u4ece\u8bbe\u7f6e\u56de\u6765\u4e86");
							}
							if(hasCallPermissions(activity)){
								// The callback receives the list that was denied earlier, not a
								// fresh list of granted permissions.
								callback.onAction(data);
							}
						}
					}).start();
				}
			}
		}).start();
	}

	/**
	 * 请求通话相关授权，包括通讯录权限，如果授权失败，弹出权限设置对话框
	 */
	public static void requestCallPermissionsWithContacts(final Activity activity, final Action<List<String>> callback) {
		AndPermission.with(activity).runtime().permission(
				"android.permission.CALL_PHONE",
				"android.permission.READ_PHONE_STATE",
				"android.permission.READ_CALL_LOG",
				"android.permission.READ_CONTACTS"
		).onGranted(new Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {
				if(Logger.enabled){
					Logger.log("wbb","\u540c\u610f\u6388\u6743");
				}
				callback.onAction(data);
			}
		}).onDenied(new Action<List<String>>() {
			@Override
			public void onAction(final List<String> data) {
				if(Logger.enabled){
					Logger.log("wbb","onDenied\u540c\u610f\u6388\u6743");
				}
				// A lasting denial offers the app's settings; the callback runs on return only
				// when call and contacts permissions are then all held.
					if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
						AndPermission.with(activity).runtime().setting().onComeback(new com.yanzhenjie.permission.Setting.Action() {
							@Override
							public void onAction() {
								if(Logger.enabled){
									Logger.log("wbb","\u7528\u6237\u4ece\u8bbe\u7f6e\u56de\u6765\u4e86");
								}
								if(hasAllPermissions(activity)){
									callback.onAction(data);
								}
							}
						}).start();
					}
			}
		}).start();
	}

	/**
	 * 请求联系人授权
	 *
	 * @param granted 授权成功后要执行的操作
	 * @param denied  授权失败后要执行的操作
	 */
	public static void requestContactsPermission(final Context context, Action<List<String>> granted, final Action<List<String>> denied) {
		// Both outcomes go to the caller's actions without any settings fallback.
		AndPermission.with(context).runtime()
				.permission("android.permission.READ_CONTACTS")
				.onGranted(granted)
				.onDenied(denied)
				.start();
	}

	/**
	 * 请求联系人授权 有权限，granted执行成功后要执行的操作。没有权限，则没有下一步操作。
	 *
	 * @param granted 授权成功后要执行的操作
	 */
	public static void requestContactsPermission(final Context context, Action<List<String>> granted) {
		// No denial handler is registered, so a denial simply ends the request.
		AndPermission.with(context).runtime()
				.permission("android.permission.READ_CONTACTS")
				.onGranted(granted)
				.start();
	}


	/**
	 * 全部权限验证
	 *
	 * @param context
	 * @return true全部拥有即返回，false 一个或多个没有拥有
	 */
	public static boolean hasAllPermissions(Context context) {
		return hasCallPermissions(context) && hasContactsPermission(context);
	}

	/**
	 * Return whether the app has call permissions.
	 *
	 * @return <color>true</color> if has call permissions, otherwise <color>false</color>
	 */
	public static boolean hasCallPermissions(Context context) {
		// Short-circuits at the first permission that is not granted.
		return isPermissionGranted(context, "android.permission.CALL_PHONE")
				&& isPermissionGranted(context, "android.permission.READ_PHONE_STATE")
				&& hasCallLogPermission(context);
	}

	/**
	 * 关于通话记录的相关权限
	 */
	public static boolean hasCallLogPermission(Context context) {
		// READ_CALL_LOG was split out in API 16; on older versions the call log is treated as
		// readable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return isPermissionGranted(context, "android.permission.READ_CALL_LOG");
		} else {
			return true;
		}
	}

	/**
	 * Return whether the app has read contacts permissions.
	 *
	 * @return <tt>true</tt>: yes<br>
	 * <tt>false</tt>: no
	 */
	public static boolean hasContactsPermission(Context context) {
		return isPermissionGranted(context, "android.permission.READ_CONTACTS");
	}

	/**
	 * If the check throws, the permission counts as granted below M, where permissions are granted
	 * at install, and as denied on M and later.
	 */
	private static boolean isPermissionGranted(Context context, String permission) {
		boolean result = true;
		try {
			result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			result = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
		}
		return result;
	}

	/**
	 * Always true below M; on M and later the answer comes from Settings.canDrawOverlays with the
	 * application context.
	 */
	public static boolean canDrawOverlays() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(AmericaApplication.getInstance())) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}


	/**
	 * 判断 消息访问权力 监听权限是否开启 是否允许获取
	 */
	public static boolean isNotificationListenerEnabled() {
		String pkgName = AmericaApplication.getInstance().getPackageName();
		// The secure setting lists enabled listener components as flattened names separated by
		// colons. A plain substring test on the package name also matches any other package whose
		// name contains it, and a missing setting gives false.
		final String flat = Settings.Secure.getString(AmericaApplication.getInstance().getContentResolver(), "enabled_notification_listeners");
		if (flat != null) {
			return flat.contains(pkgName);
		}
		return false;
	}


	/**
	 * First tries the standard notification-listener settings action with request code 10002. If
	 * no activity handles it, tries the explicit Settings component. The application's enabled
	 * field is set to false only after one of them starts; if both fail, the error is printed and
	 * the field is left as it was.
	 */
	public static void openNotificationListenerSettings(Activity activity) {
		try {
			Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(intent, 10002);
			AmericaApplication.getInstance().enabled = false;
		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
				intent.setComponent(cn);
				intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
				activity.startActivityForResult(intent, 10002);
				AmericaApplication.getInstance().enabled = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
