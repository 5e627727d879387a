package com.prisazo.phonenumberlookup.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchLookupJobTest extends LookupServerTestBase {

    @Test
    public void searchKeyLooksUpTheNumberAndSavesItInTheHistoryThatTheClearRowEmpties() throws Exception {
        CountryInfo.init();
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView input = first.findViewById(R.id.search_bar_text);
        final RecyclerView list = first.findViewById(R.id.search_rlv);
        input.setText("650 253 0000");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> list.getAdapter().getItemCount() == 1);
        String row = texts(laidOut(list));
        assertTrue(row, row.contains("+1 650-253-0000"));

        // The next search screen opens on the saved history: title, the number, the clear row.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView history = second.findViewById(R.id.search_rlv);
        until(() -> history.getAdapter().getItemCount() == 3);
        View clear = laidOut(history).getChildAt(2).findViewById(R.id.history_clear_title);
        assertEquals(second.getString(R.string.CLEAR_HISTORY), ((TextView) clear).getText().toString());
        clear.performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.search_start_tv).getVisibility());

        final SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Thread.sleep(300);
        until(() -> true);
        assertEquals(0, ((RecyclerView) third.findViewById(R.id.search_rlv)).getAdapter().getItemCount());
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }
}
