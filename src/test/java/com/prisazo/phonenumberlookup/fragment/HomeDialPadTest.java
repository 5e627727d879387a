package com.prisazo.phonenumberlookup.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.adapter.DialAdapter;
import com.prisazo.phonenumberlookup.view.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dial pad tab: typed digits find calls and contacts by T9, the FAB calls or folds the pad.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialPadTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void typedDigitsFindNumbersAndNamesAndTheFabCallsOrFoldsThePad() throws Exception {
        HomePhoneData.install(true);
        HomePhoneData.contact("John Smith", "555 0199");
        HomePhoneData.call("5551234", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        for (int i = 1; i <= 5; i++) {
            HomePhoneData.call("555700" + i, null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - i * 60000);
        }
        final MainActivity main = HomePhoneData.startMain();
        HomePhoneData.waitFor(() -> main.getCallLogs() != null && main.getCallLogs().size() == 8);
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        HomePhoneData.waitFor(() -> true);
        View fab = main.findViewById(R.id.dial_call_fab);
        KeyboardView pad = (KeyboardView) main.findViewById(R.id.dial_keyboard);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_dial_fl).getVisibility());
        final DialAdapter adapter = (DialAdapter) ((RecyclerView) main.findViewById(R.id.dial_rlv)).getAdapter();

        type(pad, "56"); // J-O
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 1);
        TextView name = (TextView) HomePhoneData.row(main, R.id.dial_rlv, 0).findViewById(R.id.item_dial_name);
        assertEquals("Jo", highlighted(name));
        ImageView avatar = (ImageView) HomePhoneData.row(main, R.id.dial_rlv, 0).findViewById(R.id.item_dial_icon);
        avatar.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)); // John's photo

        clear(pad);
        type(pad, "1234");
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 1 && "5551234".equals(adapter.getItems().get(0).getNumber()));
        TextView info = (TextView) HomePhoneData.row(main, R.id.dial_rlv, 0).findViewById(R.id.item_dial_info);
        assertEquals("1234", highlighted(info));
        // the reused row of a non-contact without a picture shows the placeholder
        assertEquals(R.drawable.ic_normal_green_40dp, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        fab.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1234", call.getDataString());

        clear(pad);
        assertEquals(0, adapter.getItemCount());
        fab.performClick();
        assertEquals(View.GONE, pad.getVisibility());
        fab.performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());

        type(pad, "4676"); // the space in "John Smith" is on no key
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("hn Sm", highlighted((TextView) HomePhoneData.row(main, R.id.dial_rlv, 0).findViewById(R.id.item_dial_name)));

        clear(pad);
        // the last match scrolls into view above the keypad
        type(pad, "555");
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 7);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.dial_rlv);
        list.scrollToPosition(6);
        list.requestLayout();
        HomePhoneData.waitFor(() -> true);
        int[] row = new int[2];
        int[] keypad = new int[2];
        View last = list.getLayoutManager().findViewByPosition(6);
        last.getLocationInWindow(row);
        main.findViewById(R.id.main_dial_fl).getLocationInWindow(keypad);
        assertTrue(row[1] + last.getHeight() <= keypad[1]);
    }

    private static void type(KeyboardView pad, String digits) {
        for (char c : digits.toCharArray()) {
            pad.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    private static void clear(KeyboardView pad) {
        ((ViewGroup) pad.getChildAt(0)).getChildAt(1).performLongClick(); // long press on delete
    }

    private static String highlighted(TextView view) {
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }
}
