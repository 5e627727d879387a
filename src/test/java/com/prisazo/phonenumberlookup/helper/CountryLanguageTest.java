package com.prisazo.phonenumberlookup.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CountryCode;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search country (StartActivity's CountryInfo.init, SearchActivity's picker from
 * AppUtils.getCountryCodes) and the language BaseActivity applies through AppUtils.showToast.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryLanguageTest {

    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void theFirstKnownCountryIsKeptAsDefaultAndTheListHasEveryRegion() {
        AmericaApplication app = AmericaApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("gb");
        CountryInfo.init();
        shadowOf(tm).setSimCountryIso("de");
        CountryInfo.init();
        assertEquals("49", CountryInfo.getCountryInfo(app).getCountry_code());
        CountryCode kept = CountryInfo.getDefaultCountry(app);
        assertEquals("United Kingdom 44 GB", kept.getCountry_name() + " " + kept.getCountry_code() + " " + kept.getIso_code());

        ArrayList<CountryCode> list = AppUtils.getCountryCodes(app);
        assertTrue(list.size() > 200);
        assertEquals("Afghanistan 93", list.get(0).getCountry_name() + " " + list.get(0).getCountry_code());
        assertTrue(names(list).contains("|United Kingdom 44|"));
    }

    @Test
    public void theStoredLanguageReachesTheScreenTheAppAndTheCountryNames() {
        AmericaApplication app = AmericaApplication.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrefStore.setSwitchL(app, "ar");
        AppUtils.showToast(activity, PrefStore.getSwitchL(app));
        assertEquals("ar", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ar", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(AppUtils.isRtl(activity));
        assertFalse(names(AppUtils.getCountryCodes(activity)).contains("|United Kingdom 44|"));

        AppUtils.showToast(activity, "zh-TW");
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().locale);
        assertFalse(AppUtils.isRtl(activity));
        assertNotEquals("Afghanistan", AppUtils.getCountryCodes(activity).get(0).getCountry_name());
    }

    private static String names(ArrayList<CountryCode> list) {
        StringBuilder sb = new StringBuilder("|");
        for (CountryCode country : list) {
            sb.append(country.getCountry_name()).append(' ').append(country.getCountry_code()).append('|');
        }
        return sb.toString();
    }
}
