/*
 * Lets the user type a number, an optional name and a country, and saves them as one white-list
 * entry. initData presets the country from the device, and the chooser dialog can replace it; both
 * write countryCode and the label. A text watcher colours the add button green or gray as the
 * typed number becomes non-empty or empty. On a click, the same stripping rule is applied again
 * before the entry is saved. The screen closes only after BlockCallManager reports success.
 */
package com.prisazo.phonenumberlookup.activity.disturb.white;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.CountryCodeAdapter;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CountryCode;
import com.prisazo.phonenumberlookup.blockcall.BlockCallback;
import com.prisazo.phonenumberlookup.blockcall.BlockCallManager;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

import java.util.ArrayList;

public class AddNameWhiteActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout switchLayout;
    private TextView locationText;
    private ImageView switchImage;
    private TextInputLayout numberLayout;
    private TextInputEditText numberEdit;
    private TextInputLayout nameLayout;
    private TextInputEditText nameEdit;
    private FrameLayout blockLayout;
    private TextView blockButton;

    /**
     * Country code stored with the entry; it stays null if neither the device lookup nor the
     * chooser supplies one.
     */
    private String countryCode;
    /**
     * Background shown on the add button while the stripped number is empty.
     */
    private int grayBackgroundRes;

    @Override
    protected void initView() {
        setContentView(R.layout.block_add_a_number);
        backButton = (ImageView) findViewById(R.id.add_number_black);
        titleText = (TextView) findViewById(R.id.add_number_title);
        switchLayout = (LinearLayout) findViewById(R.id.switch_layout);
        locationText = (TextView) findViewById(R.id.add_number_location_text);
        switchImage = (ImageView) findViewById(R.id.add_number_switch_image);
        numberLayout = (TextInputLayout) findViewById(R.id.add_number_number_til);
        numberEdit = (TextInputEditText) findViewById(R.id.add_number_number_et);
        nameLayout = (TextInputLayout) findViewById(R.id.add_number_name_til);
        nameEdit = (TextInputEditText) findViewById(R.id.add_number_name_et);
        blockLayout = (FrameLayout) findViewById(R.id.add_number_block);
        blockButton = (TextView) findViewById(R.id.add_number_block_bt);

        Typeface typeface = FontUtil.getTypeface();
        titleText.setTypeface(typeface);
        locationText.setTypeface(typeface);
        numberEdit.setTypeface(typeface);
        nameEdit.setTypeface(typeface);
        blockButton.setTypeface(typeface);

        grayBackgroundRes = R.drawable.bg_gray;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces, brackets and dashes are stripped, as the text watcher does, before the
                // number is checked and stored.
                String number = numberEdit.getText().toString().replaceAll("[ \\(\\)-]+", "");
                // A number that strips to nothing, e.g. " - ", saves nothing and gives no message;
                // the gray background does not block this click, so this check is the real guard.
                if (number != null && number.length() > 0) {
                    BlockCall blockCall = new BlockCall();
                    // The name is optional and is stored as an empty string when left blank.
                    blockCall.setName(nameEdit.getText().toString());
                    blockCall.setNumber(number);
                    blockCall.setTime(System.currentTimeMillis());
                    // Stored as it stands, which may be null.
                    blockCall.setCc(countryCode);
                    // Same type value as the other white-list add paths.
                    blockCall.setType(10001);
                    // The toast, broadcast and close follow only a successful save; a failure
                    // keeps the screen and its input open.
                    BlockCallManager.addToWhiteList(blockCall, new BlockCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (!success) {
                                return;
                            }
                            Toast.makeText(AddNameWhiteActivity.this, R.string.Success, Toast.LENGTH_SHORT).show();
                            // Tells local receivers of whiteDataUpdateAction that the list changed
                            // before this screen closes.
                            LocalBroadcastManager.getInstance(AddNameWhiteActivity.this).sendBroadcast(new Intent(BroadcastActions.whiteDataUpdateAction));
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                }
            }
        });

        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country list is rebuilt each time the chooser opens, and the dialog closes
                // on any pick.
                final ArrayList<CountryCode> countries = AppUtils.getCountryCodes(AddNameWhiteActivity.this);
                CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(AddNameWhiteActivity.this, countries);
                new AlertDialog.Builder(AddNameWhiteActivity.this)
                        .setTitle(R.string.start_choose_dialog_title)
                        .setAdapter(countryCodeAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                // Positions outside the list leave the current country unchanged.
                                if (position < countries.size()) {
                                    CountryCode country = countries.get(position);
                                    locationText.setText(country.getCountry_name());
                                    // The label shows the country name, while the stored value is
                                    // the country code.
                                    countryCode = country.country_code;
                                }
                            }
                        }).show();
            }
        });

        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs of spaces, parentheses and hyphens are removed, e.g. "(555) 123-4567"
                // becomes "5551234567", so a field holding only separators counts as empty.
                String number = s.toString().replaceAll("[ \\(\\)-]+", "");
                if (number != null && number.length() > 0) {
                    blockLayout.setBackgroundResource(R.drawable.bg_green);
                } else {
                    // Only the background changes; the button stays clickable.
                    blockLayout.setBackgroundResource(grayBackgroundRes);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // A country with no code leaves both the label and the field unchanged.
        CountryCode deviceCountry = CountryInfo.getCountryInfo(getApplicationContext());
        if (deviceCountry != null && deviceCountry.country_code != null) {
            locationText.setText(deviceCountry.getCountry_name());
            countryCode = deviceCountry.country_code;
        }
    }
}
