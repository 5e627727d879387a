package com.prisazo.phonenumberlookup.fragment;

import android.app.Dialog;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.adapter.block.BlockListAdapter;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.database.BlockCallDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The block tab: numbers added by hand, from the call log, from contacts and as a series, and
 * one removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBlockTabTest {

    @Test
    public void numbersAreAddedEachWayAndARemovedOneIsNoLongerBlocked() throws Exception {
        HomePhoneData.install(true);
        // The stores are process-wide: rules other tests left are removed first.
        List<BlockCall> left = BlockCallDao.getInstance().getBlockCalls();
        for (int i = 0; left != null && i < left.size(); i++) {
            BlockCallDao.getInstance().removeBlockCall(left.get(i).getNumber());
        }
        HomePhoneData.contact("John Smith", "5550199");
        HomePhoneData.call("5551234", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        final MainActivity main = HomePhoneData.startMain();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(2);
        HomePhoneData.waitFor(() -> main.findViewById(R.id.block_null_ll).getVisibility() == View.VISIBLE);
        final BlockListAdapter adapter = (BlockListAdapter) ((RecyclerView) main.findViewById(R.id.block_rlv)).getAdapter();

        main.findViewById(R.id.fab_enter_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_add_number_name_et)).setText("Spam Co");
        ((EditText) dialog.findViewById(R.id.dialog_add_number_et)).setText("(555) 000-1111");
        dialog.findViewById(R.id.dialog_add_number_click).performClick();
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 1);
        View row = HomePhoneData.row(main, R.id.block_rlv, 0);
        assertEquals("Spam Co", ((TextView) row.findViewById(R.id.item_block_name)).getText().toString());
        assertEquals("5550001111", ((TextView) row.findViewById(R.id.item_block_info)).getText().toString());

        pick(main, R.id.fab_from_his);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 2);
        pick(main, R.id.fab_from_contacts);
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 3);

        main.findViewById(R.id.fab_custom_num).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_series_spinner_num)).setSelection(2); // ends with
        ((EditText) dialog.findViewById(R.id.dialog_series_et)).setText("900");
        dialog.findViewById(R.id.dialog_series_click).performClick();
        HomePhoneData.waitFor(() -> adapter.getItemCount() == 4);
        List<BlockCall> saved = BlockCallDao.getInstance().getBlockCalls();
        assertEquals("900", BlockCallDao.getInstance().getBlockCallsByType(10004).get(0).getNumber());
        assertEquals(1, BlockCallDao.getInstance().getBlockCallsByNumberSuffix("1234").size());
        assertEquals(1, BlockCallDao.getInstance().getBlockCallsByNumberSuffix("0199").size());
        assertEquals(4, saved.size());

        int at = adapter.getItems().indexOf(adapter.getItems().stream()
                .filter(b -> "5550001111".equals(b.getNumber())).findFirst().get());
        HomePhoneData.row(main, R.id.block_rlv, at).findViewById(R.id.item_block_bt).performClick();
        HomePhoneData.waitFor(() -> BlockCallDao.getInstance().getBlockCalls().size() == 3);
        assertFalse(BlockCallDao.getInstance().isBlockedNumber("5550001111"));
        assertEquals(3, adapter.getItemCount());
    }

    /** Opens a pick list, checks its first entry and blocks it. */
    private static void pick(MainActivity main, int fab) throws Exception {
        main.findViewById(fab).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialog_add_block_rlv);
        HomePhoneData.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_add_block_click).performClick();
        dialog.findViewById(R.id.dialog_add_block_click).performClick();
    }
}
