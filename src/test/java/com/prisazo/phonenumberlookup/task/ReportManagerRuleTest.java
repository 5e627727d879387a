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
        check("5550100", allowed);
        report("5550100", 0);
        check("5550100", allowed);
        report("5550111", 23 * hour);
        check("5550111", allowed);
        report("5550122", 25 * hour);
        check("5550122", allowed);
        report("5550122", 0);
        check("5550122", allowed);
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
