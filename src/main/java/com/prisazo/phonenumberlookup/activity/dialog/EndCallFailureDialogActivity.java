/*
 * Shows a full-screen dialog with no title bar. Its close icon just fades it out, and its button
 * sends the user to the system notification-listener settings and then shows a tip screen about
 * enabling notification access to answer calls. All setup happens in initView; initData adds
 * nothing to the base behaviour.
 */
package com.prisazo.phonenumberlookup.activity.dialog;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.PermisionTipActivity;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;

/**
 * EndCall failure dialog
 */
public class EndCallFailureDialogActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvTitle;
    private TextView tvMessage;
    private FrameLayout btnClickArea;
    private TextView btnText;
    private ImageView btnClose;

    @Override
    protected void initView() {
        // The window flag and the no-title feature are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        setContentView(R.layout.dialog_endcall_failure);
        tvName = (TextView) findViewById(R.id.dialog_endcall_failure_name);
        tvTitle = (TextView) findViewById(R.id.dialog_endcall_failure_title);
        tvMessage = (TextView) findViewById(R.id.dialog_endcall_failure_massage);
        btnClickArea = (FrameLayout) findViewById(R.id.dialog_endcall_failure_button_click);
        btnText = (TextView) findViewById(R.id.dialog_endcall_failure_button_text);
        btnClose = (ImageView) findViewById(R.id.dialog_endcall_failure_close);

        // All four texts use the app typeface, with the title in bold.
        Typeface typeface = FontUtil.getTypeface();
        tvName.setTypeface(typeface);
        tvTitle.setTypeface(typeface, Typeface.BOLD);
        tvMessage.setTypeface(typeface);
        btnText.setTypeface(typeface);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same fade that BaseActivity.finishWithTransition uses, written out
                // here.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        btnClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.openNotificationListenerSettings(EndCallFailureDialogActivity.this);
                // The tip is started 300 ms later, after the settings screen has been launched.
                // The finish call below does not remove the posted Runnable, so it still runs
                // after this dialog closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PermisionTipActivity.start(EndCallFailureDialogActivity.this, getString(R.string.enable_notifications_access_to_answer_calls));
                    }
                },300);
                // The dialog finishes at once rather than waiting for the delayed tip.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
