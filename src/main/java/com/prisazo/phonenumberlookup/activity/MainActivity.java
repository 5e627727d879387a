/*
 * Runs the home screen: a three-page pager (call log, dial, block), a start-edge drawer, a dial
 * keypad and a floating button. Each keypad change is stripped of spaces, parentheses and hyphens
 * and stored in dialNumber. When that value is not empty it goes to a Filter, which T9-matches it
 * against callLogs and pushes the matches into the dial page's adapter. The keypad callback uses
 * the filter that initData assigns, so initData must have run before the first key press. The
 * floating button either calls dialNumber, hides the keypad or shows it, and its icon always shows
 * which of these a tap will do. Drawer entries open sharing, the store page, settings or
 * do-not-disturb.
 */
package com.prisazo.phonenumberlookup.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.DialAdapter;
import com.prisazo.phonenumberlookup.adapter.TabPagerAdapter;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.activity.disturb.NoDisturbActivity;
import com.prisazo.phonenumberlookup.activity.search.SearchActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.fragment.BlockFragment;
import com.prisazo.phonenumberlookup.fragment.CallLogFragment;
import com.prisazo.phonenumberlookup.fragment.DialFragment;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallLauncher;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.NotificationHelper;
import com.prisazo.phonenumberlookup.helper.NumberExtractor;
import com.prisazo.phonenumberlookup.update.UpdateCallback;
import com.prisazo.phonenumberlookup.update.UpdateChecker;
import com.prisazo.phonenumberlookup.t9.T9Matcher;
import com.prisazo.phonenumberlookup.view.KeyboardView;
import com.prisazo.phonenumberlookup.view.Ltabindicator.LTabIndicator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private LTabIndicator tabIndicator;
    private ViewPager viewPager;
    private CallLogFragment callLogFragment;
    private DialFragment dialFragment;
    private BlockFragment blockFragment;

    private TextView sidebarName, sidebarVersion, sidebarInvites, sidebarRateUs, sidebarDisturb;
    private TextView sidebarSettings;

    private FrameLayout dialFrame;
    private KeyboardView keyboardView;
    private FloatingActionButton callFab;
    /**
     * Last keypad value with formatting removed; it stays null until the first key event, and
     * onClick treats null and "" the same (no number).
     */
    private String dialNumber;
    private Typeface typeface;
    /**
     * Assigned only in initData; performFiltering reads callLogs as it is when each filter run
     * starts.
     */
    private Filter filter;

    /**
     * The full list the dial filter searches; replaced or merged only through setCallLogs.
     */
    private ArrayList<CallLogBean> callLogs;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        // Registers with the application object; onDestroy makes the matching removeActivity call.
        AmericaApplication.getInstance().addActivity(this);

        typeface = FontUtil.getTypeface();

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        tabIndicator = (LTabIndicator) findViewById(R.id.main_tab);
        viewPager = (ViewPager) findViewById(R.id.main_vp);

        keyboardView = (KeyboardView) findViewById(R.id.dial_keyboard);
        dialFrame = (FrameLayout) findViewById(R.id.main_dial_fl);
        callFab = (FloatingActionButton) findViewById(R.id.dial_call_fab);

        setupDialPager();
        setupDrawer();
        setupSidebar();

        keyboardView.setNumberCallBack(new KeyboardView.NumberCallback() {
            @Override
            public void onNumberChanged(String currentText, String newValue) {
                dialNumber = newValue;
                // The character class strips every run of space, "(", ")" or "-", so "(555)
                // 123-4567" becomes "5551234567" before matching or calling.
                dialNumber = dialNumber.replaceAll("[ \\(\\)-]+", "");

                if (dialNumber.length() > 0) {
                    // Filter.filter runs performFiltering on a background thread and delivers
                    // publishResults on the UI thread, so the list updates after this returns.
                    filter.filter(dialNumber);
                    callFab.setImageResource(R.drawable.dial_button);
                    callFab.setContentDescription(getString(R.string.call));
                } else {
                    if (dialFragment != null) {
                        DialAdapter adapter = dialFragment.getAdapter();
                        if (adapter != null) {
                            // An empty keypad hands the adapter an empty list, and the button
                            // switches to the hide-dialpad icon, which matches what onClick does
                            // when dialNumber is empty.
                            adapter.addItems(new ArrayList<CallLogBean>(), true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    callFab.setImageResource(R.drawable.keyboard_down);
                    callFab.setContentDescription(getString(R.string.Hide_Dialpad));
                }
            }
        });

        callFab.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    private void setupDialPager() {
        // The order of addFragment sets the page indices: 0 call log, 1 dial, 2 block.
        // onPageSelected relies on index 1 being the dial page.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        callLogFragment = new CallLogFragment();
        dialFragment = new DialFragment();
        blockFragment = new BlockFragment();

        adapter.addFragment(callLogFragment, "calllog");
        adapter.addFragment(dialFragment, "dial");
        adapter.addFragment(blockFragment, "block");

        viewPager.setAdapter(adapter);
        tabIndicator.selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        tabIndicator.unselectedColor = ContextCompat.getColor(this, R.color.colorab262d38);
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the dial page hides both the dial frame and the button. Coming back only
                // shows the button again; the frame stays invisible until something else sets it.
                if (position != 1) {
                    setDialFrameVisibility(View.INVISIBLE);
                    callFab.setVisibility(View.GONE);
                } else {
                    callFab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupSidebar() {
        sidebarName = (TextView) findViewById(R.id.sidebar_name);
        sidebarVersion = (TextView) findViewById(R.id.sidebar_ver);
        sidebarInvites = (TextView) findViewById(R.id.sidebar_invites);
        sidebarRateUs = (TextView) findViewById(R.id.sidebar_rate_us);
        sidebarSettings = (TextView) findViewById(R.id.sidebar_settings);
        sidebarDisturb = (TextView) findViewById(R.id.sidebar_disturb);

        sidebarName.setTypeface(typeface);
        sidebarVersion.setTypeface(typeface);
        sidebarInvites.setTypeface(typeface, Typeface.BOLD);
        sidebarRateUs.setTypeface(typeface, Typeface.BOLD);
        sidebarSettings.setTypeface(typeface, Typeface.BOLD);
        sidebarDisturb.setTypeface(typeface);

        sidebarInvites.setOnClickListener(this);
        sidebarRateUs.setOnClickListener(this);
        sidebarSettings.setOnClickListener(this);
        sidebarDisturb.setOnClickListener(this);
    }

    private void setupDrawer() {
        // All four callbacks are empty, so drawer movement triggers nothing in this class.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Toggles the start-edge drawer according to its current open state; it is public so other
     * classes can call it.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        filter = new Filter() {
            // Each filter run replaces this with a fresh FilterResults, so nothing from one run
            // carries over to the next.
            FilterResults filterResults;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                filterResults = new FilterResults();
                filterResults.count = 0;
                filterResults.values = null;

                // With null or empty callLogs the result keeps count 0 and values null.
                // publishResults then skips the update, and the adapter keeps whatever it last
                // showed.
                if (callLogs != null && callLogs.size() > 0) {
                    List<CallLogBean> matches;
                    // An empty constraint returns the whole list. The keypad path never sends one,
                    // because it only filters when the length is above 0.
                    if (TextUtils.isEmpty(constraint)) {
                        matches = callLogs;
                    } else {
                        matches = T9Matcher.match(callLogs, constraint.toString());
                    }
                    // A null result from T9Matcher is treated like no data: count 0, values null.
                    if (matches != null) {
                        filterResults.count = matches.size();
                        filterResults.values = matches;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (dialFragment != null) {
                    DialAdapter adapter = dialFragment.getAdapter();
                    if (adapter != null) {
                        // values holds either callLogs itself (empty constraint) or the matcher's
                        // list; null means no change to the adapter.
                        ArrayList<CallLogBean> list = (ArrayList<CallLogBean>) results.values;
                        if (list != null) {
                            adapter.addItems(list, true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };

        // The label is the version name followed by " ver".
        String text = AppUtils.getVersionName(MainActivity.this) + " ver";
        sidebarVersion.setText(text);

        if (getIntent() != null) {
            // The counter resets only when the extra equals the literal string "blockedCount"; any
            // other value, or no extra, leaves NotificationHelper.blockedCount as it is.
            String blockedCount = getIntent().getStringExtra("blockedCount");
            if (blockedCount != null && "blockedCount".equals(blockedCount))
                NotificationHelper.blockedCount = 0;
        }
        checkForUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Repeats the initData check for intents delivered to an instance that is already
            // running, where initData does not run again.
            String blockedCount = intent.getStringExtra("blockedCount");
            if (blockedCount != null && "blockedCount".equals(blockedCount))
                NotificationHelper.blockedCount = 0;
        }
    }

    /**
     * The first list is stored by reference; the filter sees later changes made to it. Contacts
     * (DialFragment) and calls (CallLogFragment) arrive from two tasks in either order, so entries
     * the other one set are kept, the older instance winning as in CallLogMerger.
     */
    public void setCallLogs(ArrayList<CallLogBean> callLogs) {
        // A merge happens only when both the current list and the new list are non-null; the
        // LinkedHashSet keeps the current entries first and drops duplicates. Example: current [A,
        // B] with new [B, C] gives [A, B, C]. If the current list is null, the argument is stored
        // as is; passing null clears the list.
        if (this.callLogs != null && callLogs != null) {
            LinkedHashSet<CallLogBean> all = new LinkedHashSet<>(this.callLogs);
            all.addAll(callLogs);
            callLogs = new ArrayList<>(all);
        }
        this.callLogs = callLogs;
    }

    public ArrayList<CallLogBean> getCallLogs() {
        return callLogs;
    }

    public void setDialFrameVisibility(int visibility) {
        // Changes nothing until initView has bound the frame.
        if (dialFrame != null) {
            dialFrame.setVisibility(visibility);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10002: voice search request
        if (requestCode == 10002 && resultCode == RESULT_OK && data != null) {
            // Only the first recognition result is used; NumberExtractor reduces it to a number,
            // which SearchActivity receives in the "searchText" extra.
            ArrayList<String> resultList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (resultList != null && resultList.size() > 0) {
                String voiceText = resultList.get(0);
                voiceText = NumberExtractor.extractNumber(voiceText);

                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("searchText", voiceText);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                // Logging happens only when Logger.enabled is set.
                if (Logger.enabled){
                    Logger.log("wbb", "voiceText: " + voiceText);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dial_call_fab:
                if (keyboardView != null) {
                    // Three cases. If the keypad is visible and a number is typed, place the call.
                    // If it is visible with nothing typed, hide it and show the keyboard_up icon.
                    // If it is hidden, show it and show the keyboard_down icon.
                    if (keyboardView.getVisibility() == View.VISIBLE) {
                        if (dialNumber != null && !"".equals(dialNumber)) {
                            CallLauncher.callNumber(this, "", dialNumber);
                        } else {
                            keyboardView.showKeyboard(false);
                            callFab.setImageResource(R.drawable.keyboard_up);
                            callFab.setContentDescription(getString(R.string.Open_Dialpad));
                        }
                    } else {
                        keyboardView.showKeyboard(true);
                        callFab.setImageResource(R.drawable.keyboard_down);
                        callFab.setContentDescription(getString(R.string.Hide_Dialpad));
                    }
                }

                break;

            case R.id.sidebar_invites:
                try {
                    String slogan = getString(R.string.share_text);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, slogan);
                    // Both the send intent and the chooser carry FLAG_ACTIVITY_NEW_TASK. Any
                    // exception, such as no app handling the chooser, is only printed, and the
                    // drawer still closes afterwards.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.share_aiocaller));
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawerLayout.closeDrawers();

                break;
            case R.id.sidebar_rate_us:
                // Passes the application context and this app's package name to
                // AppUtils.openMarket.
                AppUtils.openMarket(MainActivity.this.getApplicationContext(), getPackageName());
                drawerLayout.closeDrawers();
                break;

            case R.id.sidebar_settings:
                drawerLayout.closeDrawers();
                // The drawer starts closing first, and the settings screen opens 300 ms later so
                // the close animation can run. The do-not-disturb entry does the same with 200 ms
                // and a fade transition.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    }
                }, 300);

                break;

            case R.id.sidebar_disturb:
                drawerLayout.closeDrawers();
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, NoDisturbActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callLogFragment != null) {
            // On each resume the call log page is asked to drop its header item with id 10002.
            callLogFragment.removeHeaderItem(10002);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the application object, matching the addActivity call in initView.
        AmericaApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the update check with this callback. The force flag is passed
     * through to the update dialog.
     */
    private void checkForUpdate() {
        UpdateChecker.check(new UpdateCallback() {
            @Override
            public void onResult(final String version, final boolean force) {
                // Both the version and the force flag are passed unchanged to AppDialogs, with
                // this activity as the dialog's context.
                AppDialogs.showUpdateDialog(MainActivity.this, version, force);
            }
        });
    }

}
