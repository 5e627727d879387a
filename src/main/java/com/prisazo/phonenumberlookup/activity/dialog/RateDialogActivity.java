/*
 * Shows the rating prompt as a dialog-style activity with five star images, a later button, a
 * submit button and an image that keeps sliding as a hint. Tapping any star or submit opens this
 * app's market page through AppUtils.openMarket and closes the dialog with a fade; later only
 * closes it. Building the view also counts an analytics event and stores the shown flag through
 * PrefStore. initData then starts the endless hint animation, mirrored when isRtl is set.
 */
package com.prisazo.phonenumberlookup.activity.dialog;

import android.animation.ValueAnimator;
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
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.view.animation.AnimatorBuilder;
import com.prisazo.phonenumberlookup.view.animation.ViewAnimator;
import com.umeng.analytics.MobclickAgent;

/**
 * Rate dialog
 */
public class RateDialogActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvMessage;
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    private TextView tvLater;
    private TextView tvSubmit;
    /**
     * This image is moved by the looping hint animation started in initData.
     */
    private ImageView ivMove;

    @Override
    protected void initView() {
        // The feature is requested before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        setContentView(R.layout.dialog_rate);
        tvTitle = (TextView) findViewById(R.id.dialog_rate_title);
        tvMessage = (TextView) findViewById(R.id.dialog_rate_massage);
        ivStar1 = (ImageView) findViewById(R.id.dialog_rate_image1);
        ivStar2 = (ImageView) findViewById(R.id.dialog_rate_image2);
        ivStar3 = (ImageView) findViewById(R.id.dialog_rate_image3);
        ivStar4 = (ImageView) findViewById(R.id.dialog_rate_image4);
        ivStar5 = (ImageView) findViewById(R.id.dialog_rate_image5);
        tvLater = (TextView) findViewById(R.id.dialog_rate_later);
        tvSubmit = (TextView) findViewById(R.id.dialog_rate_submit);
        ivMove = (ImageView) findViewById(R.id.dialog_rate_move);

        Typeface typeface = FontUtil.getTypeface();
        tvTitle.setTypeface(typeface);
        tvMessage.setTypeface(typeface);
        tvSubmit.setTypeface(typeface);
        tvLater.setTypeface(typeface);

        // One listener serves all five stars. The switch on the view id decides how many stars to
        // gray out before running the same market-and-close steps.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    // Example: tapping star 3 switches stars 1 to 3 to rate_click_gray, opens the
                    // market page for getPackageName() and finishes. Every star ends in the same
                    // market call, so the chosen count is only displayed, not passed on.
                    case R.id.dialog_rate_image1:
                        ivStar1.setImageResource(R.drawable.rate_click_gray);
                        AppUtils.openMarket(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
                        RateDialogActivity.this.finish();
                        RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case R.id.dialog_rate_image2:
                        ivStar1.setImageResource(R.drawable.rate_click_gray);
                        ivStar2.setImageResource(R.drawable.rate_click_gray);
                        AppUtils.openMarket(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
                        RateDialogActivity.this.finish();
                        RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case R.id.dialog_rate_image3:
                        ivStar1.setImageResource(R.drawable.rate_click_gray);
                        ivStar2.setImageResource(R.drawable.rate_click_gray);
                        ivStar3.setImageResource(R.drawable.rate_click_gray);
                        AppUtils.openMarket(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
                        RateDialogActivity.this.finish();
                        RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case R.id.dialog_rate_image4:
                        ivStar1.setImageResource(R.drawable.rate_click_gray);
                        ivStar2.setImageResource(R.drawable.rate_click_gray);
                        ivStar3.setImageResource(R.drawable.rate_click_gray);
                        ivStar4.setImageResource(R.drawable.rate_click_gray);
                        AppUtils.openMarket(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
                        RateDialogActivity.this.finish();
                        RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case R.id.dialog_rate_image5:
                        ivStar1.setImageResource(R.drawable.rate_click_gray);
                        ivStar2.setImageResource(R.drawable.rate_click_gray);
                        ivStar3.setImageResource(R.drawable.rate_click_gray);
                        ivStar4.setImageResource(R.drawable.rate_click_gray);
                        ivStar5.setImageResource(R.drawable.rate_click_gray);
                        AppUtils.openMarket(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
                        RateDialogActivity.this.finish();
                        RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                }
            }
        };

        ivStar1.setOnClickListener(onClickListener);
        ivStar2.setOnClickListener(onClickListener);
        ivStar3.setOnClickListener(onClickListener);
        ivStar4.setOnClickListener(onClickListener);
        ivStar5.setOnClickListener(onClickListener);

        // Later closes without opening the market; the shown flag saved below stays set either
        // way.
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateDialogActivity.this.finish();
                RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Submit opens the market the same way a star tap does, but without graying any star.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openMarket(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
                RateDialogActivity.this.finish();
                RateDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Both calls run in initView, so each creation of this activity, including one rebuilt
        // after a configuration change, counts another show and writes the flag again.
        MobclickAgent.onEvent(this, "rateDialogShowCount");
        PrefStore.setShowRateDialog(this, true);


    }

    @Override
    protected void initData() {
        // BaseActivity.onCreate has already set isRtl before initData runs, so the branch below
        // sees the final direction.
        super.initData();
        // Horizontal movement is mirrored for right-to-left layouts
        if(isRtl){
            // Starting at x = -10 dp, the image moves 40 dp right to x = 30 dp while rising 29 dp.
            // Each pass lasts 1000 ms, speeds up as it goes and repeats without end; the onStop
            // listener does nothing.
            ViewAnimator.animate(new View[] { ivMove }).dp().translationX(-10.0F, 30.0F).dp().translationY(0.0F, -29.0F).accelerate().duration(1000L).repeatCount(ValueAnimator.INFINITE).onStop(new AnimatorBuilder.AnimatorListener() {
                @Override
                public void onStop() {

                }
            }).start();
        }else{
            // The same motion flipped on x: from 10 dp to -30 dp, so it travels 40 dp leftward
            // while y goes from 0 to -29 dp.
            ViewAnimator.animate(new View[] { ivMove }).dp().translationX(10.0F, -30.0F).dp().translationY(0.0F, -29.0F).accelerate().duration(1000L).repeatCount(ValueAnimator.INFINITE).onStop(new AnimatorBuilder.AnimatorListener() {
                @Override
                public void onStop() {

                }
            }).start();
        }
    }
}
