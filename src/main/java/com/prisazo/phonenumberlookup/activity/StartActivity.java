/*
 * Start screen that sends the user on to MainActivity. On launch, initData syncs server time and
 * initialises country info, then reads the stored version code. A non-zero value opens
 * MainActivity after 2000 ms. Zero instead shows the privacy text and the start button. The button
 * goes straight on if every permission is held, and otherwise goes through a permission dialog
 * whose callback repeats the same steps. Both paths store the version code and log
 * "firstIntoHomeCount".
 */
package com.prisazo.phonenumberlookup.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.boom.BoomManager;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.servertime.ServerTimeSync;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class StartActivity extends BaseActivity {

    private FrameLayout startButton;
    private TextView startButtonText;
    private TextView privacyText;
    private TextView startTitle;

    @Override
    protected void initView() {
        // Both the no-title feature and the fullscreen flag are set before setContentView, as
        // Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start);

        startButton = (FrameLayout) this.findViewById(R.id.start_button);
        startButtonText = (TextView) this.findViewById(R.id.start_button_text);
        privacyText = (TextView) this.findViewById(R.id.start_privacy);
        startTitle = (TextView) this.findViewById(R.id.start_title);

        Typeface typeface = FontUtil.getTypeface();

        startButtonText.setTypeface(typeface);
        privacyText.setTypeface(typeface);
        startTitle.setTypeface(typeface, Typeface.BOLD);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches repeat the same steps: open MainActivity with a fade, save the
                // version code, log the "firstIntoHomeCount" event, then finish so Back does not
                // return here.
                if (PermissionHelper.hasAllPermissions(StartActivity.this)) {
                    startActivity(new Intent(StartActivity.this,
                            MainActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Records the version code that initData reads back through getOldVersionCode
                    // to choose between the delayed path and the button.
                    PrefStore.saveOldVersionCode();

                    MobclickAgent.onEvent(StartActivity.this, "firstIntoHomeCount");
                    finish();
                } else {
                    // The Action passed to the dialog repeats the direct path; when the dialog
                    // invokes it is decided in AppDialogs.
                    AppDialogs.showPermissionDialog(StartActivity.this, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            startActivity(new Intent(StartActivity.this, MainActivity.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            PrefStore.saveOldVersionCode();
                            MobclickAgent.onEvent(StartActivity.this, "firstIntoHomeCount");
                            finish();
                        }
                    });
                }
            }
        });

        // The notification listener is rebound only on Lollipop or later, and only when
        // PermissionHelper reports it enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionHelper.isNotificationListenerEnabled()) {
            AppUtils.rebindNotificationListener(this);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        ServerTimeSync.syncServerTime(StartActivity.this);
        CountryInfo.init();
        int oldVersion = PrefStore.getOldVersionCode();
        // A stored code of 0 means none has been saved, so the first-run branch with the privacy
        // text and start button runs.
        if (oldVersion != 0) {
            // The Handler is created in initData and posts to that thread's looper; the activity
            // opens after 2000 ms unless it is already finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A splash screen the user has left opens nothing.
                    if (isFinishing()) {
                        return;
                    }
                    startActivity(new Intent(StartActivity.this,
                            MainActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }, 2000);
        } else {
            // BoomManager.init runs only on the first-run branch.
            BoomManager.init(this);
            privacyText.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            // LinkMovementMethod makes the links in the privacy text respond to taps.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
