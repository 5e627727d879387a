package com.prisazo.phonenumberlookup.weekinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisazo.phonenumberlookup.bean.WeekInfo;
import com.prisazo.phonenumberlookup.database.whitelist.WeekDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The do-not-disturb weekdays: the picker loads and saves them through WeekStorage, and
 * NumberQuery asks WeekDao.isTodaySelected on each incoming call.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekStorageStoreTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void theEightSeededRowsLoadNamedAndTodayOrAllDecides() {
        ArrayList<WeekInfo> weeks = load();
        StringBuilder names = new StringBuilder();
        for (WeekInfo week : weeks) {
            names.append(week.getWeek()).append(',');
        }
        assertEquals("All,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday,", names.toString());

        String today = new SimpleDateFormat("EEEE").format(new Date());
        for (WeekInfo week : weeks) {
            week.setSelect(!today.equals(week.getWeek()) && week.getWeekId() != -1);
        }
        WeekStorage.saveWeeks(weeks);
        assertFalse(WeekDao.getInstance().isTodaySelected());

        weeks = load();
        for (WeekInfo week : weeks) {
            week.setSelect(today.equals(week.getWeek()));
        }
        WeekStorage.saveWeeks(weeks);
        assertTrue(WeekDao.getInstance().isTodaySelected());
        assertEquals(8, load().size());

        for (WeekInfo week : weeks) {
            week.setSelect(week.getWeekId() == -1);
        }
        WeekStorage.saveWeeks(weeks);
        assertTrue(WeekDao.getInstance().isTodaySelected());
    }

    private static ArrayList<WeekInfo> load() {
        final List<ArrayList<WeekInfo>> loaded = new ArrayList<>();
        WeekStorage.loadWeeks(new WeekSelectListener() {
            @Override
            public void onWeeksLoaded(ArrayList<WeekInfo> weekList) {
                loaded.add(weekList);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return loaded.get(0);
    }
}
