package com.prisazo.phonenumberlookup.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.activity.SettingActivity;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class UpdateCheckJobTest extends LookupServerTestBase {

    private static final String URL = "https://downloads.example/lookup-2.0.apk";

    @Test
    public void settingsCheckShowsTheUpdateDialogOrSaysTheVersionIsCurrent() throws Exception {
        server.setUpdate("2.0", URL, "0");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_updata_click).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        server.setUpdate("1.0", URL, "0");
        activity.findViewById(R.id.setting_updata_click).performClick();
        until(() -> activity.getString(R.string.current).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeScreenForcesAnUpdateAtOrBelowTheMinimumVersionOnceADay() throws Exception {
        // The platform's "today" (DateUtils.isToday) runs on Robolectric's clock: set it to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server.setUpdate("2.0", URL, "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, ((AlertDialog) forced).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        ((AlertDialog) forced).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(forced.isShowing());

        // A second start the same day checks again but shows nothing.
        final long checked = PrefStore.getAppUpdateTime();
        Thread.sleep(5);
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> PrefStore.getAppUpdateTime() > checked);
        assertSame(forced, ShadowDialog.getLatestDialog());
    }
}
