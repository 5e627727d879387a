package com.prisazo.phonenumberlookup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.lookup.BeanCallback;
import com.prisazo.phonenumberlookup.lookup.NumberSearch;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NumberDetailsLookupJobTest extends LookupServerTestBase {

    static final String NUMBER = "6502530000";

    /** A lookup through NumberSearch, as the search screen and the caller window run it. */
    public static CallLogBean lookup(String number) throws Exception {
        final CallLogBean[] found = new CallLogBean[1];
        final boolean[] done = new boolean[1];
        NumberSearch.search("1", null, 0, number, null, null, new BeanCallback() {
            @Override
            public void onBeanLoaded(CallLogBean bean) {
                found[0] = bean;
                done[0] = true;
            }
        });
        until(() -> done[0]);
        return found[0];
    }

    static NumberDetailsActivity details(CallLogBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumberDetailsActivity.class);
        intent.putExtra("NumberDetails", bean);
        return Robolectric.buildActivity(NumberDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsShowTheLookupAndTheirButtonsCallTextCopyBlockAndListTheCalls() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        callLog(NUMBER, "2125550123", NUMBER);
        NumberDetailsActivity activity = details(lookup(NUMBER));
        assertEquals("+1 650-253-0000", ((TextView) activity.findViewById(R.id.details_info_name)).getText().toString());
        assertEquals("+1 650-253-0000", ((TextView) activity.findViewById(R.id.details_info_number)).getText().toString());
        assertEquals("United States", ((TextView) activity.findViewById(R.id.details_phone_local)).getText().toString());

        activity.findViewById(R.id.details_call_image).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());

        activity.findViewById(R.id.details_phone_message).performClick();
        assertEquals("smsto:" + NUMBER, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.details_phone_layout).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NUMBER, clipboard.getText().toString());

        activity.findViewById(R.id.details_block_image).performClick();
        until(() -> BlockCallDao.getInstance().isBlockedNumber(NUMBER));
        // Details opened on a blocked number offer Unblock.
        details(lookup(NUMBER)).findViewById(R.id.details_title_more).performClick();
        assertEquals("Unblock", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popu_details_block)).getText().toString());

        activity.findViewById(R.id.details_title_more).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popu_details_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(NUMBER));
        popup.findViewById(R.id.popu_details_save_contact).performClick();
        assertEquals("android.intent.action.INSERT_OR_EDIT", shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.details_calllog_view_all).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        final DetailsCallLogActivity calls = Robolectric.buildActivity(DetailsCallLogActivity.class, all).setup().get();
        until(() -> ((RecyclerView) calls.findViewById(R.id.details_calllog_rlv)).getAdapter().getItemCount() >= 2);
    }

    @Test
    public void aSuggestedNameIsShownCachedAndSentSoTheNextLookupReturnsIt() throws Exception {
        NumberDetailsActivity activity = details(lookup(NUMBER));
        activity.findViewById(R.id.details_info_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Acmé Support");
        dialog.findViewById(R.id.radio_business).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Acmé Support", ((TextView) activity.findViewById(R.id.details_info_name)).getText().toString());
        until(() -> SearchContactsDao.getInstance().getContactByOldNumber(NUMBER) != null);
        assertEquals("Acmé Support", SearchContactsDao.getInstance().getContactByOldNumber(NUMBER).getName());
        until(() -> "Acmé Support".equals(lookup(NUMBER).getSearch_name()));
    }
}
