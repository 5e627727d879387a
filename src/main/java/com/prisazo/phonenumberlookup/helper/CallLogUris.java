package com.prisazo.phonenumberlookup.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.View;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.adapter.SimAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The call log's Uri and its SIM details, and dialing on a chosen SIM. SIM data needs API 22 and
 * READ_PHONE_STATE; without them every SIM check says no.
 */
public class CallLogUris {

    public static Uri getCallLogUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    /**
     * From API 22 the telephony provider keeps a siminfo table that a call log row's SIM id points
     * into.
     */
    public static boolean isSimSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasSimPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when two or more SIMs are active.
     */
    public static boolean isDualSimSupported(Context context) {
        return activeSims(context).size() > 1;
    }

    /**
     * The slot ("0", "1", ...) of the SIM a call log row went through, or "". The row's phone
     * account id holds the SIM's subscription id or its ICCID, depending on the platform.
     */
    public static String getSlotId(Cursor cursor) {
        int column = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
        String accountId = column == -1 ? null : cursor.getString(column);
        if (!TextUtils.isEmpty(accountId)) {
            for (SubscriptionInfo sim : activeSims(AmericaApplication.getInstance())) {
                if (isAccountOf(accountId, sim)) {
                    return String.valueOf(sim.getSimSlotIndex());
                }
            }
        }
        return "";
    }

    /**
     * Lets the user pick a SIM in a list (one SimAdapter row per active SIM), then dials on it.
     * With fewer than two SIMs, or where no dialog can be shown, it dials as usual.
     */
    public static void dialOnSim(final Context context, String name, final String number) {
        final List<SubscriptionInfo> sims = activeSims(context);
        if (sims.size() < 2) {
            CallLauncher.dialNumber(context, number);
            return;
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        SimAdapter adapter = new SimAdapter(context);
        adapter.addItems(new ArrayList<>(sims), true);
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(name) ? number : name)
                .setView(list)
                .create();
        adapter.setSimClickListener(new SimAdapter.OnSimClickListener() {
            @Override
            public void onSimClick(View view, int position) {
                dialog.dismiss();
                dialOnSimSlot(context, sims.get(position).getSimSlotIndex(), number);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            CallLauncher.dialNumber(context, number);
        }
    }

    /**
     * Dials through the phone account of the SIM in this slot. When that account is unknown, or
     * the call cannot be placed this way, it dials as usual.
     */
    @SuppressLint("MissingPermission")
    public static void dialOnSimSlot(Context context, int slot, String number) {
        PhoneAccountHandle account = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasSimPermission(context)) {
            try {
                SubscriptionInfo sim = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
                TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (sim != null && telecom != null) {
                    for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                        if (isAccountOf(handle.getId(), sim)) {
                            account = handle;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (account == null || CallSilencer.isInvalidNumber(number)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            CallLauncher.dialNumber(context, number);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CallLauncher.dialNumber(context, number);
        }
    }

    private static boolean isAccountOf(String accountId, SubscriptionInfo sim) {
        return accountId != null && (accountId.equals(String.valueOf(sim.getSubscriptionId()))
                || accountId.equals(sim.getIccId()));
    }

    @SuppressLint("MissingPermission")
    private static List<SubscriptionInfo> activeSims(Context context) {
        if (isSimSupported() && hasSimPermission(context)) {
            try {
                List<SubscriptionInfo> sims = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                if (sims != null) {
                    return sims;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Collections.emptyList();
    }
}
