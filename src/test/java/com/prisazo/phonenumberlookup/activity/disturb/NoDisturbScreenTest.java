package com.prisazo.phonenumberlookup.activity.disturb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.bean.WeekInfo;
import com.prisazo.phonenumberlookup.database.whitelist.WeekDao;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The do-not-disturb screen, opened from the drawer: its switches, block mode, hours and weekdays
 * land in BlockModePrefs / WeekDao, and its notification's turn-off action is followed by the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoDisturbScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerOpensScreenWhoseSwitchesModeAndHoursAreStoredAndNotificationTurnsOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sidebar_disturb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoDisturbActivity.class.getName(), opened.getComponent().getClassName());
        NoDisturbActivity screen = Robolectric.buildActivity(NoDisturbActivity.class, opened).setup().get();
        assertEquals(app.getString(R.string.reject_automatically), text(screen, R.id.no_disturb_mode_info));

        for (int id : new int[]{R.id.no_disturb_switch, R.id.no_disturb_time_switch,
                R.id.no_disturb_contacts_switch, R.id.no_disturb_white_switch}) {
            screen.findViewById(id).performClick();
        }
        screen.findViewById(R.id.no_disturb_mode_click).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        screen.findViewById(R.id.no_disturb_start_click).performClick();
        setTime(23, 15);
        screen.findViewById(R.id.no_disturb_end_click).performClick();
        setTime(6, 45);
        assertTrue(BlockModePrefs.isBlockOn() && BlockModePrefs.isTimeFilterOn()
                && BlockModePrefs.isContactFilterOn() && BlockModePrefs.isWhitelistOn());
        assertEquals(0, BlockModePrefs.getBlockMode());
        assertEquals(app.getString(R.string.reject_automatically), text(screen, R.id.no_disturb_mode_info));
        assertEquals(23 * 60 + 15, BlockModePrefs.getStartHour() * 60 + BlockModePrefs.getStartMinute());
        assertEquals(6 * 60 + 45, BlockModePrefs.getEndHour() * 60 + BlockModePrefs.getEndMinute());
        assertEquals("06:45", text(screen, R.id.no_disturb_end_time));

        // The ongoing notification is shown while it is on; its tap opens this screen, its
        // turn-off action goes through DisturbNotifitcationReceiver and the screen follows.
        screen.findViewById(R.id.no_disturb_notification_switch).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(nm).getNotification(100103);
        assertNotNull(shown);
        shown.contentIntent.send();
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoDisturbActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(100103));
        assertFalse(BlockModePrefs.isDisturbNotification());
        assertFalse(((SwitchCompat) screen.findViewById(R.id.no_disturb_notification_switch)).isChecked());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.no_disturb_switch)).isChecked());

        screen.findViewById(R.id.no_disturb_switch).performClick();
        assertFalse(BlockModePrefs.isBlockOn());
    }

    @Test
    public void weekPickerAllRowClearsEveryDayAndDoneStoresTheOnePicked() throws Exception {
        ArrayList<WeekInfo> stored = new ArrayList<>(WeekDao.getInstance().getWeeks());
        for (WeekInfo week : stored) {
            week.setSelect(true);
        }
        WeekDao.getInstance().saveWeeks(stored);
        NoDisturbActivity screen = Robolectric.buildActivity(NoDisturbActivity.class).setup().get();
        screen.findViewById(R.id.no_disturb_week_click).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.dialog_weeks_rv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 2000);
                return rv.getAdapter().getItemCount() == 8 && rv.findViewHolderForAdapterPosition(7) != null;
            }
        });
        assertEquals(app.getString(R.string.All), text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.item_dialog_weeks_title));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.dialog_weeks_done).performClick();
        assertTrue("Done needs a day", dialog.isShowing());
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        dialog.findViewById(R.id.dialog_weeks_done).performClick();
        assertFalse(dialog.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !WeekDao.getInstance().getWeeks().get(0).isSelect();
            }
        });
        List<WeekInfo> weeks = WeekDao.getInstance().getWeeks();
        for (WeekInfo week : weeks) {
            assertEquals("weekId " + week.getWeekId(), week.getWeekId() == 3, week.isSelect());
        }
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        assertEquals(today == java.util.Calendar.WEDNESDAY, WeekDao.getInstance().isTodaySelected());
        assertEquals("Wednesday", text(rv.findViewHolderForAdapterPosition(3).itemView, R.id.item_dialog_weeks_title));
    }

    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
