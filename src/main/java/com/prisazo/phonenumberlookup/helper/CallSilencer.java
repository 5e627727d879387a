/*
 * Silences the ringer for an incoming call, restores it afterwards, and tidies phone numbers for
 * display and matching. muteRinger saves the current ringer mode in a static field and switches to
 * silent mode. unmuteRinger writes the saved mode back only if the static muted flag shows that an
 * earlier mute took effect, then schedules a load through LatestCallLogLoader. Callers must pair
 * the two calls in that order: a second mute before an unmute reads the already-silent mode and
 * overwrites the saved one. The number helpers below use none of this state.
 */
package com.prisazo.phonenumberlookup.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.callfilter.LatestCallLogLoader;

/**
 * 来电静音及号码处理相关类
 */
public class CallSilencer {

	/**
	 * Ringer mode read just before muting and written back by unmuteRinger; it is static, so all
	 * callers share one saved value.
	 */
	private static int previousRingerMode;
	/**
	 * Becomes true only once a mute has reached the AudioManager, so an unmute with no prior mute
	 * changes nothing.
	 */
	private static boolean muted = false;


	/**
	 * 静音
	 *
	 * @param context
	 */
	public static void muteRinger(Context context) {
		if (Logger.enabled) {
			Logger.log("wbb", "\u9759\u97f3");
		}
		// On N and later the mute is tried only when this app appears among the enabled
		// notification listeners; otherwise nothing changes and muted stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (PermissionHelper.isNotificationListenerEnabled()) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					previousRingerMode = audioManager.getRingerMode();
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					audioManager.getStreamVolume(AudioManager.STREAM_RING);
					if (Logger.enabled) {
						Logger.log("wbb", "RINGING \u5df2\u88ab\u9759\u97f3");
					}
					muted = true;
				}
			}
		} else {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				previousRingerMode = audioManager.getRingerMode();
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				audioManager.getStreamVolume(AudioManager.STREAM_RING);
				if (Logger.enabled) {
					Logger.log("wbb", "RINGING \u5df2\u88ab\u9759\u97f3");
				}
				muted = true;
			}
		}
	}


	/**
	 * 取消静音
	 *
	 * @param context
	 */
	public static void unmuteRinger(Context context) {
		// Also runs when muted was set on one API level path and listener access has since been
		// removed; then the restore is skipped, muted stays true, and a later call tries again.
		if (muted) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (PermissionHelper.isNotificationListenerEnabled()) {
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null) {
						audioManager.setRingerMode(previousRingerMode);
						audioManager.getStreamVolume(AudioManager.STREAM_RING);
						if (Logger.enabled) {
							Logger.log("wbb", "RINGING \u53d6\u6d88\u9759\u97f3");
						}
						muted = false;
					}
				}
			} else {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					audioManager.setRingerMode(previousRingerMode);
					audioManager.getStreamVolume(AudioManager.STREAM_RING);
					if (Logger.enabled) {
						Logger.log("wbb", "RINGING \u53d6\u6d88\u9759\u97f3");
					}
					muted = false;
				}
			}
			// Runs whenever muted was true on entry, even if the restore branch above was skipped.
			LatestCallLogLoader.scheduleLatestCallLoad(1, null);

		}
	}


	/**
	 * On Lollipop and later the number is formatted for the part of the country ISO code before
	 * the first "/"; earlier versions use the one-argument form. Any exception leaves the result
	 * as "", and formatNumber itself may return null when it cannot format the number.
	 */
	public static String formatPhoneNumber(String number) {
		String phoneNumber = "";
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				phoneNumber = PhoneNumberUtils.formatNumber(number, CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getIso_code().split("/")[0]);
			}else {
				phoneNumber = PhoneNumberUtils.formatNumber(number);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}


	/**
	 * 取得后四位
	 */
	public static String getLastFourDigits(String number) {
		// Separators are stripped before taking the tail, e.g. "(555) 123-4567" gives "5551234567"
		// and then "4567". A result of four characters or fewer is returned whole, and a null from
		// stripSeparators returns the input as given.
		String digits = PhoneNumberUtils.stripSeparators(number);
		if (digits != null) {
			if (digits.length() > 4) {
				return digits.substring(digits.length() - 4);
			} else {
				return digits;
			}
		} else {
			return number;
		}
	}

	/**
	 * Exact string matches only: "", "-1", "-2", "-3", "0", "1" and "2" count as invalid, while
	 * "01", " 1" and null do not.
	 */
	public static boolean isInvalidNumber(String number) {
		return "".equals(number) || "-1".equals(number) || "-2".equals(number) || "-3".equals(number) || "0".equals(number) || "1".equals(number) || "2".equals(number);
	}

}
