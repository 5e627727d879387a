package com.prisazo.phonenumberlookup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.callfilter.CallFilter;
import com.prisazo.phonenumberlookup.callfilter.CheckResultCallback;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.services.PhoneSceneService;
import com.yanzhenjie.permission.PermissionActivity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen's jobs, each checked where the app reads the value back: CallFilter for the
 * block and pop-up switches, the ringer for Ring Silent, the resources of new and open screens for
 * the language, the started intents for the links.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenJobsTest {
    private final AmericaApplication app = (AmericaApplication) RuntimeEnvironment.getApplication();

    @Test
    public void blockSwitchesTurnOnTheRulesCallFilterApplies() throws Exception {
        SearchContacts spam = new SearchContacts();
        spam.setOld_tel_number("2025550100");
        spam.setType_label("Scam");
        spam.setReport_count("12");
        SearchContactsDao.getInstance().saveContact(spam);
        shadowOf((TelephonyManager) app.getSystemService(PHONE)).setSimCountryIso("us");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(blocks("2025550100") || blocks("+442071234567") || blocks(""));

        settings.findViewById(R.id.setting_block_spammers_click).performClick();
        settings.findViewById(R.id.setting_block_international_click).performClick();
        settings.findViewById(R.id.setting_block_hide_click).performClick();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_block_spammers_switch)).isChecked());
        assertTrue(blocks("2025550100"));
        assertTrue(blocks("+442071234567"));
        assertTrue(blocks(""));
        assertTrue(blocks("00442071234567"));
        assertFalse(blocks("+12025550123"));
    }

    @Test
    public void blockNotInContactsAsksForReadContactsFirst() throws Exception {
        Robolectric.setupContentProvider(OneContactProvider.class, "com.android.contacts");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_block_contacts_click).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertFalse(blocks("2025550123"));

        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        PermissionActivity bridge = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        bridge.onRequestPermissionsResult(1, new String[]{"android.permission.READ_CONTACTS"}, new int[]{0});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_block_contacts_switch)).isChecked());
        assertTrue(blocks("2025550123"));
        assertFalse(blocks(OneContactProvider.NUMBER));
    }

    @Test
    public void ringSilentIsAskedForAndAppliedOnReturn() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        settings.findViewById(R.id.setting_block_method_click).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.services.CallListenerService");
        controller.pause().resume();
        assertEquals(settings.getString(R.string.Ring_Silent),
                ((TextView) settings.findViewById(R.id.setting_block_method_info)).getText().toString());
        CallFilter.applyCallScreenRule(app);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(AUDIO)).getRingerMode());
        assertTrue(CallFilter.allowCall);
    }

    @Test
    public void popUpSwitchesTurnOffTheCallerIdWindows() throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        Robolectric.setupContentProvider(OneContactProvider.class, "com.android.contacts");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(showsWindow("", TelephonyManager.CALL_STATE_RINGING));
        assertTrue(missedCallCheckRuns(5000));

        settings.findViewById(R.id.setting_pop_up_contacts_click).performClick();
        settings.findViewById(R.id.setting_pop_up_unknown_click).performClick();
        settings.findViewById(R.id.setting_pop_up_outgoing_click).performClick();
        settings.findViewById(R.id.setting_pop_up_unanswer_click).performClick();
        assertFalse(showsWindow("", TelephonyManager.CALL_STATE_RINGING));
        assertFalse(showsWindow("2025550100", TelephonyManager.CALL_STATE_OFFHOOK));
        assertFalse(showsWindow(OneContactProvider.NUMBER, TelephonyManager.CALL_STATE_RINGING));
        assertTrue(showsWindow("2025550100", TelephonyManager.CALL_STATE_RINGING));
        assertFalse(missedCallCheckRuns(500));
    }

    @Test
    public void chosenLanguageIsAppliedToNewAndOpenScreens() {
        // A home screen the user has left is no longer refreshed.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity open = main.get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_language_click).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        SettingActivity shown = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals("es", shown.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Espanol", ((TextView) shown.findViewById(R.id.setting_language_title)).getText().toString());
        ShadowLooper.idleMainLooper();
        assertTrue(main.get() != open);
        assertEquals("es", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        shown.findViewById(R.id.setting_language_click).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(new Locale("ar"), main.get().getResources().getConfiguration().getLocales().get(0));
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.get().findViewById(R.id.main_drawer).getLayoutDirection());

        shown.findViewById(R.id.setting_language_click).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        ShadowLooper.idleMainLooper();
        assertEquals(Locale.TRADITIONAL_CHINESE, main.get().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void termsPrivacyAndFeedbackOpenBrowserAndMail() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_about_terms_click).performClick();
        assertEquals("https://www.policy.example/service.html", shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.setting_about_privacy_click).performClick();
        assertEquals("https://www.policy.example/privacy.html", shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.setting_feedback_click).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        // Without a mail app for SENDTO, the chooser gets a SEND whose recipient is the bare address.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.setting_feedback_click).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Whether CallFilter.checkIncoming blocks the number (bounded wait on its AsyncTask). */
    private static boolean blocks(String number) throws InterruptedException {
        final Boolean[] result = new Boolean[1];
        CallFilter.checkIncoming(number, new CheckResultCallback() {
            @Override
            public void onCheckResult(boolean shouldBlock, boolean isContact) {
                result[0] = shouldBlock;
            }
        });
        return await(result);
    }

    /** Whether CallFilter.checkNumber lets the caller-ID window show. */
    private static boolean showsWindow(String number, int mode) throws InterruptedException {
        final Boolean[] result = new Boolean[1];
        CallFilter.checkNumber(number, mode, new CheckResultCallback() {
            @Override
            public void onCheckResult(boolean show, boolean isContact) {
                result[0] = show;
            }
        });
        return await(result);
    }

    /** Whether PhoneSceneService, told of a missed call, checks it and stops within the time. */
    private boolean missedCallCheckRuns(long millis) throws InterruptedException {
        Intent missed = new Intent(app, PhoneSceneService.class)
                .putExtra("telephonering_sence", 4).putExtra("telephonering_num", "2025550100");
        PhoneSceneService service = Robolectric.buildService(PhoneSceneService.class, missed).create().startCommand(0, 1).get();
        for (long t = 0; t < millis && !shadowOf(service).isStoppedBySelf(); t += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(service).isStoppedBySelf();
    }

    private static boolean await(Boolean[] result) throws InterruptedException {
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    /** A contacts provider holding one contact, for the phone lookup. */
    public static class OneContactProvider extends android.content.ContentProvider {
        static final String NUMBER = "2025550111";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            if (uri.toString().endsWith(NUMBER)) cursor.addRow(new Object[]{1, "Ana"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private static final String AUDIO = android.content.Context.AUDIO_SERVICE;
    private static final String PHONE = android.content.Context.TELEPHONY_SERVICE;
}
