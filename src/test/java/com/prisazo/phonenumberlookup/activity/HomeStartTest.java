package com.prisazo.phonenumberlookup.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.fragment.HomePhoneData;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the first run's privacy text and start button, the permission dialog, and
 * the later starts that go on to the home screen by themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private static final String[] ASKED = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS"};

    @Before
    public void setUp() {
        HomePhoneData.install(false);
    }

    @Test
    public void startButtonWithPermissionsOpensHomeAndTheNextStartGoesOnAlone() {
        HomePhoneData.install(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_privacy).getVisibility());
        start.findViewById(R.id.start_button).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(PrefStore.getOldVersionCode() != 0);

        Robolectric.buildActivity(StartActivity.class).setup();
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsTheDialogAsksAndAGrantOpensHome() {
        PermissionActivity asking = askFromDialog();
        grant();
        asking.onRequestPermissionsResult(1, ASKED, new int[4]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(PrefStore.getOldVersionCode() != 0);
    }

    @Test
    public void aLastingDenialOffersTheAppSettingsAndOpensHomeOnReturnWithThem() {
        PermissionActivity asking = askFromDialog();
        asking.onRequestPermissionsResult(1, ASKED, new int[]{-1, -1, -1, -1});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent setting = next();
        assertEquals(PermissionActivity.class.getName(), String.valueOf(setting.getComponent() == null
                ? setting.getAction() : setting.getComponent().getClassName()));
        PermissionActivity settings = Robolectric.buildActivity(PermissionActivity.class, setting).setup().get();
        Intent page = shadowOf(settings).getNextStartedActivityForResult().intent;
        grant();
        shadowOf(settings).receiveResult(page, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** First run without permissions: the start button shows the dialog, its button asks. */
    private static PermissionActivity askFromDialog() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_permission_click).performClick();
        Intent ask = next();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
    }

    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }
}
