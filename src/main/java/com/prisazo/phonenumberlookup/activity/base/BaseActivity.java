/*
 * Sets the start-up order that every screen here shares. onCreate applies the saved language,
 * calls the subclass's initView, sets a right-to-left window direction when AppUtils reports one
 * (API 17 and up), then runs initListeners and initData. Resume and pause are reported to the
 * MobclickAgent analytics SDK, and finishWithTransition closes a screen with a fade.
 */
package com.prisazo.phonenumberlookup.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.umeng.analytics.MobclickAgent;

/**
 * Base class for activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays false below API 17, since only the version check in onCreate sets it.
     */
    protected boolean isRtl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = PrefStore.getSwitchL(this.getApplicationContext());
        applyLanguage(language);
        initView();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Set after initView, so subclasses can read it in initListeners and initData but not
            // in initView.
            this.isRtl = AppUtils.isRtl(this);
            if(isRtl) getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void applyLanguage(String language){
        AppUtils.applyLanguage(this, language);
    }

    protected void initData(){}

    protected void initListeners(){}

    protected void finishWithTransition(){
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected abstract void initView();
}
