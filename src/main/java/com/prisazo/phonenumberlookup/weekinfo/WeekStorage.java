/*
 * Loads and saves weekday selections through WeekDao on pool threads. Loading fills each
 * WeekInfo's display name before passing the list to a WeekSelectListener on the main thread.
 * Saving writes only non-empty lists and reports nothing back.
 */
package com.prisazo.phonenumberlookup.weekinfo;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.WeekInfo;
import com.prisazo.phonenumberlookup.database.whitelist.WeekDao;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.TimeUtils;

import java.util.ArrayList;

public class WeekStorage {

    public static void loadWeeks(WeekSelectListener listener) {
        new LoadWeeksTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void saveWeeks(ArrayList<WeekInfo> weeks) {
        new SaveWeeksTask(weeks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * There is no onPostExecute override, so the caller gets no completion notice.
     */
    private static class SaveWeeksTask extends AsyncTask<String, Integer, ArrayList<WeekInfo>> {

        private ArrayList<WeekInfo> weeks;

        @Override
        protected ArrayList<WeekInfo> doInBackground(String... strings) {
            return compute(strings);
        }

        public SaveWeeksTask(ArrayList<WeekInfo> weeks) {
            this.weeks = weeks;
        }


        protected ArrayList<WeekInfo> compute(String... params) {
            // A null or empty list is not written; it is returned as is.
            if (weeks != null && weeks.size() > 0) {
                WeekDao.getInstance().saveWeeks(weeks);
            }
            return weeks;
        }
    }


    private static class LoadWeeksTask extends AsyncTask<String, Integer, ArrayList<WeekInfo>> {

        private WeekSelectListener listener;

        @Override
        protected ArrayList<WeekInfo> doInBackground(String... strings) {
            return compute(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<WeekInfo> weekInfoArrayList) {
            deliver(weekInfoArrayList);
        }

        public LoadWeeksTask(WeekSelectListener listener) {
            this.listener = listener;
        }


        protected ArrayList<WeekInfo> compute(String... params) {
            // The cast is not inside a try, so a non-ArrayList result from the DAO throws
            // ClassCastException in the background thread.
            ArrayList<WeekInfo> list = (ArrayList<WeekInfo>) WeekDao.getInstance().getWeeks();
            if (Logger.enabled) {
                Logger.log("wbb", "list: " + list);
            }

            if (list != null && list.size() > 0) {
                for (WeekInfo week : list) {
                    // A weekId of -1 marks the every-day entry and gets the R.string.All text. Any
                    // other id, such as 3, gets TimeUtils.getWeekdayName(3).
                    if (week.getWeekId() == -1) {
                        week.setWeek(AmericaApplication.getInstance().getString(R.string.All));
                    } else {
                        week.setWeek(TimeUtils.getWeekdayName(week.getWeekId()));
                    }
                }

            }
            // A null or empty list is returned unchanged.
            return list;
        }

        protected void deliver(ArrayList<WeekInfo> weekInfoArrayList) {
            super.onPostExecute(weekInfoArrayList);
            if (null != listener) {
                // The listener may get null when the DAO returned none.
                listener.onWeeksLoaded(weekInfoArrayList);
            }
        }
    }
}
