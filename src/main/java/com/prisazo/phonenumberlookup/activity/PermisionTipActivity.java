/*
 * Shows a small tip screen whose title comes from the "title" extra. start() is the only shown way
 * to build that extra. initData closes the screen at once when the title is missing, and a tap on
 * either the close icon or the outer view closes it with a fade.
 */
package com.prisazo.phonenumberlookup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.FontUtil;

public class PermisionTipActivity extends BaseActivity {

    private View permissionView;
    private ImageView closeButton;
    private TextView titleText, tipText;
    private ImageView imageView;

    @Override
    protected void initView() {
        // Makes the status bar transparent before the window gets its layout.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        // Android requires requestWindowFeature before setContentView; calling it afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_tipshow);

        permissionView = findViewById(R.id.lb_permision_view);
        closeButton = (ImageView) findViewById(R.id.lb_permision_close);
        titleText = (TextView) findViewById(R.id.lb_permision_text);
        tipText = (TextView) findViewById(R.id.tv_perimison_tip);
        imageView = (ImageView) findViewById(R.id.imageView);

        Typeface typeface = FontUtil.getTypeface();
        titleText.setTypeface(typeface);
        tipText.setTypeface(typeface);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Tapping the outer view closes the screen exactly as the close icon does.
        permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        // A missing title finishes the activity, so the tip never appears with an empty heading.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleText.setText(title);
        } else {
            finish();
        }
    }


    /**
     * Puts the title into the "title" extra that initData requires.
     */
    public static void start(Context context, String title) {
        Intent i = new Intent(context, PermisionTipActivity.class);
        i.putExtra("title", title);
        context.startActivity(i);
    }
}
