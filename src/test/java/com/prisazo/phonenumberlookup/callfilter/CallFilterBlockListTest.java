package com.prisazo.phonenumberlookup.callfilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.blockaction.BlockActions;
import com.prisazo.phonenumberlookup.blockaction.BlockResultCallback;
import com.prisazo.phonenumberlookup.database.BlockCallDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The block list as the app fills it (BlockActions.insertBlockCall) and as the incoming call
 * filter reads it (CallFilter.checkIncoming).
 */
@RunWith(RobolectricTestRunner.class)
public class CallFilterBlockListTest {

    @Before
    public void runTasksInlineOnAnEmptyList() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The DAO singleton outlives a test, and so do its rows (null: no table yet).
        List<BlockCall> left = BlockCallDao.getInstance().getBlockCalls();
        for (int i = 0; left != null && i < left.size(); i++) {
            BlockCallDao.getInstance().removeBlockCall(left.get(i).getNumber());
        }
    }

    @Test
    public void eachRuleTypeBlocksItsCallersAndANumberIsStoredOnce() {
        assertEquals("[true, true, true, true, false]",
                String.valueOf(insert(rule("5551234567", 10001), rule("900", 10002), rule("777", 10003),
                        rule("0000", 10004), rule("5551234567", 10004))));
        assertEquals(4, BlockCallDao.getInstance().getBlockCalls().size());

        // whole number, loosely compared; prefix; contains (inside the first and last digit); suffix
        assertEquals("[true, true, true, true]",
                String.valueOf(check("+1 555-123-4567", "9001112222", "1777222", "5559990000")));
        // another number with the same last four digits; a prefix that is not at the start; "777"
        // only at the start; a number ending otherwise
        assertEquals("[false, false, false, false]",
                String.valueOf(check("5559994567", "1900222", "7771234", "5550000123")));
        // a withheld number, too short to contain anything, goes on past the contains rule
        assertEquals("[false]", String.valueOf(check("")));
    }

    private static BlockCall rule(String number, int type) {
        BlockCall call = new BlockCall();
        call.setNumber(number);
        call.setType(type);
        call.setTime(System.currentTimeMillis());
        return call;
    }

    private static List<Boolean> insert(BlockCall... calls) {
        final List<Boolean> results = new ArrayList<>();
        for (BlockCall call : calls) {
            BlockActions.insertBlockCall(call, new BlockResultCallback() {
                @Override
                public void onResult(boolean success) {
                    results.add(success);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    private static List<Boolean> check(String... numbers) {
        final List<Boolean> results = new ArrayList<>();
        for (String number : numbers) {
            CallFilter.checkIncoming(number, new CheckResultCallback() {
                @Override
                public void onCheckResult(boolean shouldBlock, boolean isContact) {
                    results.add(shouldBlock);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }
}
