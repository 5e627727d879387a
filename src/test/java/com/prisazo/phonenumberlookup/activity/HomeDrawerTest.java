package com.prisazo.phonenumberlookup.activity;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.disturb.NoDisturbActivity;
import com.prisazo.phonenumberlookup.fragment.HomePhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's drawer: the call-log menu icon opens and closes it, and its entries share,
 * rate, and open the settings and do-not-disturb screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    @Test
    public void menuIconTogglesTheDrawerAndItsEntriesOpenTheirScreens() throws Exception {
        HomePhoneData.install(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
        main.findViewById(R.id.calllog_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.calllog_menu).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        main.findViewById(R.id.sidebar_invites).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.sidebar_rate_us).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), next().getDataString());

        main.findViewById(R.id.sidebar_settings).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.sidebar_disturb).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(NoDisturbActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Lets the drawer's slide run to its end, as frames drawn on a phone do. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }
}
