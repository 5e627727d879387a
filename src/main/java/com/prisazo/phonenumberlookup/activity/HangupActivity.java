/*
 * Full-screen screen shown after a call ends, built around one CallLogBean from the intent.
 * initData reads "hanguptype": three single-call types use the "Hangup" extra,
 * "unAnswerHangupList" uses the first entry of "HangupList", and any other value finishes at once.
 * bindCallLog fills the name, number, location, report count and block state. It then loads the
 * photo and the contact name asynchronously. The name lookup sets isContact, which later decides
 * whether SMS opens messaging or the report screen and whether a name may be suggested. The block
 * button toggles through BlockActions, while onActivityResult reflects a finished report. The
 * activity finishes whenever it stops, and onDestroy may offer a rating dialog.
 */
package com.prisazo.phonenumberlookup.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.activity.report.ReportNumberActivity;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.blockaction.BlockActions;
import com.prisazo.phonenumberlookup.blockaction.BlockResultCallback;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.contact.BitmapCallback;
import com.prisazo.phonenumberlookup.contact.ContactNameLoader;
import com.prisazo.phonenumberlookup.contact.NameCallback;
import com.prisazo.phonenumberlookup.contact.PhotoLoader;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallLauncher;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.TimeUtils;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.task.CallLogNameUpdater;
import com.prisazo.phonenumberlookup.task.ReportManager;
import com.prisazo.phonenumberlookup.task.ResultCallback;
import com.prisazo.phonenumberlookup.view.RoundImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 挂断后全屏组件
 */

public class HangupActivity extends BaseActivity {

    private View hangupView;
    private TextView appNameView;
    private RoundImageView avatarImage;
    private TextView nameView;
    private TextView numberView;
    private TextView timeView;
    private TextView identifiedView;
    private TextView locationView;
    private ImageView callButton;
    private ImageView smsButton;
    private ImageView blockButton;
    private ImageView closeButton;
    /**
     * Only "unAnswerHangup" makes timeView visible in bindCallLog.
     */
    private String hangupType;
    /**
     * Shared by every click handler and by the loader callbacks. It stays null until initData sets
     * it, and the handlers guard against that.
     */
    private CallLogBean callLog;
    /**
     * Green by default and red once the number has both a type label and a report count. It is
     * also the placeholder passed to ImageLoader, so a remote avatar loads over the current
     * colour.
     */
    private int avatarPlaceholderRes = R.drawable.pdt_photo_green_56dp;
    /**
     * Mirrors the block button icon. It is set in bindCallLog, in the toggleBlock callbacks and in
     * onActivityResult, and it decides which branch toggleBlock takes.
     */
    private boolean isBlocked = false;

    @Override
    protected void initView(){

        // Transparent status bar so the full-screen layout shows behind it.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.transparent));

        // requestWindowFeature must come before setContentView; Android throws if it is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hangup);

        hangupView = findViewById(R.id.hangup_view);
        appNameView = (TextView) findViewById(R.id.hangup_app_name);
        avatarImage = (RoundImageView) findViewById(R.id.hangup_image);
        nameView = (TextView) findViewById(R.id.hangup_name);
        numberView = (TextView) findViewById(R.id.hangup_number);
        timeView = (TextView) findViewById(R.id.hangup_type);
        identifiedView = (TextView) findViewById(R.id.hangup_identified);
        locationView = (TextView) findViewById(R.id.hangup_location);
        callButton = (ImageView) findViewById(R.id.hangup_call_image);
        smsButton = (ImageView) findViewById(R.id.hangup_sms_image);
        blockButton = (ImageView) findViewById(R.id.hangup_block_image);
        closeButton = (ImageView) findViewById(R.id.hangup_close);

        Typeface typeface = FontUtil.getTypeface();
        timeView.setTypeface(typeface);
        nameView.setTypeface(typeface);
        identifiedView.setTypeface(typeface);
        appNameView.setTypeface(typeface);
        numberView.setTypeface(typeface);
        locationView.setTypeface(typeface);


        // Tapping anywhere on the background closes the screen, with the same fade as the close
        // button.
        hangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // A name suggestion is offered only for a shown non-contact that has not had a name
        // suggested yet. isContact is set by the contact lookup in bindCallLog.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(callLog != null && !callLog.isContact() && !callLog.isReportName()){
                    showSuggestNameDialog();
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a number there is nothing to dial.
                if(callLog == null || callLog.getNumber() == null){
                    return;
                }

                CallLauncher.callNumber(HangupActivity.this,callLog.getName(),callLog.getNumber());
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(callLog == null){
                    return;
                }

                // Contacts get a messaging screen, while unknown numbers get the report flow.
                // isContact is false until the contact-name callback in bindCallLog sets it.
                if (callLog.isContact()) {//确定有联系人信息情况下
                    try {
                        if(callLog == null || callLog.getNumber() == null){
                            return;
                        }
                        // Special numbers cannot be messaged, so a toast is shown instead.
                        if(CallDisplayHelper.isSpecialNumber(callLog.getNumber())){
                            Toast.makeText(HangupActivity.this,getResources().getString(R.string.unknow_call),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.setData(Uri.parse("smsto:" + callLog.getNumber()));
                        // Messaging opens as a new task, and any existing task of the target is
                        // cleared first.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {//不知彼人，可举报
                    try {
                        // Empty or invalid numbers cannot be reported.
                        if(callLog.getNumber() == null || "".equals(callLog.getNumber()) || CallSilencer.isInvalidNumber(callLog.getNumber())){
                            Toast.makeText(HangupActivity.this,getResources().getString(R.string.unknow_call),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // checkReported answers through a callback. Only when it allows a report
                        // does ReportNumberActivity start with request code 369, which
                        // onActivityResult matches; otherwise the "already reported" toast is
                        // shown.
                        ReportManager.checkReported(callLog.getNumber(),new ResultCallback() {
                            @Override
                            public void onResult(boolean canReport) {
                                if (canReport) {
                                    Intent intent = new Intent(HangupActivity.this, ReportNumberActivity.class);
                                    intent.putExtra("NumberDetails", callLog);
                                    startActivityForResult(intent, 369);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }else{
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.reported), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callLog == null || callLog.getNumber() == null){
                    return;
                }
                // Special numbers are not offered for blocking.
                if(CallDisplayHelper.isSpecialNumber(callLog.getNumber())){
                    Toast.makeText(HangupActivity.this,getResources().getString(R.string.unknow_call),Toast.LENGTH_SHORT).show();
                    return;
                }
                toggleBlock(HangupActivity.this.callLog);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        // Both extras are read before any binding; callLog may be null here, and each branch
        // checks for that.
        hangupType = getIntent().getStringExtra("hanguptype");
        callLog = getIntent().getParcelableExtra("Hangup");

        if(Logger.enabled)
            Logger.log("dbg", "hangupType: " + hangupType);

        // A missing or unknown type closes the screen without showing anything.
        if (hangupType != null) {
                if ("unAnswerHangup".equals(hangupType)){//未接
                    if (callLog != null) {
                        bindCallLog(callLog);
                    }
                }else if ("outHangup".equals(hangupType)){//拨出
                    if (callLog != null) {
                    bindCallLog(callLog);
                    }


                }else if ("initiativeHangup".equals(hangupType)){//主动拨出后挂断
                    if (callLog != null) {
                        bindCallLog(callLog);
                    }
                }else if ("unAnswerHangupList".equals(hangupType)){//未接多条
                    // For several missed calls only the first entry is shown, and it replaces
                    // callLog, so every button acts on that entry.
                    ArrayList<CallLogBean> list = getIntent().getParcelableArrayListExtra("HangupList");
                    if (null != list && list.size() > 0) {
                        // 取list存的第一个福祉为展示
                        callLog = list.get(0);
                        if (callLog != null) {
                            bindCallLog(callLog);
                        }
                    }
                }else {
                    finish();
                }
            } else {
                finish();
            }


    }

    /**
     * The parameter shadows the callLog field. Every call in initData passes the field itself, so
     * setContact in the loader callbacks changes the same object the click handlers read.
     */
    private void bindCallLog(CallLogBean callLog){
        String name = callLog.getName();
        String search_name = callLog.getSearch_name();
        String number = callLog.getNumber();
        String formatNumber = callLog.getFormat_tel_number();

        // Name priority is search_name, then name, then the number. For example, with search_name
        // empty and name "Alice", nameView shows Alice and numberView shows the formatted number.
        // With no name at all, the number moves into nameView and numberView is hidden.
        if(search_name == null || "".equals(search_name)){

            if (name != null && !"".equals(name)) {

                nameView.setText(name);
                if (formatNumber != null && !"".equals(formatNumber)) {
                    numberView.setText(formatNumber);
                    numberView.setVisibility(View.VISIBLE);
                } else {// 没有分析，使用原号码
                    if (number != null && !"".equals(number)) {
                        numberView.setText(number);
                        numberView.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                if (formatNumber != null && !"".equals(formatNumber)) {
                    nameView.setText(formatNumber);
                    numberView.setVisibility(View.GONE);
                } else {// 没有分析，使用原号码
                    if (number != null && !"".equals(number)) {
                        nameView.setText(number);
                        numberView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A looked-up name also shows identifiedView, but the report-count step below can hide
            // it again.
            nameView.setText(search_name);
            identifiedView.setVisibility(View.VISIBLE);

            if (formatNumber != null && !"".equals(formatNumber)) {
                numberView.setText(formatNumber);
                numberView.setVisibility(View.VISIBLE);
            } else {// 没有分析，使用原号码
                if (number != null && !"".equals(number)) {
                    numberView.setText(number);
                    numberView.setVisibility(View.VISIBLE);
                }
            }
        }


        // 初始化时间

        timeView.setText(TimeUtils.formatTime(new Date()));

        // The area is preferred, with the country as a fallback; with neither, the location row is
        // hidden.
        String location = callLog.getBelong_area();
        if (null != location && !"".equals(location)) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(location);
        } else {
            String country = callLog.getCountry();
            if (null != country && !"".equals(country)) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(country);
            } else {
                locationView.setVisibility(View.GONE);
            }
        }

        // The initial block state comes from the block database, not from the intent.
        if(BlockCallDao.getInstance().isBlockedNumber(number)){
            blockButton.setImageResource(R.drawable.pdt_bloked_blue_24dp);
            isBlocked = true;
        }else{
            blockButton.setImageResource(R.drawable.pdt_block_blue_30dp);
            isBlocked = false;
        }

        String operator = callLog.getOperator();
        if (null != operator && !"".equals(operator)) {
        }

        if ("unAnswerHangup".equals(hangupType)) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        String typeLabel = callLog.getType_label();
        String reportCount =  callLog.getReport_count();

        if(Logger.enabled){
            Logger.log("dbg","typeLabel: " + typeLabel);
            Logger.log("dbg","reportCount: " + reportCount);
        }
        // Both a label and a count must be non-empty to mark the number as reported. With count
        // "12" the text reads "12" in orange followed by the people_reported string. Otherwise
        // identifiedView is hidden, even if search_name made it visible above.
        if(typeLabel != null && !"".equals(typeLabel) && reportCount != null && !"".equals(reportCount)){
            avatarPlaceholderRes = R.drawable.pdt_photo_red_56dp;
            avatarImage.setImageResource(avatarPlaceholderRes);
            String text = "<font color='#FF6c29'>"+reportCount+"</font> " + AmericaApplication.getInstance().getString(R.string.people_reported);
            identifiedView.setText(Html.fromHtml(text));
            identifiedView.setVisibility(View.VISIBLE);
        }else{
            avatarPlaceholderRes = R.drawable.pdt_photo_green_56dp;
            avatarImage.setImageResource(avatarPlaceholderRes);
            identifiedView.setVisibility(View.GONE);
        }

        if(callLog.getNumber() != null){
            // The device photo wins. When there is none, the record's avatar URL is loaded
            // instead, using whichever placeholder colour was chosen above.
            PhotoLoader.loadPhoto(callLog.getNumber(), new BitmapCallback() {  //photo
                @Override
                public void onBitmapLoaded(String s, Bitmap bitmap) {
                    if (bitmap != null) {
                        avatarImage.setImageBitmap(bitmap);
                    } else {
                        if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                            ImageLoader.loadImage(HangupActivity.this, (Object) callLog.getAvatar(), avatarPlaceholderRes, avatarImage);
                        }
                    }
                }
            });

            // A contact name found on the device overrides any looked-up name and hides the
            // reported line. Non-contacts get the report icon on the SMS button and a suggest-name
            // icon, unless a name was already suggested.
            ContactNameLoader.loadName(callLog.getNumber(), new NameCallback() {
                @Override
                public void onNameLoaded(String name) {
                    if (null != name && !"".equals(name)) {
                        nameView.setText(name);
                        callLog.setContact(true);
                        smsButton.setImageResource(R.drawable.pdt_sms_blue_30dp);
                        identifiedView.setVisibility(View.GONE);
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        //显示举报图标
                        if(Logger.enabled)
                            Logger.log("dbg", "陌生人");
                        smsButton.setImageResource(R.drawable.pdt_report_30dp);
                        callLog.setContact(false);

                        if(!callLog.isReportName()){
                            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(HangupActivity.this, R.drawable.pdt_suggestname_grey_14dp), null);
                        }else{
                            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                }
            });
        }else{
            // Without a number neither the device photo nor the contact name can be looked up, so
            // only the remote avatar is tried.
            if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                ImageLoader.loadImage(HangupActivity.this, (Object) callLog.getAvatar(), avatarPlaceholderRes, avatarImage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //处理评论显示
        int count = PrefStore.getIdentificationCount(this);

        if (count >= 1) {
            AppDialogs.showRateDialog(getApplicationContext());
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        if(Logger.enabled)
            Logger.log("dbg", "onStop");

        // The screen finishes whenever it stops being visible, so it never remains in the back
        // stack.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 369 matches the report request started from the SMS button, and 963 is the result this
        // branch reacts to.
        if (requestCode == 369) {
            if (resultCode == 963) {
                try {
                    if (data != null) {
                        String typeLabel = data.getStringExtra("typelabel");
                        if (null != typeLabel && !"".equals(typeLabel)) {
                            // The raw label from the report screen is turned into its display form
                            // before being stored on callLog.
                            typeLabel = CallDisplayHelper.getSpamLabel(getApplicationContext(),typeLabel);
                            callLog.setType_label(typeLabel);

                            // Only the shown text counts the new report, and callLog's stored
                            // count stays as it was. For example, a stored "4" shows 5.
                            String reportCount = (AppUtils.parseCount(callLog.getReport_count())  + 1) + "";
                            String text = "<font color='#FF6c29'>"+reportCount+"</font> " + AmericaApplication.getInstance().getString(R.string.people_reported);

                            identifiedView.setText(Html.fromHtml(text));
                            identifiedView.setVisibility(View.VISIBLE);
                            avatarPlaceholderRes = R.drawable.pdt_photo_red_56dp;
                            avatarImage.setImageResource(avatarPlaceholderRes);

                            // Reporting may have blocked the number, so the database is checked
                            // again and the button switches only from unblocked to blocked.
                            if(!isBlocked && BlockCallDao.getInstance().isBlockedNumber(callLog.getNumber())){
                                blockButton.setImageResource(R.drawable.pdt_bloked_blue_24dp);
                                isBlocked = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void toggleBlock(final CallLogBean callLog){

        // Both branches broadcast blockDataUpdateAction so other screens reload block data. The
        // button and flag change inside the callbacks.
        if(isBlocked){//解除黑名单
            BlockActions.removeBlockCall(callLog.getNumber(), new BlockResultCallback() {
                @Override
                public void onResult(boolean deleteResult) {
                    blockButton.setImageResource(R.drawable.pdt_block_blue_30dp);
                    isBlocked = false;
                    Toast.makeText(HangupActivity.this, R.string.Number_has_been_removed_from_your_blocklist, Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(HangupActivity.this).sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                }
            });
        }else{//加黑名单
            // The new record carries the number, name, formatted number and the current time in
            // milliseconds.
            BlockCall blockCall = new BlockCall();
            blockCall.setNumber(callLog.getNumber());
            blockCall.setName(callLog.getName());
            blockCall.setFormatnumber(callLog.getFormat_tel_number());
            blockCall.setTime(System.currentTimeMillis());
            blockCall.setType(10001);

            // The callback's boolean is not checked; the button, flag and toast switch to blocked
            // whatever it reports, and the same holds for removal above.
            BlockActions.insertBlockCall(blockCall, new BlockResultCallback() {
                @Override
                public void onResult(boolean insertResult) {
                    blockButton.setImageResource(R.drawable.pdt_bloked_blue_24dp);
                    isBlocked = true;
                    Toast.makeText(HangupActivity.this, R.string.block_success_text, Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(HangupActivity.this).sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                }
            });
        }
    }

    private void showSuggestNameDialog(){

        // Inflated with no parent, since the dialog supplies its own container.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_suggest_name, null);

        TextView suggestTitle = (TextView) dialogView.findViewById(R.id.tv_suggest_title);
        ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.lb_close);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.edit_name);
        final RadioButton personRadio = (RadioButton) dialogView.findViewById(R.id.radio_person);
        final RadioButton businessRadio = (RadioButton) dialogView.findViewById(R.id.radio_business);
        final CardView submitButton = (CardView) dialogView.findViewById(R.id.btn_submit);

        Typeface typeface = FontUtil.getTypeface();

        suggestTitle.setTypeface(typeface);
        nameInput.setTypeface(typeface);
        personRadio.setTypeface(typeface);
        businessRadio.setTypeface(typeface);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);

        // show() both creates and displays the dialog; the handlers below keep this reference to
        // dismiss it.
        final AlertDialog dialog = builder.show();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(dialog != null)
                    dialog.dismiss();
            }
        });

        // These two listeners keep the radio buttons mutually exclusive, because checking one
        // unchecks the other.
        businessRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    personRadio.setChecked(false);
                }
            }
        });

        personRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    businessRadio.setChecked(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    String input = nameInput.getText().toString();

                    // Empty input shows the name_empty toast, and input over 100 characters shows
                    // comments_long; the dialog stays open in both cases.
                    if(input == null || "".equals(input)){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(input.length() > 100){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.comments_long), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The category is "name" unless business is checked; with neither checked it
                    // stays "name".
                    String category = "name";
                    if(businessRadio.isChecked()){
                        category = "company";
                    }

                    if(personRadio.isChecked()){
                        category = "name";
                    }

                    nameView.setText(input);
                    nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                    // Setting reportName blocks a second suggestion, because the nameView click
                    // and the contact callback both check it.
                    callLog.setReportName(true);
                    callLog.setSearch_name(input);
                    callLog.setName(input);

                    // The screen and callLog always take the typed name, but the update is sent
                    // only when the normalized form is not empty.
                    String normalizedName = AppUtils.normalizeName(input);
                    if(!"".equals(normalizedName)){
                        CallLogNameUpdater.updateCallLogName(callLog, callLog.getNumber(), input, category);
                    }

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.tnanks_improving), Toast.LENGTH_SHORT).show();

                    if(dialog != null)
                        dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }



            }
        });
    }
}
