/*
 * Merges a new and an existing call-log list into one list without duplicates, on a pool thread.
 * The existing entries go into a LinkedHashSet first and the new ones after. The set drops
 * duplicates by CallLogBean equality and keeps first-seen order. The callback fires only for a
 * non-empty result.
 */
package com.prisazo.phonenumberlookup.dedup;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class CallLogMerger {

    /**
     * newCallLog becomes firstList and existOldLog becomes secondList.
     */
    public static void merge(ArrayList<CallLogBean> newCallLog, ArrayList<CallLogBean> existOldLog, CallLogMergeCallback callback) {
        new DedupTask(newCallLog, existOldLog, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DedupTask extends AsyncTask<String, Integer, ArrayList<CallLogBean>> {

        private ArrayList<CallLogBean> firstList;
        private ArrayList<CallLogBean> secondList;
        private CallLogMergeCallback callback;

        @Override
        protected ArrayList<CallLogBean> doInBackground(String... strings) {
            return compute(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogBean> merged) {
            deliver(merged);
        }

        public DedupTask(ArrayList<CallLogBean> firstList, ArrayList<CallLogBean> secondList, CallLogMergeCallback listener) {
            this.firstList = firstList;
            this.secondList = secondList;
            this.callback = listener;
        }


        protected ArrayList<CallLogBean> compute(String... params) {
            try {
                // firstList.size() is read before any null check, so a null firstList throws here.
                // That exception is caught, null is returned and no callback follows.
                LinkedHashSet<CallLogBean> sum = new LinkedHashSet<>(firstList.size());
                if (secondList != null && secondList.size() > 0) {
                    // Because old entries go in first, an equal new entry is not added. For
                    // example, old [A, B] and new [B', C], where B equals B', give [A, B, C] with
                    // the old B.
                    sum.addAll(secondList);
                }
                if (firstList != null && firstList.size() > 0) {
                    sum.addAll(firstList);
                }
                if (Logger.enabled) {
                    // This logs only the size of the new list, not the combined input.
                    Logger.log("wbb", "未去重数据： " + firstList.size());
                }
                ArrayList<CallLogBean> list = new ArrayList<>();
                list.addAll(sum);

                // An empty merge returns null, so deliver skips the callback.
                if (list.size() > 0) {
                    if (Logger.enabled) {
                        Logger.log("wbb", "去重数据： " + list.size());
                    }
                    return list;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void deliver(ArrayList<CallLogBean> merged) {
            super.onPostExecute(merged);
            if (null != callback && merged != null) {
                callback.onMerged(merged);
            }
        }
    }
}
