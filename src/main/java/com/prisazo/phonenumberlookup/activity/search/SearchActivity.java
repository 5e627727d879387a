/*
 * Runs a phone-number search screen. Typed text is stripped of formatting and matched on a
 * background Filter against call-log and contact entries that load asynchronously, and an empty
 * box shows saved search history or a start tip instead. Submitting the box, tapping a matched
 * entry, passing a "searchText" extra or finishing voice input all lead to search(). search()
 * picks a country code and runs a lookup, then appends any result to the list and saves it to
 * history. A country picked in the dialog is kept in selectedCountryCode and is used when no
 * default country code is set.
 */
package com.prisazo.phonenumberlookup.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.boom.BoomAgent;
import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.SearchAdapter;
import com.prisazo.phonenumberlookup.adapter.CountryCodeAdapter;
import com.prisazo.phonenumberlookup.activity.NumberDetailsActivity;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.CountryCode;
import com.prisazo.phonenumberlookup.calllog.CallLogCallback;
import com.prisazo.phonenumberlookup.calllog.CallLogQueryHandler;
import com.prisazo.phonenumberlookup.calllog.ContactQueryHandler;
import com.prisazo.phonenumberlookup.lookup.BeanCallback;
import com.prisazo.phonenumberlookup.lookup.HistoryManager;
import com.prisazo.phonenumberlookup.lookup.ListCallback;
import com.prisazo.phonenumberlookup.lookup.NumberSearch;
import com.prisazo.phonenumberlookup.helper.CallLogUris;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.NumberExtractor;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.t9.T9Matcher;
import com.prisazo.phonenumberlookup.view.RoundImageView;
import com.prisazo.phonenumberlookup.view.SearchInputView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back arrow, the country switch, the location button and the
 * voice button, and tells them apart by view id in onClick.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The single list adapter. It shows filter matches, lookup results and history, so each of
     * those paths overwrites what the others put there.
     */
    private SearchAdapter adapter;
    private ImageView backButton;
    private SearchInputView searchInput;
    private LinearLayout chooseLayout;
    private TextView countrySwitch;
    private RecyclerView resultList;
    private TextView startTip;
    private TextView nullTip;
    /**
     * Built on the first tap of the country switch and reused for later taps, together with
     * countryCodes.
     */
    private AlertDialog countryDialog;
    private ArrayList<CountryCode> countryCodes;
    /**
     * Stays null until the user picks a country in the dialog. search() passes it along on every
     * lookup and falls back on it only when the default country code is null or empty.
     */
    private String selectedCountryCode;
    private ProgressBar progressBar;
    /**
     * The last history list loaded from HistoryManager. The clear row sets it to null, and each
     * saved lookup result reloads it, so an emptied box shows whatever it holds at that moment.
     */
    private ArrayList<CallLogBean> history;
    /**
     * Starts empty and is filled later by the asynchronous call-log and contact queries. Matching
     * only sees entries that have already arrived, and entries from both sources are added as they
     * come, with nothing removed. Arrivals replace the list with a larger copy, so the filter's
     * worker thread never sees a list change while it iterates one.
     */
    private volatile ArrayList<CallLogBean> candidates = new ArrayList<>();
    /**
     * Assigned in initData, so the text listener checks it for null before use.
     */
    private Filter filter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        backButton = (ImageView) findViewById(R.id.search_back);
        searchInput = (SearchInputView) findViewById(R.id.search_bar_text);
        ImageView locationButton = (ImageView) findViewById(R.id.search_location);
        chooseLayout = (LinearLayout) findViewById(R.id.search_choose_ll);
        TextView chooseText = (TextView) findViewById(R.id.search_choose_text);
        countrySwitch = (TextView) findViewById(R.id.search_choose_switch);
        resultList = (RecyclerView) findViewById(R.id.search_rlv);
        startTip = (TextView) findViewById(R.id.search_start_tv);
        nullTip = (TextView) findViewById(R.id.search_null_tv);
        progressBar = (ProgressBar) findViewById(R.id.search_progress);
        ImageView voiceButton = (ImageView) findViewById(R.id.search_voice);

        Typeface typeface = FontUtil.getTypeface();
        searchInput.setTypeface(typeface);
        chooseText.setTypeface(typeface);
        countrySwitch.setTypeface(typeface);
        startTip.setTypeface(typeface);
        nullTip.setTypeface(typeface);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setHasFixedSize(true);
        adapter = new SearchAdapter(this);
        resultList.setAdapter(adapter);
        adapter.setItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RoundImageView rivAvatar, CallLogBean bean) {
                // Matched entries and layout type 12121 fill the search box instead of opening details
                if(bean.phoneNumberMatchInfo!=null||bean.nameMatchInfo!=null||bean.getLayoutType()==12121){
                    // An entry with no number does nothing at all: no text change, no search and
                    // no keyboard change.
                    if (bean.getNumber() != null) {
                        // The text has to be set before search() runs, because search() reads the
                        // number back from the box rather than from the bean.
                        searchInput.setText(bean.getNumber());
                        searchInput.setSelection(bean.getNumber().length());
                        search();
                        InputMethodManager imm = (InputMethodManager) view.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } else {
                    // Every other entry opens the details screen with the bean passed under the
                    // "NumberDetails" extra.
                    Intent intent = new Intent(SearchActivity.this, NumberDetailsActivity.class);
                    intent.putExtra("NumberDetails", bean);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Logger.enabled) Logger.log("devlog", "CharSequence: " + s);
                // strip spaces, parentheses and dashes before matching
                String text = s.toString().replaceAll("[ \\(\\)-]+", "");
                // Text that is only formatting, such as "( - )", counts as empty here, so the
                // history or the start tip comes back.
                if(text==null||"".equals(text)){
                    if (history != null && history.size() > 0) {
                        showHistory(history);
                    } else {
                        // The list is cleared only when the tip was hidden, so repeated empty
                        // edits do not keep resetting the adapter.
                        if (startTip.getVisibility() == View.GONE) {
                            startTip.setVisibility(View.VISIBLE);
                            adapter.addItems(new ArrayList<CallLogBean>(), true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else {
                    if (filter != null) {
                        // Filtering runs on a worker thread and answers later in publishResults.
                        // For example, typing "(555) 12-3" filters on "555123".
                        filter.filter(text);
                    }
                    if (startTip.getVisibility() == View.VISIBLE) {
                        startTip.setVisibility(View.GONE);
                    }
                    if (nullTip.getVisibility() == View.VISIBLE) {
                        nullTip.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action lets
                // the view handle it the default way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // This checks the raw box text, not the stripped form, so text made only of
                    // spaces or dashes still reaches search().
                    if (!"".equals(searchInput.getText().toString())) {
                        search();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        countrySwitch.setOnClickListener(this);
        backButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        adapter.setClearClickListener(new SearchAdapter.OnClearClickListener() {
            @Override
            public void onClearClick(View view, CallLogBean bean) {
                // Setting history to null makes the next empty box show the start tip instead of
                // stale rows.
                if (history != null) {
                    history.clear();
                    history = null;
                    adapter.addItems(new ArrayList<CallLogBean>(), true);
                    adapter.notifyDataSetChanged();
                    startTip.setVisibility(View.VISIBLE);
                }
                // The stored history is cleared even when no history list was loaded in memory.
                HistoryManager.clearHistory();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if(isRtl) {
            // Turns the back arrow around for right-to-left layouts.
            backButton.setRotation(180);
        }
        filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // With no candidates loaded yet, the result keeps count 0 and null values, and
                // publishResults then leaves the list as it is.
                FilterResults results = new FilterResults();
                results.count = 0;
                results.values = null;
                List<CallLogBean> matches;
                if(candidates!=null&&candidates.size()>0) {
                    if (TextUtils.isEmpty(charSequence)) {
                        // Empty text returns every candidate unfiltered, unlike non-empty text,
                        // which goes through T9Matcher.
                        matches = candidates;
                    } else {
                        matches = T9Matcher.match(candidates, charSequence.toString());
                    }
                    if(matches!=null) {
                        results.count = matches.size();
                        results.values = matches;
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (adapter != null) {
                    List<CallLogBean> matches = (List<CallLogBean>) filterResults.values;
                    // Results for text the box no longer holds (e.g. it was emptied meanwhile and
                    // shows the history) are dropped.
                    if(matches!=null && charSequence.toString().equals(searchInput.getText().toString().replaceAll("[ \\(\\)-]+", ""))) {
                        adapter.addItems((ArrayList<CallLogBean>) matches, true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // The switch shows the name followed by the code, for example a country with code "44"
        // gets "(+44)" appended to its name.
        CountryCode defaultCC = CountryInfo.getDefaultCountry(getApplicationContext());
        if (defaultCC != null && defaultCC.getCountry_name() != null) {
            countrySwitch.setText(defaultCC.getCountry_name());
            countrySwitch.append("(+" + defaultCC.country_code + ")");
        }
        BoomAgent.register(this);

        // Lets a caller open the screen with a number already filled in and searched. The filter
        // already exists at this point, so the text change also starts filtering, but the
        // candidates are still empty and nothing is published.
        String searchText = getIntent().getStringExtra("searchText");
        if(searchText!=null){
            searchInput.setText(searchText);
            searchInput.setSelection(searchText.length());
            InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            if (!"".equals(searchInput.getText().toString())) {
                search();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
            }
        }

        // Each batch of call-log rows is appended to a fresh copy of candidates, so a filter
        // already iterating the old list is not disturbed.
        CallLogQueryHandler queryHandler = new CallLogQueryHandler(getContentResolver(),new CallLogCallback() {
            @Override
            public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> results) {
                // An empty or missing batch leaves candidates untouched.
                if (results != null && results.size() > 0) {
                    ArrayList<CallLogBean> all = new ArrayList<>(candidates);
                    all.addAll(results);
                    candidates = all;
                }
            }
        });
        // Queries every call-log row with token 0 and the platform's default call-log sort order.
        // The rows arrive later through the callback.
        queryHandler.startQuery(0, null, CallLogUris.getCallLogUri(), null, null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
        // The contact and call-log queries are started one after the other, so entries from both
        // can arrive in either order and land in candidates in that order.
        loadContacts();
        // History is loaded last and, once it arrives, fills the list unless it is empty.
        loadHistory();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10002 is the request code handed to AppUtils.startVoiceInput in onClick. Cancelled or
        // failed recognition is ignored.
        if(requestCode == 10002&&resultCode == Activity.RESULT_OK){
            if(data!=null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if(results!=null&&results.size()>0){
                    // Only the first recognizer result is used, and only the number that
                    // NumberExtractor pulls out of it. A null result makes setSearchText do
                    // nothing.
                    String voiceText = NumberExtractor.extractNumber(results.get(0));
                    setSearchText(voiceText);
                    if (Logger.enabled) Logger.log("devlog", "voiceText: " + voiceText);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.search_choose_switch:
                // Both the dialog and the list are created only when either is missing, so
                // AppUtils.getCountryCodes runs once in the normal case.
                if (countryDialog == null||countryCodes == null) {
                    countryCodes = AppUtils.getCountryCodes(this);
                    CountryCodeAdapter adapter = new CountryCodeAdapter(this, countryCodes);
                    countryDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.start_choose_dialog_title).setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Logger.enabled) Logger.log("devlog", "which: " + which);
                                        // Guards against a position outside the loaded list before
                                        // the country is read.
                                        if (which < countryCodes.size()) {
                                            CountryCode countryCode = countryCodes.get(which);
                                            countrySwitch.setText(countryCode.getCountry_name());
                                            countrySwitch.append("(+" + countryCode.country_code + ")");
                                            selectedCountryCode = countryCode.country_code;
                                            // Only the first pick becomes the stored default
                                            // country. Later picks change the label and
                                            // selectedCountryCode only.
                                            if (CountryInfo.getDefaultCountry(SearchActivity.this).getCountry_code() == null) {
                                                CountryInfo.setDefaultCountry(countryCode);
                                            }
                                        }
                                    }
                            }).create();

                }
                countryDialog.show();
                break;
            case R.id.search_location:
                // Each tap of the location button toggles the country-choice row between shown and
                // gone.
                if(chooseLayout.getVisibility()==View.GONE){
                    chooseLayout.setVisibility(View.VISIBLE);
                }else {
                    chooseLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.search_voice:
                AppUtils.startVoiceInput(this,10002);
                break;
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a held key finishes with the fade animation. Repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Without contacts permission nothing is queried, and matching sees only call-log entries.
     */
    private void loadContacts() {
        if (PermissionHelper.hasContactsPermission(this)) {
            // Asks for the name, sort key, contact id, number and photo id of each phone row,
            // sorted by the primary sort key.
            String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.NUMBER, Phone.PHOTO_ID};
            Uri queryUri = Phone.CONTENT_URI;
            ContactQueryHandler queryHandler = new ContactQueryHandler(getContentResolver(), new CallLogCallback() {
                @Override
                public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> beans) {
                    // Unlike the call-log callback, an empty batch still replaces candidates with
                    // an equal copy.
                    if (beans != null) {
                        ArrayList<CallLogBean> all = new ArrayList<>(candidates);
                        all.addAll(beans);
                        candidates = all;
                    }
                }
            });
            queryHandler.startQuery(0, null, queryUri, projection, null, null, Phone.SORT_KEY_PRIMARY);
        }
    }

    /**
     * Looks up the number currently in the box. It stops with a toast when AppUtils.canSearch
     * refuses, or when no country code is known at all.
     */
    private void search() {
        if (!AppUtils.canSearch(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.search_desc, Toast.LENGTH_SHORT).show();
            return;
        }
        String country_code = CountryInfo.getDefaultCountry(this).getCountry_code();
        if (Logger.enabled) Logger.log("devlog", "defaut_cc: " + country_code);
        // Resolves the code to use. For example, a default of "" with "1" picked in the dialog
        // searches with "1", while a default of "44" is used whatever was picked.
        if (country_code == null || "".equals(country_code)) {
            if (selectedCountryCode == null || "".equals(selectedCountryCode)) {
                Toast.makeText(getApplicationContext(), R.string.start_choose_dialog_title, Toast.LENGTH_SHORT).show();
                return;
            } else {
                country_code = selectedCountryCode;
            }
        }
        // The list stays hidden behind the progress bar until the lookup answers, and the callback
        // shows the list again in both branches.
        progressBar.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        String number = searchInput.getText().toString();
        // Passes the raw box text, formatting included, together with the resolved code and the
        // picked code.
        NumberSearch.search(country_code, selectedCountryCode, 0, number, null,null, new BeanCallback() {
                    @Override
                    public void onBeanLoaded(final CallLogBean searchBean) {
                        progressBar.setVisibility(View.GONE);
                        if (searchBean != null) {
                            // The found entry is added to the current list. The history is then
                            // saved and reloaded into history, so it shows the next time the box
                            // is empty.
                            adapter.appendItem(searchBean, true);
                            adapter.notifyDataSetChanged();
                            nullTip.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                            HistoryManager.saveHistory(searchBean, new BeanCallback() {
                                @Override
                                public void onBeanLoaded(CallLogBean bean) {
                                    HistoryManager.loadHistory(new ListCallback() {
                                        @Override
                                        public void onListLoaded(ArrayList<CallLogBean> his) {
                                            history = his;
                                        }
                                    });
                                }
                            });
                        } else {
                            // With no result, the list is emptied and the null tip is shown in its
                            // place.
                            nullTip.setVisibility(View.VISIBLE);
                            adapter.addItems(new ArrayList<CallLogBean>(), true);
                            adapter.notifyDataSetChanged();
                            resultList.setVisibility(View.VISIBLE);

                        }
                    }
                }
        );
        // Counted once for each lookup started, before its answer arrives. Calls stopped by the
        // checks above are not counted.
        MobclickAgent.onEvent(this, "searchCount");
    }

    /**
     * Fills the box the same way as the "searchText" extra and then searches. Null text is
     * ignored, and text that is empty after being set shows the invalid-number toast.
     */
    private void setSearchText(String text) {
        if (text != null) {
            searchInput.setText(text);
            searchInput.setSelection(text.length());
            InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            if (!"".equals(searchInput.getText().toString())) {
                search();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the stored history, keeps it in history and shows it. If it arrives after the user has
     * typed, it still takes over the list.
     */
    public void loadHistory() {
        HistoryManager.loadHistory(new ListCallback() {
            @Override
            public void onListLoaded(ArrayList<CallLogBean> his) {
                history = his;
                showHistory(his);
            }
        });
    }

    /**
     * Fills the adapter with the history, framed by a title row at the start and a clear row at
     * the end. A null or empty history changes nothing, not even the start tip.
     */
    private void showHistory(ArrayList<CallLogBean> his) {
        if (his != null && his.size() > 0 && adapter != null) {
            adapter.addItems(his,true);
            // layout type 10001: history title row, 10002: clear-history row
            CallLogBean historyItem = new CallLogBean();
            historyItem.setLayoutType(10001);
            historyItem.setLayoutTypeTitle(AmericaApplication.getInstance().getString(R.string.History));
            // The title row is inserted after the history is added, so it sits at the very top.
            adapter.insertItemAtStart(historyItem, false);
            CallLogBean clearItem = new CallLogBean();
            clearItem.setLayoutType(10002);
            clearItem.setLayoutTypeTitle(AmericaApplication.getInstance().getString(R.string.CLEAR_HISTORY));
            adapter.appendItem(clearItem, false);
            adapter.notifyDataSetChanged();
            // The start tip is hidden because the history now fills the space it would take.
            if (startTip.getVisibility() == View.VISIBLE) {
                startTip.setVisibility(View.GONE);
            }
        }
    }

}
