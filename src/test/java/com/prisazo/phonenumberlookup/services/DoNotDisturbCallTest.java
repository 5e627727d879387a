package com.prisazo.phonenumberlookup.services;

import static com.prisazo.phonenumberlookup.activity.disturb.NoDisturbScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.WeekInfo;
import com.prisazo.phonenumberlookup.callfilter.CallFilter;
import com.prisazo.phonenumberlookup.database.whitelist.DisturbWhiteDao;
import com.prisazo.phonenumberlookup.database.whitelist.WeekDao;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;
import com.prisazo.phonenumberlookup.weekinfo.NumberQuery;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * An incoming call during do-not-disturb time: rejected or silenced as the block mode says, with
 * the blocked-call notification; contacts, whitelisted numbers and calls outside the hours or on
 * an unselected day ring. TimeUtils and WeekDao read the real time, so the hours are set around it.
 */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbCallTest {

    /** One contact, Dee, at 2025550111. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if ("2025550111".equals(uri.getLastPathSegment())) c.addRow(new Object[]{1, "Dee"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void doNotDisturbOnEveryDay() {
        BlockModePrefs.setBlockOn(true);
        BlockModePrefs.setTimeFilterOn(true);
        select(0);
        CallFilter.allowCall = true;
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    @Test
    public void ringingCallInTheHoursIsRejectedWithTheBlockedNotification() throws Exception {
        hours(-1, 1); // the block mode as on first use
        ServiceController<PhoneSceneService> service = ring("2025550100");
        waitFor(() -> shadowOf(notifications).getNotification(100101) != null);
        assertFalse(CallFilter.allowCall);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void silenceModeMutesACallInHoursAcrossMidnight() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.services.NLService");
        hours(-1, -2);
        BlockModePrefs.setBlockMode(1);
        ring("2025550100");
        waitFor(() -> shadowOf(notifications).getNotification(100101) != null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(CallFilter.allowCall);
    }

    @Test
    public void afterMidnightBlocksButOtherHoursUnselectedDayContactsAndWhitelistRing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        BlockCall white = new BlockCall();
        white.setNumber("2025550122");
        white.setType(10001);
        DisturbWhiteDao.getInstance().addToWhiteList(white);
        hours(2, 1);
        assertTrue(blocks("2025550111"));
        assertTrue(blocks("2025550122"));

        BlockModePrefs.setContactFilterOn(true);
        BlockModePrefs.setWhitelistOn(true);
        assertFalse("contact", blocks("2025550111"));
        assertFalse("whitelisted", blocks("2025550122"));
        assertTrue(blocks("2025550100"));

        hours(1, 2);
        assertFalse("out of hours", blocks("2025550100"));
        hours(1, -1);
        assertFalse("out of hours across midnight", blocks("2025550100"));
        hours(2, 1);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        select(day == Calendar.SUNDAY ? 7 : day - 1);
        assertFalse("today unselected", blocks("2025550100"));
        select(-1);
        assertTrue("today selected, All not", blocks("2025550100"));
    }

    /** Selects every day, or with a weekId unselects that day and All. */
    private static void select(int unselected) {
        ArrayList<WeekInfo> weeks = new ArrayList<>(WeekDao.getInstance().getWeeks());
        for (WeekInfo week : weeks) {
            week.setSelect(unselected == 0 || (week.getWeekId() != unselected && week.getWeekId() != -1));
        }
        WeekDao.getInstance().saveWeeks(weeks);
    }

    /**
     * The hours as offsets from the real time, which TimeUtils reads: start after end wraps past
     * midnight.
     */
    private static void hours(int startOffset, int endOffset) {
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, startOffset);
        end.add(Calendar.HOUR_OF_DAY, endOffset);
        BlockModePrefs.setStartHour(start.get(Calendar.HOUR_OF_DAY));
        BlockModePrefs.setStartMinute(start.get(Calendar.MINUTE));
        BlockModePrefs.setEndHour(end.get(Calendar.HOUR_OF_DAY));
        BlockModePrefs.setEndMinute(end.get(Calendar.MINUTE));
    }

    private ServiceController<PhoneSceneService> ring(String number) {
        Intent intent = new Intent(app, PhoneSceneService.class)
                .putExtra("telephonering_sence", 1).putExtra("telephonering_num", number);
        return Robolectric.buildService(PhoneSceneService.class, intent).create().startCommand(0, 1);
    }

    private static boolean blocks(String number) throws Exception {
        final Boolean[] result = new Boolean[1];
        NumberQuery.query(number, (block, contact) -> result[0] = block);
        waitFor(() -> result[0] != null);
        return result[0];
    }
}
