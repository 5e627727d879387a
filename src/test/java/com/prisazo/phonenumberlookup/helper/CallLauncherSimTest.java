package com.prisazo.phonenumberlookup.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;

import com.prisazo.phonenumberlookup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * Calling from a call-log row, the dial pad or a details screen (CallLauncher.callNumber) on a
 * phone with two SIMs.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLauncherSimTest {

    @Test
    public void withTwoSimsTheUserPicksOneOrTheStoredSlotIsUsed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).setCarrierName("One").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).setCarrierName("Two").buildSubscriptionInfo());
        TelecomManager telecom = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        for (String id : new String[]{"11", "12"}) {
            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(activity, Activity.class), id);
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, id).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(handle, true);
        }

        CallLauncher.callNumber(activity, "Ann", "5550100");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ann", shadowOf(dialog).getTitle().toString());
        RecyclerView list = find(dialog.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("12", accountOf(shadowOf(activity).getNextStartedActivity()));

        PrefStore.setDefaultSlotId(activity, 0);
        CallLauncher.callNumber(activity, "Ann", "5550100");
        assertEquals("11", accountOf(shadowOf(activity).getNextStartedActivity()));

        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo());
        CallLauncher.callNumber(activity, "Ann", "5550100");
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550100", plain.getAction() + " " + plain.getData());
        assertNull(plain.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    private static String accountOf(Intent call) {
        assertEquals(Intent.ACTION_CALL + " tel:5550100", call.getAction() + " " + call.getData());
        return ((PhoneAccountHandle) call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE)).getId();
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
