package com.prisazo.phonenumberlookup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.activity.NumberDetailsActivity;
import com.prisazo.phonenumberlookup.activity.search.SearchActivity;
import com.prisazo.phonenumberlookup.adapter.CallLogAdapter;
import com.prisazo.phonenumberlookup.bean.BlockedCallLog;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.database.BlockedCallLogDao;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call-log tab as the app shows it on start, from the phone's call log.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCallLogTabTest {

    private static final long DAY = 24 * 3600 * 1000L;
    private final long now = System.currentTimeMillis();
    private MainActivity main;
    private CallLogAdapter adapter;

    @Before
    public void setUp() throws Exception {
        HomePhoneData.install(true);
        HomePhoneData.call("5551001", null, CallLog.Calls.INCOMING_TYPE, now - 60000);
        HomePhoneData.call("5551002", "Alice", CallLog.Calls.OUTGOING_TYPE, now - 120000);
        HomePhoneData.call("5551001", null, CallLog.Calls.INCOMING_TYPE, now - 180000);
        HomePhoneData.call("5551003", null, CallLog.Calls.MISSED_TYPE, now - 400 * DAY);
        main = HomePhoneData.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.calllog_rlv);
        adapter = (CallLogAdapter) list.getAdapter();
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 5);
    }

    @Test
    public void callsShowNewestFirstUnderDateHeadersOneRowPerNumberTypeAndDay() throws Exception {
        String old = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(now - 400 * DAY));
        ArrayList<CallLogBean> items = adapter.getItems();
        assertEquals(main.getString(R.string.Today), items.get(0).getLayoutTypeTitle());
        assertEquals("5551001", items.get(1).getNumber());
        assertEquals("Alice", items.get(2).getName());
        assertEquals(10001, items.get(3).getLayoutType());
        assertTrue(items.get(3).getLayoutTypeTitle().contains(old));
        assertEquals(CallLog.Calls.MISSED_TYPE, items.get(4).getType());

        View row = HomePhoneData.row(main, R.id.calllog_rlv, 1);
        assertEquals("5551001", text(row, R.id.item_calllog_name));
        assertEquals("(2)", text(row, R.id.item_calllog_name_count));
        assertEquals("Alice", text(HomePhoneData.row(main, R.id.calllog_rlv, 2), R.id.item_calllog_name));

        // the search bar, a spoken number, a row and its call icon
        main.findViewById(R.id.search_bar_text).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        ArrayList<String> spoken = new ArrayList<>();
        spoken.add("5551002");
        main.findViewById(R.id.calllog_voice_search).performClick();
        Intent voice = next();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        Intent search = next();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("5551002", search.getStringExtra("searchText"));
        row.findViewById(R.id.item_calllog_click).performClick();
        Intent details = next();
        assertEquals(NumberDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5551001", ((CallLogBean) details.getParcelableExtra("NumberDetails")).getNumber());
        row.findViewById(R.id.item_calllog_call).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551001", call.getDataString());
    }

    @Test
    public void filterPopupShowsOneKindAndDeleteAllEmptiesThePhonesCallLogOnce() throws Exception {
        CallLogFragment fragment = fragment();
        HomePhoneData.row(main, R.id.calllog_rlv, 1);
        choose(R.id.main_item_select_missed);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(CallLog.Calls.MISSED_TYPE, adapter.getItems().get(1).getType());
        // the row that showed 5551001's "(2)" now holds a single call
        assertEquals("", text(HomePhoneData.row(main, R.id.calllog_rlv, 1), R.id.item_calllog_name_count));
        choose(R.id.main_item_select_all);
        assertEquals(5, adapter.getItemCount());

        choose(R.id.main_item_select_delete_all);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 0);
        assertTrue(HomePhoneData.calls.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.calllog_null).getVisibility());
        // new calls come in after the delete: the reload shows them, it does not delete them again
        HomePhoneData.call("5551009", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        main.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(1, HomePhoneData.calls.size());
        assertEquals(0, fragment.filterType);
        // all calls deleted on the phone: the reload empties the list
        HomePhoneData.calls.clear();
        main.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 0);
    }

    @Test
    public void aNewlyRecordedBlockedCallShowsAsBlocked() throws Exception {
        BlockedCallLog blocked = new BlockedCallLog();
        blocked.setDate(now - 400 * DAY);
        blocked.setMethod(0);
        blocked.setNumber("5551003");
        BlockedCallLogDao.getInstance().saveLog(blocked);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BroadcastActions.blockedDataUpdateAction));
        HomePhoneData.waitFor(() -> adapter.getItems().get(4).getType() == 1000);
        choose(R.id.main_item_select_blocked);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals("5551003", adapter.getItems().get(1).getNumber());
    }

    private CallLogFragment fragment() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CallLogFragment) return (CallLogFragment) f;
        }
        return null;
    }

    private void choose(int id) {
        main.findViewById(R.id.calllog_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }
}
