/*
 * Shows a number passed in as a call log entry, loads how often it has been reported in each
 * category, and lets the user file a new report. Opening the screen draws it as a full-width
 * overlay and starts the count lookup. A category button opens a confirm dialog. Confirming it
 * sends the report through NumberReporter, records it with ReportManager, optionally blocks the
 * number, and returns result code 963 with the chosen category label. The number field, set once
 * in initData, gates every report action.
 */
package com.prisazo.phonenumberlookup.activity.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.blockaction.BlockActions;
import com.prisazo.phonenumberlookup.blockaction.BlockResultCallback;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.ReportedContent;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.task.NumberReporter;
import com.prisazo.phonenumberlookup.task.ReportManager;
import com.prisazo.phonenumberlookup.task.SpamCallback;
import com.prisazo.phonenumberlookup.task.SpamLookup;
import com.umeng.analytics.MobclickAgent;

public class ReportNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from callLog in initData; a null or empty value makes every report button show an
     * invalid-number toast instead of the dialog.
     */
    private String number;

    private TextView numberText;
    private TextView scamText;
    private TextView telemarketingText;
    private TextView spamText;
    private TextView telemarketingCountText;
    private TextView spamCountText;
    private TextView scamCountText;
    private RelativeLayout closeLayout;

    /**
     * The call log entry from the "NumberDetails" extra; it is passed to NumberReporter with each
     * report.
     */
    private CallLogBean callLog;

    @Override
    protected void initView() {
        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.transparent));
        setContentView(R.layout.activity_report_number);
        // Logs one analytics event each time the screen is created.
        MobclickAgent.onEvent(this,"report_activity");
        initTagViews();
        noop();
        // Stretches the window to the full display width (percent 1.0, so 1080 stays 1080), fully
        // opaque and with no dimming behind; on an exception the window keeps its default
        // attributes.
        try{
            Display d = getWindowManager().getDefaultDisplay();
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
            int width = d.getWidth();
            double percent = 1.0;
            int newWidth = (int) (width * percent);

            p.width = newWidth;
            p.alpha = 1.0f;
            p.dimAmount = 0.0f;
            getWindow().setAttributes(p);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null){
            // The count lookup runs only when the entry carries a non-empty number.
            callLog = intent.getParcelableExtra("NumberDetails");
            number = callLog.getNumber();
            numberText.setText(number);
            if (number != null && !"".equals(number)){
                queryReportCounts(number);
            }
        }
    }

    private void queryReportCounts(String number) {
        // The three counts arrive as strings: who_spam feeds the spam count, who_block the scam
        // count and who_call the telemarketing count. Any non-zero count makes all three count
        // views visible, but only its own text is set. For example, with "3", "0", "0", spam shows
        // "3 reports" and the other two show whatever text they already had.
        SpamLookup.lookupSpam(number, new SpamCallback() {
          @Override
          public void onSpamCounts(String who_spam, String who_block, String who_call) {
            if (who_spam != null && !"".equals(who_spam)){
                int spamCounts = Integer.parseInt(who_spam);
                if (spamCounts != 0){

                    spamCountText.setText(who_spam + " " + getResources().getString(R.string.reports));
                    spamCountText.setVisibility(View.VISIBLE);
                    scamCountText.setVisibility(View.VISIBLE);
                    telemarketingCountText.setVisibility(View.VISIBLE);
                }
            }
            if (who_block != null && !"".equals(who_block)){
                int scamCounts = Integer.parseInt(who_block);
                if (scamCounts != 0){
                    scamCountText.setText(who_block + " "+getResources().getString(R.string.reports));
                    scamCountText.setVisibility(View.VISIBLE);
                    spamCountText.setVisibility(View.VISIBLE);
                    telemarketingCountText.setVisibility(View.VISIBLE);
                }
            }
            if (who_call != null && !"".equals(who_call)){
                int telemarketingCounts = Integer.parseInt(who_call);
                if (telemarketingCounts != 0){
                    telemarketingCountText.setText(who_call + " " + getResources().getString(R.string.reports));
                    telemarketingCountText.setVisibility(View.VISIBLE);
                    spamCountText.setVisibility(View.VISIBLE);
                    scamCountText.setVisibility(View.VISIBLE);
                }
            }
          }
        });
    }

    private void noop() {
    }

    /**
     * All close and category views share this activity's onClick, which tells them apart by view
     * id.
     */
    private void initTagViews(){
        LinearLayout tagLayout = (LinearLayout)findViewById(R.id.ll_tag);
        closeLayout = (RelativeLayout)findViewById(R.id.rl_close);
        ImageView closeButton = (ImageView)findViewById(R.id.lb_tag_close);
        FrameLayout scamButton = (FrameLayout)findViewById(R.id.btn_scam);
        FrameLayout telemarketingButton = (FrameLayout)findViewById(R.id.btn_telemarketing);
        FrameLayout spamButton = (FrameLayout)findViewById(R.id.btn_spam);

        closeLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        scamButton.setOnClickListener(this);
        telemarketingButton.setOnClickListener(this);
        spamButton.setOnClickListener(this);

        numberText = (TextView)findViewById(R.id.tv_tag_number);
        TextView title = (TextView)findViewById(R.id.tv_tag_title);
        scamText = (TextView)findViewById(R.id.tv_tag_scam);
        telemarketingText = (TextView)findViewById(R.id.tv_tag_telemarketing);
        spamText = (TextView)findViewById(R.id.tv_tag_spam);
        telemarketingCountText = (TextView)findViewById(R.id.tv_tag_telemarketing_counts);
        spamCountText = (TextView)findViewById(R.id.tv_tag_spam_counts);
        scamCountText = (TextView)findViewById(R.id.tv_tag_scam_counts);

        Typeface typeface = FontUtil.getTypeface();
        numberText.setTypeface(typeface);
        title.setTypeface(typeface);
        scamText.setTypeface(typeface);
        telemarketingText.setTypeface(typeface);
        spamText.setTypeface(typeface);
        scamCountText.setTypeface(typeface);
        spamCountText.setTypeface(typeface);
        telemarketingCountText.setTypeface(typeface);
    }

    private void blockNumber(String number, final Context context){
        try{
            // A null or empty number blocks nothing.
            if (number != null && !"".equals(number)){
                BlockCall blockCall = new BlockCall();
                blockCall.setNumber(number);
                blockCall.setName("");
                // The raw number is kept as well as the formatted form from CallSilencer.
                blockCall.setFormatnumber(CallSilencer.formatPhoneNumber(number));
                blockCall.setTime(System.currentTimeMillis());
                // Same type value as the white-list entries.
                blockCall.setType(10001);
                BlockActions.insertBlockCall(blockCall,new BlockResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // The context passed in is the application instance, so the toast and
                        // broadcast don't depend on this activity, which finishes right after the
                        // call. Both follow only a successful insert.
                        if (!isSuccess) {
                            return;
                        }
                        Toast.makeText(context, R.string.block_success_text, Toast.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Both close views finish with a fade; each category button logs its own analytics event
        // and then passes a key ("is_spam", "is_scam" or "is_telemarketing"), its on-screen label
        // and a fixed English label to the dialog.
        switch (v.getId()){
            case R.id.rl_close:
            case R.id.lb_tag_close:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.btn_spam:
                MobclickAgent.onEvent(getApplicationContext(),"report_spam_click");
                if (number != null && !"".equals(number)){
                    showReportDialog(ReportNumberActivity.this,number, "is_spam",spamText.getText().toString(),"Spam");
                }else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_scam:
                MobclickAgent.onEvent(getApplicationContext(),"report_scam_click");
                if (number != null && !"".equals(number)){
                    showReportDialog(ReportNumberActivity.this,number,"is_scam",scamText.getText().toString(),"Scam");
                }else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_telemarketing:
                MobclickAgent.onEvent(getApplicationContext(),"report_telemarketing_click");
                if (number != null && !"".equals(number)){
                    showReportDialog(ReportNumberActivity.this,number,"is_telemarketing",telemarketingText.getText().toString(),"Telemarketing");
                }else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog from a custom layout and shows it at once; the close icon dismisses it
     * without reporting, and confirm runs the whole report sequence.
     */
    private void showReportDialog(Activity activity ,final String number, final String type, final String typeName, final String typeLabel){
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_report,null);
        final TextView reportTitle = dialogView.findViewById(R.id.tv_report_title);
        ImageView reportClose = dialogView.findViewById(R.id.lb_report_close);
        final TextView reportType = dialogView.findViewById(R.id.tv_report_type);
        final AppCompatCheckBox cbBlock = dialogView.findViewById(R.id.cb_block);
        TextView tvBlock = dialogView.findViewById(R.id.tv_report_block);
        CardView confirmBtn = dialogView.findViewById(R.id.btn_confirm);
        TextView confirmText = dialogView.findViewById(R.id.tv_btn);

        Typeface typeface = FontUtil.getTypeface();
        reportTitle.setTypeface(typeface);
        reportType.setTypeface(typeface);
        tvBlock.setTypeface(typeface);
        confirmText.setTypeface(typeface);

        // The dialog repeats the category text from the button that opened it.
        reportType.setText(typeName);
        // show() returns the dialog it displays, so the listeners below hold the instance that is
        // on screen.
        final AlertDialog reportDialog = new AlertDialog.Builder(activity).setView(dialogView).show();
        reportClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportDialog != null) {
                    reportDialog.dismiss();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The steps run in this order: the remote report, the local record, the
                    // optional block, the dismiss, the result and the finish; an exception at any
                    // step skips the rest and leaves the screen open.
                    submitReport(number,type,typeLabel);
                    ReportedContent reportedContent = new ReportedContent();
                    reportedContent.setNumber(number);
                    reportedContent.setType(type);
                    reportedContent.setTime(System.currentTimeMillis());
                    ReportManager.reportContent(reportedContent);
                    if (cbBlock.isChecked()){
                        // Blocking runs only when the dialog's checkbox is ticked.
                        blockNumber(number,AmericaApplication.getInstance());
                    }
                    if (reportDialog != null){
                        // Dismissed before finish so the dialog window is not left attached to a
                        // finished activity.
                        reportDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("typelabel",typeLabel);
                    // Result code 963 with "typelabel" set to "Spam", "Scam" or "Telemarketing"
                    // tells the caller which category was reported.
                    setResult(963,intent);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitReport(String number, String type,String typeLabel){
        // Passes the stored call log entry along with the number and the category.
        NumberReporter.reportCallNumber(callLog,number,type,typeLabel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Returns true so the default back handling does not run a second close; other keys go
            // to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
