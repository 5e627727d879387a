/*
 * Static entry points for the app's prompts. Two methods start dialog-themed Activities in a new
 * task. The rest build AlertDialogs from inflated layouts or builder text and wire their buttons.
 * The two system-settings prompts check the platform version and the current grant first, and
 * return a boolean that tells the caller whether asking was needed. Their accept path sends the
 * user to a settings screen, then opens PermisionTipActivity with a hint 300 ms later. The week
 * picker fills its list once the view is posted and saves the choice through WeekStorage. The
 * update prompt can be made impossible to dismiss.
 */
package com.prisazo.phonenumberlookup.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.PermisionTipActivity;
import com.prisazo.phonenumberlookup.activity.dialog.EndCallFailureDialogActivity;
import com.prisazo.phonenumberlookup.activity.dialog.RateDialogActivity;
import com.prisazo.phonenumberlookup.adapter.dialog.WeekListAdapter;
import com.prisazo.phonenumberlookup.bean.WeekInfo;
import com.prisazo.phonenumberlookup.weekinfo.WeekSelectListener;
import com.prisazo.phonenumberlookup.weekinfo.WeekStorage;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.DensityUtil;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method is static and works only with the Context or Activity passed in, so
 * each call builds a fresh dialog.
 */
public class AppDialogs {

    /**
     * Does nothing once PrefStore.isShowRateDialog reports true. Any failure to start the Activity is
     * printed and swallowed.
     */
    public static void showRateDialog(Context context) {
        try {
            // Can Show
            if (PrefStore.isShowRateDialog(context)) {
                return;
            }
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as a service or receiver,
            // start the Activity; without the flag such a start fails and the catch below would
            // only print it.
            Intent intent = new Intent(context, RateDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike showRateDialog there is no preference check, so every call starts
     * EndCallFailureDialogActivity again.
     */
    public static void showEndCallFailureDialog(Context context) {
        try {
            Intent intent = new Intent(context, EndCallFailureDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the overlay dialog is actually shown; when nothing needs asking it
     * shows nothing and returns false.
     */
    public static boolean showOverlayPermissionDialog(final Activity activity) {
        // Settings.canDrawOverlays exists only from API 23, so the version test must come first;
        // the short-circuit || keeps older devices from ever calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(activity)) {
            return false;
        }

        // View
        final View v = LayoutInflater.from(activity).inflate(R.layout.dialog_window_permission, null);
        ImageView ivClose = (ImageView) v.findViewById(R.id.dialog_window_permission_close);
        TextView tvTitle = (TextView) v.findViewById(R.id.dialog_window_permission_title);
        TextView tvMessage = (TextView) v.findViewById(R.id.dialog_window_permission_message);
        CardView cvClick = (CardView) v.findViewById(R.id.dialog_window_permission_click);
        TextView tvClick = (TextView) v.findViewById(R.id.dialog_window_permission_click_text);

        // FontType
        Typeface fontType = FontUtil.getTypeface();
        tvTitle.setTypeface(fontType);
        tvMessage.setTypeface(fontType);
        tvClick.setTypeface(fontType);

        // show
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(v).create();
        // Outside touches no longer dismiss it, so the close icon, the action card or back are the
        // ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The size is applied after show(), once the window exists: the width is fixed at 328 dp
        // converted by DensityUtil, and the height wraps the content.
        if (dialog.getWindow() != null){
            dialog.getWindow().setLayout(DensityUtil.dp2px(activity, 328f), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // close
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        // open window permission
        cvClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package URI points the settings screen at this app's own overlay toggle. If
                // the launch throws, the exception is printed, and the dialog still closes and the
                // tip still appears.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    // Request code 10021 is what the calling Activity's result handler has to
                    // match; with no new-task flag the result comes back when settings close.
                    activity.startActivityForResult(intent, 10021);
                    // Click
                    MobclickAgent.onEvent(activity,"dialog_dialogpermission_clcik");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // close
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The tip Activity is posted 300 ms later on a Handler created on this (UI)
                // thread, so it starts after the settings launch has been issued rather than in
                // the same frame.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() { //delay 300 ms
                        // The hint text is resolved through the application instance, not the
                        // activity.
                        PermisionTipActivity.start(activity,
                                AmericaApplication.getInstance().getString(R.string.perimission_enable));
                    }
                }, 300);
            }
        });

        // True tells the caller that the grant is still missing and the prompt is up.
        return true;
    }

    // Check Silent Ring Permission
    public static boolean showSilentRingPermissionDialog(final Activity activity) {
        // Returns true when nothing needs asking: below API 24, or when the notification listener
        // is already enabled. Otherwise it returns false, also when building the dialog threw. The
        // sense is the opposite of showOverlayPermissionDialog's result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || PermissionHelper.isNotificationListenerEnabled()) {
            return true;
        }

        try {
            // Unlike the overlay prompt, this uses the builder's own title, message and buttons.
            // Both buttons dismiss it, but only ALLOW opens the listener settings and schedules
            // the tip.
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.Permission_needed)
                    .setMessage(R.string.ring_silent_per_massage)
                    .setPositiveButton(R.string.ALLOW, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionHelper.openNotificationListenerSettings(activity);
                            dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Here the tip repeats the dialog's own message, read through
                                    // the activity.
                                    PermisionTipActivity.start(activity, activity.getString(R.string.ring_silent_per_massage));
                                }
                            }, 300);
                        }
                    })
                    .setNegativeButton(R.string.LATER, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            // Outside touches are ignored, but back still cancels, which leaves the caller with
            // the false already decided.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A non-null, non-empty list seeds the picker; otherwise the saved weeks are loaded from
     * WeekStorage. Done hands the adapter's items to listener, which may be null, and saves them.
     * Cancel or back closes without saving.
     */
    public static void showWeekPickerDialog(final Context context, final ArrayList<WeekInfo> list, final WeekSelectListener listener) {

        // Dialog Content View
        final View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_weeks, null);
        RecyclerView rlv = (RecyclerView) dialogContent.findViewById(R.id.dialog_weeks_rv);
        TextView tvCancel = (TextView) dialogContent.findViewById(R.id.dialog_weeks_cancel);
        TextView tvDone = (TextView) dialogContent.findViewById(R.id.dialog_weeks_done);

        // typeface
        Typeface fontType = FontUtil.getTypeface();
        tvCancel.setTypeface(fontType);
        tvDone.setTypeface(fontType);

        // rlv
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlv.setLayoutManager(layoutManager);
        rlv.setHasFixedSize(true);
        // The adapter starts empty; rows arrive from the runnable posted below, after the dialog
        // is already on screen.
        final WeekListAdapter weekListAdapter = new WeekListAdapter(context, rlv);
        rlv.setAdapter(weekListAdapter);

        // show it
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogContent)
                .setCancelable(true)
                .show();

        // set listener of cancel done
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While no week is selected, Done returns early and the dialog stays open, so at
                // least one selected week is the precondition for saving.
                if (weekListAdapter == null || weekListAdapter.isNoneSelected()) {
                    // at least one week should be selected
                    return;
                }
                // The whole getItems() list is passed on and saved, not a filtered copy of
                // selected entries.
                ArrayList<WeekInfo> weekInfoArrayList = weekListAdapter.getItems();
                if (listener != null) {
                    // The listener hears of the weeks before WeekStorage.saveWeeks runs, and the
                    // save happens even with no listener.
                    listener.onWeeksLoaded(weekInfoArrayList);
                }
                WeekStorage.saveWeeks(weekInfoArrayList);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // get week data
        dialogContent.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the content view defers filling until the view's message queue runs
                // it, after show(). A caller-supplied list wins only when it has at least one
                // entry.
                if (list != null && list.size() > 0) {
                    weekListAdapter.addItems(list, true);
                    weekListAdapter.notifyDataSetChanged();
                } else {
                    // WeekStorage answers through the same WeekSelectListener interface the caller
                    // uses. Its result fills the adapter whatever its size, so an empty store
                    // leaves an empty list.
                    WeekStorage.loadWeeks(new WeekSelectListener() {
                        @Override
                        public void onWeeksLoaded(final ArrayList<WeekInfo> weekInfoArrayList) {
                            if (weekListAdapter != null) {
                                weekListAdapter.addItems(weekInfoArrayList, true);
                                weekListAdapter.notifyDataSetChanged();
                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * The close icon drops the request. The action card hands listener to
     * PermissionHelper.requestCallPermissionsWithContacts and dismisses at once, so this dialog
     * never sees the outcome. Any exception while building is printed and swallowed.
     */
    public static void showPermissionDialog(final Activity activity, final com.yanzhenjie.permission.Action<List<String>> listener) {

        try {
            // view
            final View v = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
            ImageView ivClose = (ImageView) v.findViewById(R.id.dialog_permission_close);
            TextView tvTitle = (TextView) v.findViewById(R.id.dialog_permission_title);
            TextView tvPhoneTitle = (TextView) v.findViewById(R.id.dialog_permission_phone_title);
            TextView tvPhoneMessage = (TextView) v.findViewById(R.id.dialog_permission_phone_message);
            TextView tvContactTitle = (TextView) v.findViewById(R.id.dialog_permission_contacts_title);
            TextView tvContactMessage = (TextView) v.findViewById(R.id.dialog_permission_contacts_message);
            CardView cvClick = (CardView) v.findViewById(R.id.dialog_permission_click);
            TextView tvClick = (TextView) v.findViewById(R.id.dialog_permission_click_text);

            // FontType
            Typeface fontType = FontUtil.getTypeface();
            tvTitle.setTypeface(fontType);
            tvPhoneTitle.setTypeface(fontType);
            tvPhoneMessage.setTypeface(fontType);
            tvContactTitle.setTypeface(fontType);
            tvContactMessage.setTypeface(fontType);
            tvClick.setTypeface(fontType);

            // show
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(v).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Same fixed 328 dp width and wrapped height as the overlay prompt, set after show()
            // for the same reason.
            if (dialog.getWindow() != null){
                dialog.getWindow().setLayout(DensityUtil.dp2px(activity, 328f), WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // close
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });

            // open permission
            cvClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is started before the dismiss; the permission result goes only
                    // to listener.
                    PermissionHelper.requestCallPermissionsWithContacts(activity, listener);
                    // close
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isNoCloseDialog makes the prompt mandatory: there is no Cancel button, it cannot be
     * cancelled and the update button leaves it open. url must not be null, because contains() is
     * called on it at click time, outside this try.
     */
    public static void showUpdateDialog(final Context context, final String url, final boolean isNoCloseDialog) {
        try {
            if (Logger.enabled) {
                Logger.log("jxd", "isNoCloseDialo: " + isNoCloseDialog);
            }
            // show
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.update_dialog_title);
            builder.setMessage(R.string.update_dialog_msg);
            final DialogInterface.OnClickListener onUpdate = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A URL containing play.google.com opens the store through
                    // AppUtils.openMarket, with the package name taken from the URL; any other URL
                    // goes to AppUtils.openUrl.
                    if (url.contains("play.google.com")) {
                        AppUtils.openMarket(context,
                                AppUtils.extractPackageName(url));
                    } else {
                        AppUtils.openUrl(context, url);
                    }
                    // In the mandatory case the dialog is not dismissed here; the view listener
                    // set below calls this same listener, so both paths share the market/URL
                    // choice.
                    if (!isNoCloseDialog) {
                        dialog.dismiss();
                    }
                }
            };
            builder.setPositiveButton(R.string.update_dialog_ok, onUpdate);
            if (!isNoCloseDialog) {
                builder.setNegativeButton(R.string.update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog dialog = builder.create();
            // setCancelable(false) blocks back and outside touches for the mandatory prompt;
            // otherwise both cancel it.
            dialog.setCancelable(!isNoCloseDialog);
            // show() must come before getButton below, which gives no button until the dialog's
            // views have been created.
            dialog.show();
            // A dialog button dismisses the dialog after its listener; the forced dialog's update
            // button is given a view listener instead, so the dialog stays.
            if (isNoCloseDialog) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpdate.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
