/*
 * Shows the app's settings screen: reads each stored preference into a switch or label, and writes
 * the preference back when its row is tapped. The base activity calls initView to inflate and wire
 * the views and initData to fill them from PrefStore, so initData relies on the fields initView
 * set. Every click goes through the single onClick switch, which flips the stored value and the
 * matching switch together so the two stay in step. Choosing a language stores the code and
 * restarts this activity so the new locale is applied. Choosing Ring Silent may wait for a
 * permission; onResume finishes that choice through the pendingRingSilent flag.
 */
package com.prisazo.phonenumberlookup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.boom.BoomManager;
import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.update.UpdateChecker;
import com.prisazo.phonenumberlookup.update.UpdateListener;
import com.prisazo.phonenumberlookup.window.BlockWindow;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for all of its own rows, so onClick tells them apart only by view id;
 * a new clickable row needs both a setOnClickListener(this) call in initView and a case in
 * onClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;
    private TextView blockHeaderText;
    private LinearLayout blockSpammersLayout;
    private TextView blockSpammersTitle;
    private TextView blockSpammersInfo;
    private SwitchCompat blockSpammersSwitch;
    private LinearLayout blockInternationalLayout;
    private TextView blockInternationalTitle;
    private TextView blockInternationalInfo;
    private SwitchCompat blockInternationalSwitch;
    private LinearLayout blockContactsLayout;
    private TextView blockContactsTitle;
    private TextView blockContactsInfo;
    private SwitchCompat blockContactsSwitch;
    private LinearLayout blockHideLayout;
    private TextView blockHideTitle;
    private TextView blockHideInfo;
    private SwitchCompat blockHideSwitch;
    private LinearLayout blockMethodLayout;
    private TextView blockMethodTitle;
    private TextView blockMethodInfo;
    private ImageView blockMethodImage;
    private TextView popUpHeaderText;
    private LinearLayout popUpContactsLayout;
    private TextView popUpContactsTitle;
    private SwitchCompat popUpContactsSwitch;
    private LinearLayout popUpUnknownLayout;
    private TextView popUpUnknownTitle;
    private SwitchCompat popUpUnknownSwitch;
    private LinearLayout popUpOutgoingLayout;
    private TextView popUpOutgoingTitle;
    private SwitchCompat popUpOutgoingSwitch;
    private LinearLayout languageLayout;
    private TextView languageTitle;
    private ImageView languageImage;
    private TextView aboutText;
    private TextView termsText;
    private TextView privacyText;
    private LinearLayout popUpUnansweredLayout;
    private TextView popUpUnansweredTitle;
    private SwitchCompat popUpUnansweredSwitch;
    private LinearLayout feedbackLayout;
    private TextView feedbackTitle;
    private ImageView feedbackImage;
    private LinearLayout updateLayout;
    private TextView updateTitle;
    private TextView versionText;
    /**
     * Visible only while an update check is running; each of the three update callbacks hides it
     * again.
     */
    private ProgressBar progressBar;

    // Set when "Ring Silent" was chosen but still needs a permission; applied in onResume once granted.
    private boolean pendingRingSilent = false;

    /**
     * Inflates the layout and looks up every view by id, so it must run before initData, which
     * reads and writes these fields. A cast fails at runtime if a layout id points to a view of a
     * different type.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        backImage = (ImageView) findViewById(R.id.setting_black);
        titleText = (TextView) findViewById(R.id.setting_title);
        blockHeaderText = (TextView) findViewById(R.id.setting_block_name);
        blockSpammersLayout = (LinearLayout) findViewById(R.id.setting_block_spammers_click);
        blockSpammersTitle = (TextView) findViewById(R.id.setting_block_spammers_title);
        blockSpammersInfo = (TextView) findViewById(R.id.setting_block_spammers_info);
        blockSpammersSwitch = (SwitchCompat) findViewById(R.id.setting_block_spammers_switch);
        blockInternationalLayout = (LinearLayout) findViewById(R.id.setting_block_international_click);
        blockInternationalTitle = (TextView) findViewById(R.id.setting_block_international_title);
        blockInternationalInfo = (TextView) findViewById(R.id.setting_block_international_info);
        blockInternationalSwitch = (SwitchCompat) findViewById(R.id.setting_block_international_switch);
        blockContactsLayout = (LinearLayout) findViewById(R.id.setting_block_contacts_click);
        blockContactsTitle = (TextView) findViewById(R.id.setting_block_contacts_title);
        blockContactsInfo = (TextView) findViewById(R.id.setting_block_contacts_info);
        blockContactsSwitch = (SwitchCompat) findViewById(R.id.setting_block_contacts_switch);
        blockHideLayout = (LinearLayout) findViewById(R.id.setting_block_hide_click);
        blockHideTitle = (TextView) findViewById(R.id.setting_block_hide_title);
        blockHideInfo = (TextView) findViewById(R.id.setting_block_hide_info);
        blockHideSwitch = (SwitchCompat) findViewById(R.id.setting_block_hide_switch);
        blockMethodLayout = (LinearLayout) findViewById(R.id.setting_block_method_click);
        blockMethodTitle = (TextView) findViewById(R.id.setting_block_method_title);
        blockMethodInfo = (TextView) findViewById(R.id.setting_block_method_info);
        blockMethodImage = (ImageView) findViewById(R.id.setting_block_method_image);
        popUpHeaderText = (TextView) findViewById(R.id.setting_pop_up);
        popUpContactsLayout = (LinearLayout) findViewById(R.id.setting_pop_up_contacts_click);
        popUpContactsTitle = (TextView) findViewById(R.id.setting_pop_up_contacts_title);
        popUpContactsSwitch = (SwitchCompat) findViewById(R.id.setting_pop_up_contacts_switch);
        popUpUnknownLayout = (LinearLayout) findViewById(R.id.setting_pop_up_unknown_click);
        popUpUnknownTitle = (TextView) findViewById(R.id.setting_pop_up_unknown_title);
        popUpUnknownSwitch = (SwitchCompat) findViewById(R.id.setting_pop_up_unknown_switch);
        popUpOutgoingLayout = (LinearLayout) findViewById(R.id.setting_pop_up_outgoing_click);
        popUpOutgoingTitle = (TextView) findViewById(R.id.setting_pop_up_outgoing_title);
        popUpOutgoingSwitch = (SwitchCompat) findViewById(R.id.setting_pop_up_outgoing_switch);
        languageLayout = (LinearLayout) findViewById(R.id.setting_language_click);
        languageTitle = (TextView) findViewById(R.id.setting_language_title);
        languageImage = (ImageView) findViewById(R.id.setting_language_image);
        aboutText = (TextView) findViewById(R.id.setting_about);
        termsText = (TextView) findViewById(R.id.setting_about_terms_click);
        privacyText = (TextView) findViewById(R.id.setting_about_privacy_click);
        popUpUnansweredLayout = (LinearLayout) findViewById(R.id.setting_pop_up_unanswer_click);
        popUpUnansweredTitle = (TextView) findViewById(R.id.setting_pop_up_unanswer_title);
        popUpUnansweredSwitch = (SwitchCompat) findViewById(R.id.setting_pop_up_unanswer_switch);
        feedbackLayout = (LinearLayout) findViewById(R.id.setting_feedback_click);
        feedbackTitle = (TextView) findViewById(R.id.setting_feedback_title);
        feedbackImage = (ImageView) findViewById(R.id.setting_feedback_image);
        updateLayout = (LinearLayout) findViewById(R.id.setting_updata_click);
        updateTitle = (TextView) findViewById(R.id.setting_updata_title);
        versionText = (TextView) findViewById(R.id.setting_updata_ver);
        progressBar = (ProgressBar) findViewById(R.id.setting_progress);

        // The shared typeface goes on every text view; headers and the title also get bold, so any
        // new label has to be added here or it keeps the default font.
        Typeface typeface = FontUtil.getTypeface();
        titleText.setTypeface(typeface, Typeface.BOLD);
        blockHeaderText.setTypeface(typeface, Typeface.BOLD);
        blockSpammersTitle.setTypeface(typeface);
        blockSpammersInfo.setTypeface(typeface);
        blockInternationalTitle.setTypeface(typeface);
        blockInternationalInfo.setTypeface(typeface);
        blockContactsTitle.setTypeface(typeface);
        blockContactsInfo.setTypeface(typeface);
        blockHideTitle.setTypeface(typeface);
        blockHideInfo.setTypeface(typeface);
        blockMethodTitle.setTypeface(typeface);
        blockMethodInfo.setTypeface(typeface);
        popUpHeaderText.setTypeface(typeface, Typeface.BOLD);
        popUpContactsTitle.setTypeface(typeface);
        popUpUnknownTitle.setTypeface(typeface);
        popUpOutgoingTitle.setTypeface(typeface);
        languageTitle.setTypeface(typeface);
        aboutText.setTypeface(typeface);
        termsText.setTypeface(typeface);
        popUpUnansweredTitle.setTypeface(typeface);
        privacyText.setTypeface(typeface);
        feedbackTitle.setTypeface(typeface);
        updateTitle.setTypeface(typeface);
        versionText.setTypeface(typeface);

        // Only the row containers (plus the back image and the two text links) get the listener,
        // not the switches. A tap anywhere on a row is then handled in onClick, which sets the
        // switch itself.
        backImage.setOnClickListener(this);
        blockSpammersLayout.setOnClickListener(this);
        blockInternationalLayout.setOnClickListener(this);
        blockContactsLayout.setOnClickListener(this);
        blockHideLayout.setOnClickListener(this);
        blockMethodLayout.setOnClickListener(this);
        popUpContactsLayout.setOnClickListener(this);
        popUpUnknownLayout.setOnClickListener(this);
        popUpOutgoingLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        popUpUnansweredLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);

        // Called last, after the views and listeners are set up, with this activity as its
        // argument.
        BoomManager.init(this);
    }

    /**
     * Copies the stored preferences into the views. Each switch has the same pattern: the checked
     * state follows the preference, and the content description uses the opposite resource
     * (checked gets R.string.off, unchecked gets R.string.on), matching how onClick sets them.
     */
    @Override
    protected void initData() {
        super.initData();

        // isRtl comes from the base activity; turning the back image by 180 degrees makes it point
        // the other way in right-to-left layouts such as Arabic or Urdu.
        if (isRtl) {
            backImage.setRotation(180);
        }

        if (PrefStore.isOpenSpammersBlock()) {
            blockSpammersSwitch.setChecked(true);
            blockSpammersSwitch.setContentDescription(getString(R.string.off));
        } else {
            blockSpammersSwitch.setChecked(false);
            blockSpammersSwitch.setContentDescription(getString(R.string.on));
        }

        if (PrefStore.isOpenInternationalBlock()) {
            blockInternationalSwitch.setChecked(true);
            blockInternationalSwitch.setContentDescription(getString(R.string.off));
        } else {
            blockInternationalSwitch.setChecked(false);
            blockInternationalSwitch.setContentDescription(getString(R.string.on));
        }

        if (PrefStore.isOpenUnContactsBlock()) {
            blockContactsSwitch.setChecked(true);
            blockContactsSwitch.setContentDescription(getString(R.string.off));
        } else {
            blockContactsSwitch.setChecked(false);
            blockContactsSwitch.setContentDescription(getString(R.string.on));
        }

        if (PrefStore.isOpenHideBlock()) {
            blockHideSwitch.setChecked(true);
            blockHideSwitch.setContentDescription(getString(R.string.off));
        } else {
            blockHideSwitch.setChecked(false);
            blockHideSwitch.setContentDescription(getString(R.string.on));
        }

        // The block method is stored as an int: 1 shows Ring Silent, and any other value,
        // including 0 and anything unexpected, shows reject automatically.
        if (PrefStore.getBlockMethod() == 1) {
            blockMethodInfo.setText(R.string.Ring_Silent);
        } else {
            blockMethodInfo.setText(getString(R.string.reject_automatically));
        }

        if (PrefStore.isShowDialogForContacts()) {
            popUpContactsSwitch.setChecked(true);
            popUpContactsSwitch.setContentDescription(getString(R.string.off));
        } else {
            popUpContactsSwitch.setChecked(false);
            popUpContactsSwitch.setContentDescription(getString(R.string.on));
        }

        if (PrefStore.isShowDialogForUnknown()) {
            popUpUnknownSwitch.setChecked(true);
            popUpUnknownSwitch.setContentDescription(getString(R.string.off));
        } else {
            popUpUnknownSwitch.setChecked(false);
            popUpUnknownSwitch.setContentDescription(getString(R.string.on));
        }

        if (PrefStore.isShowDialogForOutgoing()) {
            popUpOutgoingSwitch.setChecked(true);
            popUpOutgoingSwitch.setContentDescription(getString(R.string.off));
        } else {
            popUpOutgoingSwitch.setChecked(false);
            popUpOutgoingSwitch.setContentDescription(getString(R.string.on));
        }

        // Maps the stored language code to its native display name, e.g. "pt" shows "Português"
        // and "zh-TW" shows "繁体中文". These names must match the strings in the language picker in
        // onClick exactly, because the picker compares by text.
        String lang = PrefStore.getSwitchL(this);
        if ("ar".equals(lang)) {
            languageTitle.setText("العربية");
        } else if ("es".equals(lang)) {
            languageTitle.setText("Espanol");
        } else if ("pt".equals(lang)) {
            languageTitle.setText("Português");
        } else if ("zh".equals(lang)) {
            languageTitle.setText("简体中文");
        } else if ("in".equals(lang)) {
            languageTitle.setText("Indonesia");
        } else if ("ur".equals(lang)) {
            languageTitle.setText("اردو");
        } else if ("bn".equals(lang)) {
            languageTitle.setText("বাংলা ভাষা");
        } else if ("am".equals(lang)) {
            languageTitle.setText("አማርኛ");
        } else if ("hi".equals(lang)) {
            languageTitle.setText("हिन्दी");
        } else if ("zh-TW".equals(lang)) {
            languageTitle.setText("繁体中文");
        } else {
            // Any code not listed above, including "en", null or an unknown value, is shown as
            // English.
            languageTitle.setText("English");
        }

        // Builds a label such as "v" followed by the version name from AppUtils, using append so
        // the two parts are joined on the view.
        versionText.setText("v");
        versionText.append(AppUtils.getVersionName(this));

        // The unanswered-call switch is filled last but follows the same checked and description
        // pattern as the other switches.
        if (PrefStore.isShowDialogForUnanswer()) {
            popUpUnansweredSwitch.setChecked(true);
            popUpUnansweredSwitch.setContentDescription(getString(R.string.off));
        } else {
            popUpUnansweredSwitch.setChecked(false);
            popUpUnansweredSwitch.setContentDescription(getString(R.string.on));
        }
    }

    /**
     * Dispatches on the clicked view's id. Toggle rows read the current preference, store its
     * opposite, then set the switch and description to match, so the stored value, not the switch,
     * is the source of truth. Picker rows open a list dialog whose callback does the actual
     * change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_privacy_click:
                AppUtils.openUrl(this, "https://www.policy.example/privacy.html");
                break;

            case R.id.setting_about_terms_click:
                AppUtils.openUrl(this, "https://www.policy.example/service.html");
                break;

            // The back image finishes the screen through the base class transition instead of the
            // plain finish.
            case R.id.setting_black:
                finishWithTransition();
                break;

            // Blocking non-contacts needs contacts access. With permission it toggles right away;
            // without it, the toggle is deferred to the permission callback.
            case R.id.setting_block_contacts_click:
                if (PermissionHelper.hasContactsPermission(this)) {
                    if (PrefStore.isOpenUnContactsBlock()) {
                        PrefStore.setOpenUnContactsBlock(false);
                        blockContactsSwitch.setChecked(false);
                        blockContactsSwitch.setContentDescription(getString(R.string.on));
                    } else {
                        PrefStore.setOpenUnContactsBlock(true);
                        blockContactsSwitch.setChecked(true);
                        blockContactsSwitch.setContentDescription(getString(R.string.off));
                    }
                } else {
                    // The callback repeats the same toggle as the granted branch, reading the
                    // preference again at callback time, and also records an analytics event
                    // counting the permission being obtained.
                    PermissionHelper.requestContactsPermission(this, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (PrefStore.isOpenUnContactsBlock()) {
                                PrefStore.setOpenUnContactsBlock(false);
                                blockContactsSwitch.setChecked(false);
                                blockContactsSwitch.setContentDescription(getString(R.string.on));
                            } else {
                                PrefStore.setOpenUnContactsBlock(true);
                                blockContactsSwitch.setChecked(true);
                                blockContactsSwitch.setContentDescription(getString(R.string.off));
                            }

                            MobclickAgent.onEvent(AmericaApplication.getInstance(), "contactsPermissionsGetCount");
                        }
                    });
                }
                break;

            // Hide, international and spammers blocking need no permission and simply flip their
            // preference and switch.
            case R.id.setting_block_hide_click:
                if (PrefStore.isOpenHideBlock()) {
                    PrefStore.setOpenHideBlock(false);
                    blockHideSwitch.setChecked(false);
                    blockHideSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setOpenHideBlock(true);
                    blockHideSwitch.setChecked(true);
                    blockHideSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            case R.id.setting_block_international_click:
                if (PrefStore.isOpenInternationalBlock()) {
                    PrefStore.setOpenInternationalBlock(false);
                    blockInternationalSwitch.setChecked(false);
                    blockInternationalSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setOpenInternationalBlock(true);
                    blockInternationalSwitch.setChecked(true);
                    blockInternationalSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            // The list is final so the dialog callback can read it. Its order fixes the indexes: 0
            // is reject automatically and 1 is Ring Silent.
            case R.id.setting_block_method_click:
                final List<String> list = new ArrayList<>();
                list.add(getString(R.string.reject_automatically));
                list.add(getString(R.string.Ring_Silent));

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
                new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Guards against an index outside the list before calling get, which would
                        // otherwise throw.
                        if (which < list.size()) {
                            String item = list.get(which);
                            // The choice is found by comparing the chosen text with the resource
                            // string, not by index, so both sides must use the same resource.
                            if (getString(R.string.Ring_Silent).equals(item)) {
                                // If the dialog helper returns true, the method is stored and
                                // shown at once. If it returns false, the choice waits for
                                // onResume to confirm the permission.
                                if (AppDialogs.showSilentRingPermissionDialog(SettingActivity.this)) {
                                    PrefStore.setBlockMethod(1);
                                    blockMethodInfo.setText(getString(R.string.Ring_Silent));
                                } else {
                                    // Leaves the stored method and label unchanged for now;
                                    // onResume sets method 1 once the notification listener is
                                    // enabled.
                                    pendingRingSilent = true;
                                }
                            } else {
                                // Reject automatically is stored as 0, which initData shows as
                                // reject automatically, as it does for any value other than 1.
                                PrefStore.setBlockMethod(0);
                                blockMethodInfo.setText(getString(R.string.reject_automatically));
                            }
                        }
                    }
                }).show();
                break;

            // The spammers toggle uses the same read, store opposite, update switch pattern as the
            // other rows.
            case R.id.setting_block_spammers_click:
                if (PrefStore.isOpenSpammersBlock()) {
                    PrefStore.setOpenSpammersBlock(false);
                    blockSpammersSwitch.setChecked(false);
                    blockSpammersSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setOpenSpammersBlock(true);
                    blockSpammersSwitch.setChecked(true);
                    blockSpammersSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            // Tries a direct mail compose first and, if starting it throws, falls back to a
            // generic send chooser; if that also fails, the error is only printed and the tap does
            // nothing visible.
            case R.id.setting_feedback_click:
                try {
                    // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the subject
                    // is prefilled through EXTRA_SUBJECT.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:feedback@mail.example"));
                    email.putExtra(Intent.EXTRA_SUBJECT, "Caller ID - Feedback");
                    startActivity(email);
                } catch (Exception e) {
                    // No app handles SENDTO; fall back to a chooser with SEND
                    try {
                        // In the fallback the recipient goes in EXTRA_EMAIL as an array, and the
                        // message/rfc822 type asks for apps that handle email-style messages.
                        String[] TO = {"feedback@mail.example"};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        startActivity(Intent.createChooser(emailIntent, "E-mail"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;

            // English is first and the Chinese variants are last. Each displayed name must match
            // one of the branches below and the names shown in initData, since selection is
            // matched by text.
            case R.id.setting_language_click:
                final List<String> list_lang = new ArrayList<>();
                list_lang.add("English");
                list_lang.add("العربية");
                list_lang.add("Espanol");
                list_lang.add("Português");
                list_lang.add("Indonesia");
                list_lang.add("اردو");
                list_lang.add("বাংলা ভাষা");
                list_lang.add("አማርኛ");
                list_lang.add("हिन्दी");
                list_lang.add("简体中文");
                list_lang.add("繁体中文");

                ArrayAdapter<String> adapter_lang = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list_lang);
                new AlertDialog.Builder(this).setAdapter(adapter_lang, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Like the block method picker, the index is checked against the list size
                        // before use.
                        if (which < list_lang.size()) {
                            String item = list_lang.get(which);
                            // Arabic is handled inline with the same steps setLanguage performs
                            // for "ar". The restart only happens when the stored code differs, so
                            // picking the current language does nothing.
                            if ("العربية".equals(item)) {
                                if (Logger.enabled) {
                                    // Logging runs only when Logger.enabled is set, so the string
                                    // is not built otherwise.
                                    Logger.log("wbb", "language: " + item);
                                }

                                if (!"ar".equals(PrefStore.getSwitchL(SettingActivity.this))) {
                                    PrefStore.setSwitchL(SettingActivity.this, "ar");
                                    // Starts a new instance of this screen before finishing the
                                    // current one, so the settings screen reopens with the new
                                    // language instead of closing.
                                    SettingActivity.this.startActivity(new Intent(SettingActivity.this, SettingActivity.class));
                                    SettingActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    // Asks the application to refresh its other open activities so
                                    // they also pick up the new language.
                                    AmericaApplication.getInstance().refreshActivities();
                                    // Flags the block window layout as stale so it is rebuilt with
                                    // the new language and direction the next time it is used.
                                    BlockWindow.setLayoutDirty(true);
                                    // finish comes after the new instance is started and the
                                    // transition is set, so the fade replaces the current screen.
                                    SettingActivity.this.finish();
                                }
                            } else if ("Espanol".equals(item)) {
                                // Each of these names maps to a code that initData recognises,
                                // e.g. "हिन्दी" calls setLanguage("hi") and initData later shows
                                // "हिन्दी" again.
                                setLanguage("es");
                            } else if ("Português".equals(item)) {
                                setLanguage("pt");
                            } else if ("Indonesia".equals(item)) {
                                setLanguage("in");
                            } else if ("اردو".equals(item)) {
                                setLanguage("ur");
                            } else if ("বাংলা ভাষা".equals(item)) {
                                setLanguage("bn");
                            } else if ("አማርኛ".equals(item)) {
                                setLanguage("am");
                            } else if ("हिन्दी".equals(item)) {
                                setLanguage("hi");
                            } else if ("简体中文".equals(item)) {
                                setLanguage("zh");
                            } else if ("繁体中文".equals(item)) {
                                setLanguage("zh-TW");
                            } else {
                                // Any other item, which with this list can only be "English",
                                // stores "en" through the same steps as the Arabic branch.
                                if (!"en".equals(PrefStore.getSwitchL(SettingActivity.this))) {
                                    PrefStore.setSwitchL(SettingActivity.this, "en");
                                    SettingActivity.this.startActivity(new Intent(SettingActivity.this, SettingActivity.class));
                                    SettingActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    AmericaApplication.getInstance().refreshActivities();
                                    BlockWindow.setLayoutDirty(true);
                                    SettingActivity.this.finish();
                                }
                            }
                        }
                    }
                }).show();
                break;

            // The pop-up rows (contacts, outgoing, unanswered, unknown) each flip one show-dialog
            // preference and its switch; none of them asks for a permission here.
            case R.id.setting_pop_up_contacts_click:
                if (PrefStore.isShowDialogForContacts()) {
                    PrefStore.setShowDialogForContacts(false);
                    popUpContactsSwitch.setChecked(false);
                    popUpContactsSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setShowDialogForContacts(true);
                    popUpContactsSwitch.setChecked(true);
                    popUpContactsSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            case R.id.setting_pop_up_outgoing_click:
                if (PrefStore.isShowDialogForOutgoing()) {
                    PrefStore.setShowDialogForOutgoing(false);
                    popUpOutgoingSwitch.setChecked(false);
                    popUpOutgoingSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setShowDialogForOutgoing(true);
                    popUpOutgoingSwitch.setChecked(true);
                    popUpOutgoingSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            case R.id.setting_pop_up_unanswer_click:
                if (PrefStore.isShowDialogForUnanswer()) {
                    PrefStore.setShowDialogForUnanswer(false);
                    popUpUnansweredSwitch.setChecked(false);
                    popUpUnansweredSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setShowDialogForUnanswer(true);
                    popUpUnansweredSwitch.setChecked(true);
                    popUpUnansweredSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            case R.id.setting_pop_up_unknown_click:
                if (PrefStore.isShowDialogForUnknown()) {
                    PrefStore.setShowDialogForUnknown(false);
                    popUpUnknownSwitch.setChecked(false);
                    popUpUnknownSwitch.setContentDescription(getString(R.string.on));
                } else {
                    PrefStore.setShowDialogForUnknown(true);
                    popUpUnknownSwitch.setChecked(true);
                    popUpUnknownSwitch.setContentDescription(getString(R.string.off));
                }
                break;

            case R.id.setting_updata_click:
                // The progress bar is shown before the check starts and each of the three
                // callbacks hides it, so every listener method must keep that step or the bar
                // stays on screen.
                progressBar.setVisibility(View.VISIBLE);

                // The result arrives through one of three listener methods; they touch views and
                // show a dialog or toast, so they assume they are called on the UI thread.
                UpdateChecker.check(new UpdateListener() {

                    @Override
                    public void onUpdateAvailable(String url, boolean forced) {
                        progressBar.setVisibility(View.GONE);

                        AppDialogs.showUpdateDialog(SettingActivity.this, url, false);
                    }

                    @Override
                    public void onUpToDate() {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.current), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                break;

            default:
                break;
        }

    }

    /**
     * Completes a deferred Ring Silent choice. It runs on every resume, including when the user
     * returns from the permission settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returns early unless a Ring Silent choice is waiting, so normal resumes change nothing.
        if (!pendingRingSilent) {
            return;
        }

        // The choice is applied only once the notification listener is enabled. Otherwise the flag
        // stays set and the check repeats on the next resume.
        if (PermissionHelper.isNotificationListenerEnabled()) {
            PrefStore.setBlockMethod(1);
            blockMethodInfo.setText(getString(R.string.Ring_Silent));
            pendingRingSilent = false;

            // The analytics event is sent only when the application's enabled flag was still
            // false, then the flag is set, so it counts the first time the listener is seen
            // enabled.
            if (!AmericaApplication.getInstance().enabled) {
                MobclickAgent.onEvent(AmericaApplication.getInstance(), "openNotificationManagerCount");
            }
            AmericaApplication.getInstance().enabled = true;
        }
    }

    /**
     * Stores a language code and restarts this screen, as the Arabic and English branches do, e.g.
     * setLanguage("es") while "en" is stored saves "es", opens a new settings screen with a fade,
     * refreshes the other activities and finishes this one.
     */
    private void setLanguage(String locale) {
        // Calls equals on the argument rather than the stored value, so a null stored code counts
        // as different and does not throw, while a null locale would.
        if (!locale.equals(PrefStore.getSwitchL(this))) {
            PrefStore.setSwitchL(this, locale);
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Runs after the new screen is started so the other open activities pick up the new
            // language as well.
            AmericaApplication.getInstance().refreshActivities();
            BlockWindow.setLayoutDirty(true);
            // Finishing last ensures the old screen goes away only after the restarted one and the
            // fade transition are in place.
            finish();
        }
    }
}
