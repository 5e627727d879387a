package com.prisazo.phonenumberlookup.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.CountryCode;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.lookup.HistoryManager;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchLookupJobTest extends LookupServerTestBase {

    @Test
    public void searchKeyLooksUpTheNumberAndSavesItInTheHistoryThatTheClearRowEmpties() throws Exception {
        CountryInfo.init();
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView input = first.findViewById(R.id.search_bar_text);
        final RecyclerView list = first.findViewById(R.id.search_rlv);
        input.setText("415 555 0132");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> texts(laidOut(list)).contains("+1 415-555-0132"));
        input.setText("718 555 0147");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> texts(laidOut(list)).contains("+1 718-555-0147"));

        // The next search screen opens on the saved history: title, numbers newest first, the
        // clear row last.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView history = second.findViewById(R.id.search_rlv);
        until(() -> texts(laidOut(history)).contains("+1 415-555-0132"));
        assertTrue(texts(history).matches(".*718-555-0147.*415-555-0132.*"));
        View clear = history.getChildAt(history.getChildCount() - 1).findViewById(R.id.history_clear_title);
        assertEquals(second.getString(R.string.CLEAR_HISTORY), ((TextView) clear).getText().toString());
        clear.performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.search_start_tv).getVisibility());

        final int[] stored = {1}; // entries in the stored history; -1 while a load runs
        until(() -> {
            if (stored[0] > 0) {
                stored[0] = -1;
                HistoryManager.loadHistory(his -> stored[0] = his == null ? 0 : his.size());
            }
            return stored[0] == 0;
        });

        // A bean built from a call-log entry has a number but no tel_number; history keeps it.
        CallLogBean logged = new CallLogBean();
        logged.setNumber("3035550186");
        final String[] kept = {null};
        HistoryManager.saveHistory(logged, b -> HistoryManager.loadHistory(his -> kept[0] = his.get(0).getNumber() + ""));
        until(() -> kept[0] != null);
        assertEquals("3035550186", kept[0]);
    }

    @Test
    public void typedDigitsMatchTheCallLogAndATappedMatchOrASpokenNumberIsLookedUp() throws Exception {
        CountryInfo.init();
        callLog("6502530000");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final TextView input = activity.findViewById(R.id.search_bar_text);
        final RecyclerView list = activity.findViewById(R.id.search_rlv);
        until(() -> {
            input.setText("650253");
            return list.getAdapter().getItemCount() == 1;
        });
        laidOut(list).getChildAt(0).findViewById(R.id.item_calllog_click).performClick();
        assertEquals("6502530000", input.getText().toString());
        until(() -> texts(laidOut(list)).contains("+1 650-253-0000"));

        activity.findViewById(R.id.search_voice).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("call 2125550123 please");
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("2125550123", input.getText().toString());
        until(() -> texts(laidOut(list)).contains("+1 212-555-0123"));
    }

    @Test
    public void theFirstCountryPickedBecomesTheDefaultAndLaterPicksOnlyThisSearch() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView country = activity.findViewById(R.id.search_choose_switch);
        int canada = indexOf(AppUtils.getCountryCodes(activity), "CA");
        int france = indexOf(AppUtils.getCountryCodes(activity), "FR");
        country.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(canada);
        assertEquals("Canada(+1)", country.getText().toString());
        country.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(france);
        assertEquals("France(+33)", country.getText().toString());
        assertEquals("CA", CountryInfo.getDefaultCountry(activity).getIso_code());
        CountryInfo.init();
        assertEquals("CA", CountryInfo.getDefaultCountry(activity).getIso_code());
    }

    private static int indexOf(List<CountryCode> codes, String iso) {
        for (int i = 0; i < codes.size(); i++) if (iso.equals(codes.get(i).getIso_code())) return i;
        return -1;
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }
}
