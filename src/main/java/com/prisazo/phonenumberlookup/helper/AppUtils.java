package com.prisazo.phonenumberlookup.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.speech.RecognizerIntent;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.prisazo.phonenumberlookup.bean.CountryCode;
import com.prisazo.phonenumberlookup.services.NLService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * App-wide static helpers: device and app info, request stamps, language, intents and small
 * text conversions.
 */
public class AppUtils {

    /**
     * Language codes offered by the settings screen; any other device language falls back to "en".
     */
    private static final String[] LANGUAGES = {"en", "ar", "es", "pt", "zh", "in", "ur", "bn", "am", "hi", "zh-TW"};

    /**
     * Settings.Secure.ANDROID_ID, or "" when the device gives none.
     */
    public static String getUid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a version code sent by the server as text. Anything that is not a whole number gives
     * 0, so it never forces an update.
     */
    public static int parseVersionCode(String version) {
        return parseCount(version);
    }

    /**
     * The request stamp: the key and the server's clock in seconds (the local clock corrected by
     * the offset ServerTimeSync stored), encoded the way request contents are.
     */
    public static String getStamp(Context context, String key) {
        long serverSeconds = System.currentTimeMillis() / 1000 - PrefStore.getMidTime(context);
        return StringEncoder.encode(key + "|" + serverSeconds);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Online lookups need a connection.
     */
    public static boolean canSearch(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * Only the app's own services are visible to this check on API 26 and later, which is all it
     * is used for.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The device language as one of the codes the settings screen offers.
     */
    public static String getDefaultSwitchL() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "zh-TW" : "zh";
        }
        if ("id".equals(language)) {
            language = "in";
        }
        for (String code : LANGUAGES) {
            if (code.equals(language)) {
                return code;
            }
        }
        return "en";
    }

    /**
     * Applies the stored language to the activity (and the application, which the call window and
     * notifications use). It must run before setContentView. A null language keeps the device's.
     */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Activity activity, String language) {
        Locale locale;
        if (language == null || "".equals(language)) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else if ("zh-TW".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("zh".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        applyLocale(activity.getResources(), locale);
        applyLocale(activity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isRtl(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Opens the app's store page, in the browser when no store app is installed.
     */
    public static void openMarket(Context context, String packageName) {
        if (!startView(context, "market://details?id=" + packageName)) {
            startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openUrl(Context context, String url) {
        startView(context, url);
    }

    /**
     * The id parameter of a store URL, or the whole URL when it has none.
     */
    public static String extractPackageName(String url) {
        String id = Uri.parse(url).getQueryParameter("id");
        return TextUtils.isEmpty(id) ? url : id;
    }

    /**
     * Shows the area on a map.
     */
    public static void showLocation(Activity activity, String area) {
        startView(activity, "geo:0,0?q=" + Uri.encode(area));
    }

    /**
     * A context that is not an Activity gets NEW_TASK. False when nothing handles the Uri.
     */
    private static boolean startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Name, number and area, one per line; empty parts are left out.
     */
    public static String buildShareText(String name, String number, String area) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{name, number, area}) {
            if (part != null && !"".equals(part.trim())) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    /**
     * Starts speech input; the result arrives in onActivityResult under requestCode.
     */
    public static void startVoiceInput(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every region libphonenumber knows, with its calling code and its name in the current
     * language, sorted by name.
     */
    public static ArrayList<CountryCode> getCountryCodes(Context context) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;
        ArrayList<CountryCode> list = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            list.add(new CountryCode(new Locale("", region).getDisplayCountry(locale),
                    String.valueOf(util.getCountryCodeForRegion(region)), region));
        }
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(list, new Comparator<CountryCode>() {
            @Override
            public int compare(CountryCode a, CountryCode b) {
                return collator.compare(a.getCountry_name(), b.getCountry_name());
            }
        });
        return list;
    }

    /**
     * A report count as an int; missing or malformed text counts as 0.
     */
    public static int parseCount(String count) {
        try {
            return Integer.parseInt(count.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Trimmed, with inner runs of whitespace made one space; null gives "".
     */
    public static String normalizeName(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    /**
     * Ends the ringing call: through TelecomManager from API 28, before that by sending a headset
     * hook key to the telecom media session, which needs the notification listener.
     */
    @SuppressWarnings("MissingPermission")
    public static void endCallByKey(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.endCall();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaSessionManager msm = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
                List<MediaController> controllers = msm.getActiveSessions(new ComponentName(context, NLService.class));
                for (MediaController controller : controllers) {
                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns NLService off and on so the system binds it again, and on API 24+ also asks for a
     * rebind.
     */
    public static void rebindNotificationListener(Context context) {
        ComponentName component = new ComponentName(context, NLService.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(component);
        }
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The first non-loopback IPv4 address of this device, or "".
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The name the user gave the device (API 25+), or "".
     */
    public static String getUserName(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return name == null ? "" : name;
    }

    /**
     * URL-encodes the value as UTF-8; null gives "".
     */
    public static String encodeValue(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
