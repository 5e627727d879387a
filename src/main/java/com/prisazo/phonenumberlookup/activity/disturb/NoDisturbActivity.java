package com.prisazo.phonenumberlookup.activity.disturb;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.NotificationHelper;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.receivers.LocalBroadcastReceiver;
import com.yanzhenjie.permission.Action;

import java.util.List;
import java.util.Locale;

/**
 * Do-not-disturb screen: turns the mode on and off and sets how calls are blocked (reject or
 * silence), the hours and weekdays it applies to, and which callers still get through (contacts,
 * the custom list). Every switch writes BlockModePrefs at once; the screen re-reads the prefs when
 * the notification's turn-off action changes them.
 */
public class NoDisturbActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private SwitchCompat disturbSwitch;
    private SwitchCompat notificationSwitch;
    private TextView modeInfo;
    private SwitchCompat timeSwitch;
    private View timeLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private SwitchCompat contactsSwitch;
    private SwitchCompat whiteSwitch;

    private LocalBroadcastReceiver localReceiver;

    // Silence was chosen but needs notification access; applied in onResume once granted.
    private boolean pendingSilence = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_no_disturb);
        backImage = (ImageView) findViewById(R.id.no_disturb_black);
        disturbSwitch = (SwitchCompat) findViewById(R.id.no_disturb_switch);
        notificationSwitch = (SwitchCompat) findViewById(R.id.no_disturb_notification_switch);
        modeInfo = (TextView) findViewById(R.id.no_disturb_mode_info);
        timeSwitch = (SwitchCompat) findViewById(R.id.no_disturb_time_switch);
        timeLayout = findViewById(R.id.no_disturb_time_ll);
        startTimeText = (TextView) findViewById(R.id.no_disturb_start_time);
        endTimeText = (TextView) findViewById(R.id.no_disturb_end_time);
        contactsSwitch = (SwitchCompat) findViewById(R.id.no_disturb_contacts_switch);
        whiteSwitch = (SwitchCompat) findViewById(R.id.no_disturb_white_switch);

        applyTypeface(findViewById(R.id.no_disturb_root), FontUtil.getTypeface());
        ((TextView) findViewById(R.id.no_disturb_title)).setTypeface(FontUtil.getTypeface(), Typeface.BOLD);

        // The notification's turn-off action changes the prefs behind this screen.
        localReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.IntentCallback() {
            @Override
            public void onIntentReceived(Intent intent) {
                initData();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(
                localReceiver, new IntentFilter(BroadcastActions.disturbNotificationUpdateAction));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        int[] clickIds = {R.id.no_disturb_black, R.id.no_disturb_switch, R.id.no_disturb_notification_switch,
                R.id.no_disturb_mode_click, R.id.no_disturb_time_switch, R.id.no_disturb_start_click,
                R.id.no_disturb_end_click, R.id.no_disturb_week_click, R.id.no_disturb_contacts_switch,
                R.id.no_disturb_white_switch, R.id.no_disturb_custom_click};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if (isRtl) {
            backImage.setRotation(180);
        }
        disturbSwitch.setChecked(BlockModePrefs.isBlockOn());
        notificationSwitch.setChecked(BlockModePrefs.isDisturbNotification());
        modeInfo.setText(BlockModePrefs.getBlockMode() == 1 ? R.string.Ring_Silent : R.string.reject_automatically);
        timeSwitch.setChecked(BlockModePrefs.isTimeFilterOn());
        timeLayout.setVisibility(BlockModePrefs.isTimeFilterOn() ? View.VISIBLE : View.GONE);
        startTimeText.setText(formatTime(BlockModePrefs.getStartHour(), BlockModePrefs.getStartMinute()));
        endTimeText.setText(formatTime(BlockModePrefs.getEndHour(), BlockModePrefs.getEndMinute()));
        contactsSwitch.setChecked(BlockModePrefs.isContactFilterOn());
        whiteSwitch.setChecked(BlockModePrefs.isWhitelistOn());
    }

    /**
     * A switch has already flipped when its click arrives, so isChecked() is the wanted value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_disturb_black:
                finishWithTransition();
                break;
            case R.id.no_disturb_switch:
                BlockModePrefs.setBlockOn(disturbSwitch.isChecked());
                updateNotification();
                break;
            case R.id.no_disturb_notification_switch:
                BlockModePrefs.setDisturbNotification(notificationSwitch.isChecked());
                updateNotification();
                break;
            case R.id.no_disturb_mode_click:
                chooseBlockMode();
                break;
            case R.id.no_disturb_time_switch:
                BlockModePrefs.setTimeFilterOn(timeSwitch.isChecked());
                timeLayout.setVisibility(timeSwitch.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.no_disturb_start_click:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        BlockModePrefs.setStartHour(hourOfDay);
                        BlockModePrefs.setStartMinute(minute);
                        startTimeText.setText(formatTime(hourOfDay, minute));
                    }
                }, BlockModePrefs.getStartHour(), BlockModePrefs.getStartMinute(), DateFormat.is24HourFormat(this)).show();
                break;
            case R.id.no_disturb_end_click:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        BlockModePrefs.setEndHour(hourOfDay);
                        BlockModePrefs.setEndMinute(minute);
                        endTimeText.setText(formatTime(hourOfDay, minute));
                    }
                }, BlockModePrefs.getEndHour(), BlockModePrefs.getEndMinute(), DateFormat.is24HourFormat(this)).show();
                break;
            case R.id.no_disturb_week_click:
                // With no list the picker loads the stored weekdays, and Done saves them.
                AppDialogs.showWeekPickerDialog(this, null, null);
                break;
            case R.id.no_disturb_contacts_switch:
                // Contacts can only be let through with the contacts permission (NumberQuery
                // skips the check without it), so switching on waits for the grant.
                if (contactsSwitch.isChecked() && !PermissionHelper.hasContactsPermission(this)) {
                    contactsSwitch.setChecked(false);
                    PermissionHelper.requestContactsPermission(this, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            BlockModePrefs.setContactFilterOn(true);
                            contactsSwitch.setChecked(true);
                        }
                    });
                } else {
                    BlockModePrefs.setContactFilterOn(contactsSwitch.isChecked());
                }
                break;
            case R.id.no_disturb_white_switch:
                BlockModePrefs.setWhitelistOn(whiteSwitch.isChecked());
                break;
            case R.id.no_disturb_custom_click:
                startActivity(new Intent(this, DisturbCustomActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * Same choice as the block method in settings: 1 silences the ringer, 0 rejects the call.
     * Silencing on N and later needs notification access, asked for first.
     */
    private void chooseBlockMode() {
        final String[] modes = {getString(R.string.reject_automatically), getString(R.string.Ring_Silent)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, modes);
        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    if (AppDialogs.showSilentRingPermissionDialog(NoDisturbActivity.this)) {
                        BlockModePrefs.setBlockMode(1);
                        modeInfo.setText(R.string.Ring_Silent);
                    } else {
                        pendingSilence = true;
                    }
                } else {
                    BlockModePrefs.setBlockMode(0);
                    modeInfo.setText(R.string.reject_automatically);
                }
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingSilence && PermissionHelper.isNotificationListenerEnabled()) {
            pendingSilence = false;
            BlockModePrefs.setBlockMode(1);
            modeInfo.setText(R.string.Ring_Silent);
        }
    }

    /**
     * The ongoing notification is shown while do-not-disturb is on and its notification is wanted.
     */
    private void updateNotification() {
        if (BlockModePrefs.isBlockOn() && BlockModePrefs.isDisturbNotification()) {
            NotificationHelper.showDoNotDisturbNotification(this);
        } else {
            NotificationHelper.cancelDoNotDisturbNotification(this);
        }
    }

    private static String formatTime(int hour, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTypeface(((ViewGroup) view).getChildAt(i), typeface);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }
    }
}
