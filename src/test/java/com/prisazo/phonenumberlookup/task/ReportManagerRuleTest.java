package com.prisazo.phonenumberlookup.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisazo.phonenumberlookup.bean.ReportedContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * One report per number a day: ReportNumberActivity stores each report through
 * ReportManager.reportContent, and the call screens ask ReportManager.checkReported first.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerRuleTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aNumberMayBeReportedAgainOnlyADayAfterItsLastReport() {
        long hour = 60 * 60 * 1000L;
        List<Boolean> allowed = new ArrayList<>();
        // Numbers of their own: the DAO singleton and its rows outlive a test.
        String n = "555" + System.nanoTime();
        check(n + "0", allowed);
        report(n + "0", 0);
        check(n + "0", allowed);
        report(n + "1", 23 * hour);
        check(n + "1", allowed);
        report(n + "2", 25 * hour);
        check(n + "2", allowed);
        report(n + "2", 0);
        check(n + "2", allowed);
        assertEquals("[true, false, false, true, false]", allowed.toString());
    }

    /** A report made {@code ago} milliseconds before now. */
    private static void report(String number, long ago) {
        ReportedContent content = new ReportedContent();
        content.setNumber(number);
        content.setType("1");
        content.setTime(System.currentTimeMillis() - ago);
        ReportManager.reportContent(content);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(String number, final List<Boolean> allowed) {
        ReportManager.checkReported(number, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                allowed.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
