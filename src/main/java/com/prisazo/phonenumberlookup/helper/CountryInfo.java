package com.prisazo.phonenumberlookup.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CountryCode;

import java.util.Locale;

/**
 * The device's country and the default country the user picked for searches. Calling codes come
 * from libphonenumber.
 */
public class CountryInfo {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DEFAULTCOUNTRY", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Stores the device's country as the default when none is stored yet and the country is
     * known.
     */
    public static void init() {
        AmericaApplication app = AmericaApplication.getInstance();
        if (getDefaultCountry(app).getCountry_code() == null) {
            CountryCode country = getCountryInfo(app);
            if (country.getCountry_code() != null) {
                setDefaultCountry(country);
            }
        }
    }

    /**
     * The country of the SIM, else of the network, else of the locale. The ISO code is upper
     * case; name and calling code are null when the country is unknown.
     */
    public static CountryCode getCountryInfo(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = context.getResources().getConfiguration().locale.getCountry();
        }
        iso = iso == null ? "" : iso.toUpperCase(Locale.ENGLISH);
        int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        if (callingCode == 0) {
            return new CountryCode(null, null, iso);
        }
        return new CountryCode(new Locale("", iso).getDisplayCountry(), String.valueOf(callingCode), iso);
    }

    /**
     * Never null; its fields are null while no default is stored.
     */
    public static CountryCode getDefaultCountry(Context context) {
        SharedPreferences sp = prefs(context);
        return new CountryCode(sp.getString("country_name", null), sp.getString("country_code", null),
                sp.getString("iso_code", null));
    }

    public static void setDefaultCountry(CountryCode country) {
        prefs(AmericaApplication.getInstance()).edit()
                .putString("country_name", country.getCountry_name())
                .putString("country_code", country.getCountry_code())
                .putString("iso_code", country.getIso_code())
                .apply();
    }
}
