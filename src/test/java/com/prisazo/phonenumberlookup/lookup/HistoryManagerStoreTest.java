package com.prisazo.phonenumberlookup.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The search history as SearchActivity keeps it: each search result saved, the list read back
 * newest first, and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerStoreTest {

    @Before
    public void runTasksInlineOnAnEmptyHistory() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The database singleton outlives a test, and so do its rows.
        HistoryManager.clearHistory();
    }

    @Test
    public void savedSearchesComeBackNewestFirstUntilCleared() throws Exception {
        final List<CallLogBean> saved = new ArrayList<>();
        BeanCallback onSaved = new BeanCallback() {
            @Override
            public void onBeanLoaded(CallLogBean bean) {
                saved.add(bean);
            }
        };
        HistoryManager.saveHistory(result("+15550100", "Ann"), onSaved);
        Thread.sleep(5);
        HistoryManager.saveHistory(result("+15550199", "Bob"), onSaved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, saved.size());

        ArrayList<CallLogBean> history = load();
        assertEquals(2, history.size());
        assertEquals("+15550199 Bob", history.get(0).getNumber() + " " + history.get(0).getName());
        assertEquals("+15550100 Ann", history.get(1).getNumber() + " " + history.get(1).getName());

        HistoryManager.clearHistory();
        assertTrue(load().isEmpty());
    }

    /** A lookup result as NumberSearch builds it. */
    private static CallLogBean result(String number, String name) {
        CallLogBean bean = new CallLogBean();
        bean.setNumber(number);
        bean.setTel_number(number);
        bean.setOld_tel_number(number);
        bean.setName(name);
        bean.setSearch_name(name);
        bean.setReport_count("");
        return bean;
    }

    private static ArrayList<CallLogBean> load() {
        final List<ArrayList<CallLogBean>> loaded = new ArrayList<>();
        HistoryManager.loadHistory(new ListCallback() {
            @Override
            public void onListLoaded(ArrayList<CallLogBean> data) {
                loaded.add(data);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return loaded.get(0);
    }
}
