/*
 * Runs two report-related database operations off the main thread, each call starting a new task
 * on the thread pool executor. reportContent saves a ReportedContent through ReportedContentDao
 * and then sends a broadcast with action reprot_number. checkReported asks the DAO whether a
 * number may be reported and hands the answer to a ResultCallback on the main thread.
 */
package com.prisazo.phonenumberlookup.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.ReportedContent;
import com.prisazo.phonenumberlookup.database.ReportedContentDao;

/**
 * Helper class for reporting content.
 */
public class ReportManager {

    public static void reportContent(ReportedContent content) {
        new ReportContentTask(content)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void checkReported(String telNumber, ResultCallback callback) {
        new CheckReportedTask(telNumber, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ReportContentTask extends AsyncTask<String, Void, Boolean> {
        private ReportedContent content;

        ReportContentTask(ReportedContent content) {
            this.content = content;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return sendReport(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        protected Boolean sendReport(String... params) {
            // Always returns true. An exception from saveReport propagates out of doInBackground
            // instead of producing false.
            ReportedContentDao.getInstance().saveReport(content);
            return true;
        }

        protected void notifyResult(Boolean result) {
            super.onPostExecute(result);
            // Uses the application context's sendBroadcast, not the LocalBroadcastManager used by
            // the other tasks, so receivers must register through a Context for this exact action
            // string.
            AmericaApplication.getInstance()
                    .sendBroadcast(new Intent("reprot_number"));
        }
    }

    private static class CheckReportedTask extends AsyncTask<String, Void, Boolean> {
        private String telNumber;
        private ResultCallback callback;

        CheckReportedTask(String telNumber, ResultCallback callback) {
            this.callback = callback;
            this.telNumber = telNumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return queryReported(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        /**
         * The DAO query runs on the background thread, and its Boolean becomes the task result.
         */
        protected Boolean queryReported(String... params) {
            return ReportedContentDao.getInstance().isReportAllowed(telNumber);
        }

        protected void notifyResult(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the callback may touch views. callback must be non-null,
            // and the Boolean is unboxed because onResult takes a boolean.
            callback.onResult(result);
        }
    }
}
