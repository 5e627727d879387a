/*
 * Shows the details screen for one phone number, taken as a CallLogBean from the intent extra
 * "NumberDetails", and offers call, message, report, block, save-contact, share and
 * name-suggestion actions on it. initView binds the views and builds the overflow popup. initData
 * then fills in the name, number, area, spam count and block state from the bean, and
 * showCallerInfo picks the icon and the message-or-report button, refining them when the contact
 * name and photo loads call back. Every tap goes through the one onClick switch, keyed on view id.
 * The bean's contact flag, which the name loader can change, decides whether the second button
 * messages or reports and whether the title can be tapped to suggest a name.
 */
package com.prisazo.phonenumberlookup.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.boom.BoomSdk;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.activity.report.ReportNumberActivity;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallLauncher;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.DensityUtil;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.blockaction.BlockActions;
import com.prisazo.phonenumberlookup.blockaction.BlockResultCallback;
import com.prisazo.phonenumberlookup.contact.BitmapCallback;
import com.prisazo.phonenumberlookup.contact.ContactNameLoader;
import com.prisazo.phonenumberlookup.contact.NameCallback;
import com.prisazo.phonenumberlookup.contact.PhotoLoader;
import com.prisazo.phonenumberlookup.task.CallLogNameUpdater;
import com.prisazo.phonenumberlookup.task.ReportManager;
import com.prisazo.phonenumberlookup.task.ResultCallback;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * Uses isRtl and finishWithTransition from BaseActivity. It is the single click listener for both
 * the screen's own views and the popup's three labels, so any new clickable view needs a case in
 * onClick.
 */
public class NumberDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references are bound once in initView, and every handler below assumes they are
     * non-null.
     */
    private FrameLayout     titleLayout;
    private ImageView       titleBackButton;
    private ImageView       titleMoreButton;
    private RoundImageView  iconImage;
    private TextView        nameText;
    private TextView        numberText;
    private TextView        spamText;
    private ImageView       callImage;
    private ImageView       smsImage;
    private ImageView       blockImage;
    private FrameLayout     phoneLayout;
    private ImageView       phoneCallButton;
    private TextView        phoneNumberText;
    private ImageView       phoneMessageButton;
    private LinearLayout    localClickLayout;
    private TextView        localText;
    private LinearLayout    callLogViewAll;
    private TextView        historyText;

    /**
     * Read from the intent in initData and stays null if the extra is missing, which is why most
     * click cases check it first. The name loader, the report result and the suggest-name dialog
     * change it in place, so later taps see those changes.
     */
    private CallLogBean callLogBean;
    /**
     * Built once by initPopupWindow and shown again on each press of the more button.
     */
    private PopupWindow popupWindow;
    /**
     * The Block/Unblock label inside the popup. It is rewritten every time blocked changes, so the
     * popup text follows the flag.
     */
    private TextView    popupBlockText;
    /**
     * True while this screen believes the number is blocked. initData reads it from the DAO, the
     * toggleBlock callbacks flip it, and onActivityResult only ever sets it to true.
     */
    private boolean     blocked         = false;
    /**
     * Placeholder and fallback image for ImageLoader: the red spam icon when the number has
     * reports, the green icon otherwise. It must be set before an avatar load starts so that the
     * fallback matches the spam state.
     */
    private int         defaultIconRes  = R.drawable.ic_normal_green_40dp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_number_details);
        // Records each opening of this screen as a numberDetailsCount analytics event.
        MobclickAgent.onEvent(this, "numberDetailsCount");
        titleLayout = (FrameLayout) findViewById(R.id.details_title_ll);
        titleBackButton = (ImageView) findViewById(R.id.details_title_black);
        titleMoreButton = (ImageView) findViewById(R.id.details_title_more);
        iconImage = (RoundImageView) findViewById(R.id.details_info_icon);
        nameText = (TextView) findViewById(R.id.details_info_name);
        numberText = (TextView) findViewById(R.id.details_info_number);
        spamText = (TextView) findViewById(R.id.details_info_spam);
        callImage = (ImageView) findViewById(R.id.details_call_image);
        smsImage = (ImageView) findViewById(R.id.details_sms_image);
        blockImage = (ImageView) findViewById(R.id.details_block_image);
        phoneLayout = (FrameLayout) findViewById(R.id.details_phone_layout);
        phoneCallButton = (ImageView) findViewById(R.id.details_phone_call);
        phoneNumberText = (TextView) findViewById(R.id.details_phone_number);
        phoneMessageButton = (ImageView) findViewById(R.id.details_phone_message);
        localClickLayout = (LinearLayout) findViewById(R.id.details_phone_local_click);
        localText = (TextView) findViewById(R.id.details_phone_local);
        callLogViewAll = (LinearLayout) findViewById(R.id.details_calllog_view_all);
        historyText = (TextView) findViewById(R.id.details_phone_history);

        // Every text view, and later the popup labels and the dialog fields, use the same typeface
        // from FontUtil.
        Typeface typeface = FontUtil.getTypeface();
        nameText.setTypeface(typeface);
        numberText.setTypeface(typeface);
        historyText.setTypeface(typeface);
        phoneNumberText.setTypeface(typeface);
        localText.setTypeface(typeface);
        spamText.setTypeface(typeface);

        // All of these taps are routed to onClick. The call image, the phone row and the call
        // button share one dialling case there.
        titleBackButton.setOnClickListener(this);
        titleMoreButton.setOnClickListener(this);
        phoneMessageButton.setOnClickListener(this);
        localClickLayout.setOnClickListener(this);
        callLogViewAll.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneCallButton.setOnClickListener(this);
        nameText.setOnClickListener(this);

        callImage.setOnClickListener(this);
        smsImage.setOnClickListener(this);
        blockImage.setOnClickListener(this);

        // A long-press on the number row copies the raw number, not the formatted one, to the
        // clipboard. Numbers that CallDisplayHelper treats as special get the unknown-call toast
        // instead.
        phoneLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (callLogBean.getNumber() != null) {
                        if (!CallDisplayHelper.isSpecialNumber(callLogBean.getNumber())) {
                            ClipboardManager clipboard = (ClipboardManager) NumberDetailsActivity.this
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                clipboard.setText(callLogBean.getNumber());
                                Toast.makeText(
                                        NumberDetailsActivity.this,
                                        NumberDetailsActivity.this.getResources().getString(
                                                R.string.copy_ok), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast
                                    .makeText(
                                            NumberDetailsActivity.this,
                                            NumberDetailsActivity.this.getResources().getString(
                                                    R.string.unknow_call), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Returning true consumes the long-press, so the row's ordinary click, which dials
                // the number, does not fire as well.
                return true;
            }
        });

        // The popup's block label is taken from `blocked` as it stands when the popup is built.
        // initData, onActivityResult and the toggleBlock callbacks rewrite it with the flag.
        initPopupWindow(typeface);
    }

    @Override
    protected void initData() {
        super.initData();

        // In right-to-left layouts the back arrow is turned 180 degrees so that it points the
        // other way.
        if (isRtl) {
            titleBackButton.setRotation(180);
        }

        // Without the extra the method stops here. Every view then keeps its layout default, and
        // the click handlers see a null bean.
        callLogBean = getIntent().getParcelableExtra("NumberDetails");
        if (callLogBean == null) return;

        String name = callLogBean.getName();
        String number = callLogBean.getNumber();
        String formatNumber = callLogBean.getFormat_tel_number();

        // Title precedence is the stored name, then the formatted number, then the raw number. A
        // non-empty search_name set further down overrides all three; for example, an empty name
        // with a formatted number shows the formatted number unless a search name exists.
        if (name != null && !"".equals(name)) {
            nameText.setText(name);
        } else if (formatNumber != null && !"".equals(formatNumber)) {
            nameText.setText(formatNumber);
        } else if (number != null && !"".equals(number)) {
            nameText.setText(number);
        }

        // The location row shows belong_area if it is present, otherwise country, and is hidden
        // when both are empty. A tap on the row acts only on belong_area.
        String belongArea = callLogBean.getBelong_area();
        if (belongArea != null && !"".equals(belongArea)) {
            localText.setText(belongArea);
            localClickLayout.setVisibility(View.VISIBLE);
        } else {
            String country = callLogBean.getCountry();
            if (country != null && !"".equals(country)) {
                localText.setText(country);
                localClickLayout.setVisibility(View.VISIBLE);
            } else {
                localClickLayout.setVisibility(View.GONE);
            }
        }

        int faildErrorLog = callLogBean.getFaild_error_log();
        if (Logger.enabled) {
            Logger.log("qzt", "faildErrorLog: " + faildErrorLog);
        }

        // Both number views prefer the formatted number and fall back to the raw number only when
        // no formatted form exists.
        if (formatNumber != null && !"".equals(formatNumber)) {
            phoneNumberText.setText(formatNumber);
            numberText.setText(formatNumber);
        } else {
            if (!"".equals(number)) {
                phoneNumberText.setText(number);
                numberText.setText(number);
            }
        }

        // The search name is applied last so that it wins over whatever title was chosen above.
        String searchName = callLogBean.getSearch_name();
        if (searchName != null && !"".equals(searchName)) {
            nameText.setText(searchName);
        }

        // `blocked`, the block icon and the popup label must stay in step. toggleBlock decides
        // between insert and remove from this flag, not from the DAO.
        if (BlockCallDao.getInstance().isBlockedNumber(number)) {
            // Block state is read synchronously from BlockCallDao when the screen opens. Setting
            // popupBlockText here depends on initView having already built the popup.
            blockImage.setImageResource(R.drawable.pdt_bloked_blue_24dp);
            popupBlockText.setText(getString(R.string.Unblock));
            blocked = true;
        } else {
            blockImage.setImageResource(R.drawable.pdt_block_blue_30dp);
            popupBlockText.setText(getString(R.string.block));
            blocked = false;
        }

        // Runs after the title has been set, because the contact name callback inside it may
        // replace that title.
        showCallerInfo(callLogBean);

        BoomSdk.init(this);
    }

    /**
     * The spam look needs both type_label and report_count to be non-empty; for example, a label
     * with a report_count of "3" shows "3" followed by the localised people_reported text and the
     * red icon. A contact is then switched back to the green look with an SMS button. A
     * non-contact gets the report button and, unless a name has already been reported, a grey
     * suggest-name marker at the end of the title.
     */
    private void showCallerInfo(final CallLogBean callLog) {
        String typeLabel = callLog.getType_label();
        String reportCount = callLog.getReport_count();

        if (typeLabel != null && !"".equals(typeLabel) && reportCount != null && !"".equals(reportCount)) {
            spamText.setText(reportCount + " " + getString(R.string.people_reported));
            spamText.setVisibility(View.VISIBLE);
            defaultIconRes = R.drawable.ic_spam_red_40dp;
            iconImage.setImageResource(defaultIconRes);
        } else {
            defaultIconRes = R.drawable.ic_normal_green_40dp;
            iconImage.setImageResource(defaultIconRes);
            spamText.setVisibility(View.GONE);
        }

        if (Logger.enabled) {
            Logger.log("qzt", "callLogBean.isContact(): " + callLog.isContact());
        }

        // For contacts, the name and photo come from loaders that call back later. The name
        // callback can downgrade the number to a non-contact.
        if (callLog.isContact()) {
            defaultIconRes = R.drawable.ic_normal_green_40dp;
            iconImage.setImageResource(defaultIconRes);
            spamText.setVisibility(View.GONE);
            smsImage.setImageResource(R.drawable.pdt_sms_blue_30dp);

            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            // A non-empty result replaces the title and keeps the contact flag. An empty result
            // clears the flag, which sends later presses of the second button to the report flow
            // and lets a title tap open the suggest-name dialog, and it switches the button icon
            // to match.
            ContactNameLoader.loadName(callLog.getNumber(), new NameCallback() {
                @Override
                public void onNameLoaded(String name) {
                    if (name != null && !"".equals(name)) {
                        if (Logger.enabled) {
                            Logger.log("qzt", "联系人：" + name);
                        }
                        nameText.setText(name);
                        callLog.setContact(true);
                    } else {
                        callLog.setContact(false);
                        smsImage.setImageResource(R.drawable.pdt_report_30dp);
                        if (!callLog.isReportName()) {
                            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(NumberDetailsActivity.this, R.drawable.pdt_suggestname_grey_14dp), null);
                        }
                        if (Logger.enabled) {
                            Logger.log("qzt", "陌生人");
                        }
                    }
                }
            });

            // The contact photo wins. Without one, the bean's avatar is loaded through ImageLoader
            // with defaultIconRes as the placeholder, and that is the green icon here because the
            // contact branch reset it.
            PhotoLoader.loadPhoto(callLog.getNumber(), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(String number, Bitmap bitmap) {
                    if (bitmap != null) {
                        iconImage.setImageBitmap(bitmap);
                    } else {
                        if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                            ImageLoader.loadImage(NumberDetailsActivity.this, (Object) callLog.getAvatar(), defaultIconRes, iconImage);
                        }
                    }
                }
            });
        } else {
            // A non-contact shows the avatar only if one is stored; otherwise the icon chosen
            // above stays.
            if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                ImageLoader.loadImage(this, (Object) callLog.getAvatar(), defaultIconRes, iconImage);
            }

            smsImage.setImageResource(R.drawable.pdt_report_30dp);
            // The grey marker invites a name suggestion. It is cleared once a name has been
            // reported for this number, which is the same condition onClick uses to allow the
            // dialog.
            if (!callLog.isReportName()) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.pdt_suggestname_grey_14dp), null);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Most cases need a non-null bean and number. Numbers that CallDisplayHelper marks as special
     * get the unknown-call toast instead of the action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the per-number call history, passing the raw number under the key telphone.
            case R.id.details_calllog_view_all:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    Intent intent = new Intent(this, DetailsCallLogActivity.class);
                    intent.putExtra("telphone", callLogBean.getNumber());
                    this.startActivity(intent);
                }
                break;
            // Three views dial the same way, through CallLauncher with the stored name and the raw
            // number.
            case R.id.details_call_image:
            case R.id.details_phone_call:
            case R.id.details_phone_layout:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    CallLauncher.callNumber(this, callLogBean.getName(), callLogBean.getNumber());
                }
                break;
            // Only belong_area is passed to showLocation, so a row that was filled from country
            // alone does nothing when tapped.
            case R.id.details_phone_local_click:
                if (callLogBean != null) {
                    String area = callLogBean.getBelong_area();
                    if (area != null && !"".equals(area)) {
                        AppUtils.showLocation(this, area);
                    }
                }
                break;
            // Opens a messaging app on an smsto: URI for the raw number. A failure to start it is
            // printed and ignored.
            case R.id.details_phone_message:
                try {
                    if (callLogBean != null && callLogBean.getNumber() != null) {
                        if (!CallDisplayHelper.isSpecialNumber(callLogBean.getNumber())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setType("vnd.android-dir/mms-sms");
                            intent.setData(Uri.parse("smsto:" + callLogBean.getNumber()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            this.startActivity(intent);
                        } else {
                            Toast.makeText(this, this.getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // The same button acts in two ways, matching the icon that showCallerInfo set:
            // contacts get the SMS composer, and everyone else gets the report flow.
            case R.id.details_sms_image:
                if (callLogBean != null) {
                    if (callLogBean.isContact()) {
                        try {
                            if (callLogBean != null && callLogBean.getNumber() != null) {
                                if (!CallDisplayHelper.isSpecialNumber(callLogBean.getNumber())) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setType("vnd.android-dir/mms-sms");
                                    intent.setData(Uri.parse("smsto:" + callLogBean.getNumber()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    this.startActivity(intent);
                                } else {
                                    Toast
                                            .makeText(
                                                    this,
                                                    this.getResources().getString(
                                                            R.string.unknow_call), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            // Reporting is offered only for a non-empty number that CallSilencer
                            // does not reject. ReportManager then answers through the callback
                            // whether the number can still be reported, or the reported toast is
                            // shown.
                            if (callLogBean.getNumber() != null && !"".equals(callLogBean.getNumber()) && !CallSilencer.isInvalidNumber(callLogBean.getNumber())) {
                                ReportManager.checkReported(callLogBean.getNumber(), new ResultCallback() {
                                    @Override
                                    public void onResult(final boolean canReport) {
                                        if (canReport) {
                                            Intent intent = new Intent(NumberDetailsActivity.this, ReportNumberActivity.class);
                                            intent.putExtra("NumberDetails", callLogBean);
                                            // Request code 369 is the one onActivityResult checks
                                            // to apply the outcome of the report.
                                            NumberDetailsActivity.this.startActivityForResult(intent, 369);
                                            NumberDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        } else {
                                            Toast.makeText(NumberDetailsActivity.this.getApplicationContext(), NumberDetailsActivity.this.getResources().getString(R.string.reported), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(this, this.getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                break;
            // The block icon and the popup's block label both call toggleBlock with the same
            // special-number check. The popup case also dismisses the popup whatever happened.
            case R.id.details_block_image:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    if (!CallDisplayHelper.isSpecialNumber(callLogBean.getNumber())) {
                        toggleBlock(callLogBean);
                    } else {
                        Toast.makeText(this, this.getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The suggest-name dialog opens only for non-contacts with no reported name, which are
            // exactly the cases that show the grey marker.
            case R.id.details_info_name:
                if (callLogBean != null && !callLogBean.isContact() && !callLogBean.isReportName()) {
                    showSuggestNameDialog();
                }
                break;
            case R.id.details_title_black:
                this.finishWithTransition();
                break;
            // The popup is anchored at the top-left in right-to-left layouts and at the top-right
            // otherwise. It is offset 5 pixels sideways and, downward, by 14 dp converted through
            // DensityUtil plus 25 pixels.
            case R.id.details_title_more:
                if (popupWindow != null) {
                    if (AppUtils.isRtl(this.getApplicationContext())) {
                        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 5, DensityUtil.dp2px(this.getApplicationContext(), 14.0f) + 25);
                    } else {
                        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 5, DensityUtil.dp2px(this.getApplicationContext(), 14.0f) + 25);
                    }
                }
                break;
            case R.id.popu_details_block:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    if (!CallDisplayHelper.isSpecialNumber(callLogBean.getNumber())) {
                        toggleBlock(callLogBean);
                    } else {
                        Toast.makeText(this, this.getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
                    }
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // saveContact runs its own checks. The popup is dismissed afterwards in every case.
            case R.id.popu_details_save_contact:
                saveContact();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // The share text is built by AppUtils from the name, the raw number and belong_area,
            // and is sent through a chooser. The popup is dismissed even if building or launching
            // the share fails.
            case R.id.popu_details_share:
                try {
                    if (callLogBean != null) {
                        String shareText = AppUtils.buildShareText(callLogBean.getName(), callLogBean.getNumber(), callLogBean.getBelong_area());
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent chooseIntent = Intent.createChooser(shareIntent, this.getResources().getString(R.string.share_aiocaller));
                        chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(chooseIntent);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Flips the block state. The UI, popup label and `blocked` are updated in the callback,
     * whatever boolean it receives. A local broadcast of blockDataUpdateAction lets in-process
     * listeners reload block data.
     */
    private void toggleBlock(CallLogBean details) {
        if (blocked) {
            BlockActions.removeBlockCall(details.getNumber(), new BlockResultCallback() {
                @Override
                public void onResult(boolean success) {
                    blockImage.setImageResource(R.drawable.pdt_block_blue_30dp);
                    popupBlockText.setText(NumberDetailsActivity.this.getString(R.string.block));
                    blocked = false;
                    Toast.makeText(NumberDetailsActivity.this, R.string.Number_has_been_removed_from_your_blocklist, Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(NumberDetailsActivity.this).sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                }
            });
        } else {
            // The new block entry carries the raw and formatted numbers, the stored name, the tap
            // time in milliseconds and the type value 10001.
            BlockCall blockCall = new BlockCall();
            blockCall.setNumber(details.getNumber());
            blockCall.setName(details.getName());
            blockCall.setFormatnumber(details.getFormat_tel_number());
            blockCall.setTime(System.currentTimeMillis());
            blockCall.setType(10001);
            BlockActions.insertBlockCall(blockCall, new BlockResultCallback() {
                @Override
                public void onResult(boolean success) {
                    blockImage.setImageResource(R.drawable.pdt_bloked_blue_24dp);
                    popupBlockText.setText(NumberDetailsActivity.this.getString(R.string.Unblock));
                    blocked = true;
                    Toast.makeText(NumberDetailsActivity.this, R.string.block_success_text, Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(NumberDetailsActivity.this).sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                }
            });
        }
    }

    /**
     * Opens the system contact editor prefilled with the raw number and, if present, the search
     * name. If starting insert-or-edit throws, a plain insert with phone_type 2 is tried instead,
     * and a failure there is only printed. Both launches use request code 200, which
     * onActivityResult does not handle.
     */
    private void saveContact() {
        if (callLogBean != null && callLogBean.getNumber() != null) {
            if (!CallDisplayHelper.isSpecialNumber(callLogBean.getNumber())) {
                try {
                    Intent editIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    editIntent.setType("vnd.android.cursor.item/contact");
                    editIntent.putExtra("phone", callLogBean.getNumber());
                    if (callLogBean.getSearch_name() != null && !"".equals(callLogBean.getSearch_name())) {
                        editIntent.putExtra("name", callLogBean.getSearch_name());
                    }
                    this.startActivityForResult(editIntent, 200);
                } catch (Exception exception) {
                    exception.printStackTrace();

                    // Fall back to a plain insert when insert-or-edit is not handled
                    try {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.dir/person");
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.setType("vnd.android.cursor.dir/raw_contact");
                        intent.putExtra("phone_type", 2);
                        intent.putExtra("phone", callLogBean.getNumber());
                        if (callLogBean.getSearch_name() != null && !"".equals(callLogBean.getSearch_name())) {
                            intent.putExtra("name", callLogBean.getSearch_name());
                        }
                        this.startActivityForResult(intent, 200);
                    } catch (Exception fallbackException) {
                        fallbackException.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates popuwindow_details and wires its save-contact, share and block labels to onClick.
     * The block label is set from blocked, which is still false at this point unless it was set
     * earlier.
     */
    private void initPopupWindow(Typeface typeface) {
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_details, null);
        TextView saveContactText = (TextView) view.findViewById(R.id.popu_details_save_contact);
        TextView shareText = (TextView) view.findViewById(R.id.popu_details_share);
        this.popupBlockText = (TextView) view.findViewById(R.id.popu_details_block);

        saveContactText.setTypeface(typeface);
        shareText.setTypeface(typeface);
        popupBlockText.setTypeface(typeface);

        saveContactText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        popupBlockText.setOnClickListener(this);
        if (blocked) {
            popupBlockText.setText(getString(R.string.Unblock));
        } else {
            popupBlockText.setText(getString(R.string.block));
        }

        // The width is half the display width, for example 540 pixels on a display 1080 pixels
        // wide. The height wraps the three labels.
        this.popupWindow = new PopupWindow(view);
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        this.popupWindow.setWidth(screenWidth / 2);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable and has a transparent background, so only the inflated layout is
        // visible over the screen.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setAnimationStyle(R.style.pop_style);
        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
        this.popupWindow.setBackgroundDrawable(background);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 369 && resultCode == 963 && data != null) {
            try {
                String typeLabel = data.getStringExtra("typelabel");
                if (typeLabel != null && !"".equals(typeLabel)) {
                    callLogBean.setType_label(CallDisplayHelper.getSpamLabel(this.getApplicationContext(), typeLabel));
                    int nums = AppUtils.parseCount(callLogBean.getReport_count()) + 1;
                    spamText.setText(nums + " " + getString(R.string.people_reported));
                    spamText.setVisibility(View.VISIBLE);
                    defaultIconRes = R.drawable.ic_spam_red_40dp;
                    iconImage.setImageResource(defaultIconRes);
                    if (!blocked && BlockCallDao.getInstance().isBlockedNumber(callLogBean.getNumber())) {
                        blockImage.setImageResource(R.drawable.pdt_bloked_blue_24dp);
                        popupBlockText.setText(getString(R.string.Unblock));
                        blocked = true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Collects a suggested name and its kind for a non-contact number. The two radio buttons clear
     * each other when checked, so at most one stays checked. The type defaults to name and becomes
     * company only when business is checked.
     */
    private void showSuggestNameDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_suggest_name, null);

        TextView title = (TextView) dialogView.findViewById(R.id.tv_suggest_title);
        ImageView close = (ImageView) dialogView.findViewById(R.id.lb_close);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.edit_name);
        final RadioButton radioPerson = (RadioButton) dialogView.findViewById(R.id.radio_person);
        final RadioButton radioBusiness = (RadioButton) dialogView.findViewById(R.id.radio_business);
        CardView submitButton = (CardView) dialogView.findViewById(R.id.btn_submit);

        Typeface typeface = FontUtil.getTypeface();
        title.setTypeface(typeface);
        nameInput.setTypeface(typeface);
        radioPerson.setTypeface(typeface);
        radioBusiness.setTypeface(typeface);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        radioBusiness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    radioPerson.setChecked(false);
                }
            }
        });

        radioPerson.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    radioBusiness.setChecked(false);
                }
            }
        });

        // Empty input shows name_empty, and input over 100 characters shows comments_long; both
        // keep the dialog open. For example, 100 characters are accepted and 101 are not. Any
        // exception is printed and the dialog stays open.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String name = nameInput.getText().toString();
                    if (name != null && !"".equals(name)) {
                        if (name.length() <= 100) {
                            String type = "name";
                            if (radioBusiness.isChecked()) {
                                type = "company";
                            }

                            if (radioPerson.isChecked()) {
                                type = "name";
                            }

                            // The title and bean are updated locally first. Marking the name as
                            // reported removes the marker and stops later title taps from opening
                            // this dialog again.
                            nameText.setText(name);
                            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            callLogBean.setReportName(true);
                            callLogBean.setSearch_name(name);
                            callLogBean.setName(name);
                            // CallLogNameUpdater runs only when AppUtils.normalizeName leaves
                            // something non-empty. The local change, the thank-you toast and the
                            // dismissal happen either way.
                            if (!"".equals(AppUtils.normalizeName(name))) {
                                CallLogNameUpdater.updateCallLogName(NumberDetailsActivity.this.callLogBean, callLogBean.getNumber(), name, type);
                            }

                            Toast.makeText(NumberDetailsActivity.this.getApplicationContext(), NumberDetailsActivity.this.getResources().getString(R.string.tnanks_improving), Toast.LENGTH_SHORT).show();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(NumberDetailsActivity.this.getApplicationContext(), NumberDetailsActivity.this.getResources().getString(R.string.comments_long), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NumberDetailsActivity.this.getApplicationContext(), NumberDetailsActivity.this.getResources().getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }
}
