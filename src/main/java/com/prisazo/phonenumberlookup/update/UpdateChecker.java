/*
 * Asks an update service whether a newer app version exists and whether installing it is forced.
 * UpdateTask sends a GET on a pool thread, reads the JSON reply, and maps the outcome to one of
 * three UpdateListener calls on the main thread. The UpdateCallback variant wraps that listener
 * with throttling kept in PrefStore: a daily timestamp limits prompts to one per day, and a
 * first-forced timestamp controls when a forced update is reported as forced.
 */
package com.prisazo.phonenumberlookup.update;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.http.ServerAddress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateChecker {

    public static void check(UpdateListener listener) {
        new UpdateTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void check(final UpdateCallback callback) {
        check(new UpdateListener() {
            @Override
            public void onUpdateAvailable(String url, boolean forced) {
                if (forced) {
                    // A recorded time of 0 always passes, so the first forced update is reported
                    // as forced. After that, forced is reported again only after seven days.
                    if (System.currentTimeMillis() - PrefStore.getSevenDaysAgoForceUpdateTime() >= 7 * DateUtils.DAY_IN_MILLIS) {
                        if (Logger.enabled) Logger.log("devlog", "七天后");
                        if (callback != null) callback.onResult(url, true);
                    } else if (!DateUtils.isToday(PrefStore.getAppUpdateTime())) {
                        if (callback != null) callback.onResult(url, false);
                    }
                    // 记录第一次更新时间
                    if (PrefStore.getSevenDaysAgoForceUpdateTime() == 0) {
                        PrefStore.setSevenDaysAgoForceUpdateTime(System.currentTimeMillis());
                    }
                } else {
                    // A normal update is reported at most once per day and resets the forced
                    // timestamp, so a later forced update starts a fresh seven-day window.
                    if (!DateUtils.isToday(PrefStore.getAppUpdateTime())) {
                        if (callback != null) callback.onResult(url, false);
                        // 清空时间戳
                        PrefStore.setSevenDaysAgoForceUpdateTime(0);
                    }
                }
                // The daily timestamp is saved after every available result, even when nothing was
                // reported. onError saves nothing, so a failed check does not use up the day.
                PrefStore.saveAppUpdateTime();
            }

            @Override
            public void onUpToDate() {
                PrefStore.saveAppUpdateTime();
            }

            @Override
            public void onError() { }
        });
    }

    private static class UpdateTask extends AsyncTask<String, Void, String> {
        private UpdateListener listener;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order
         * for this task.
         */
        private boolean forced = false;

        public UpdateTask(UpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                String urlStr = "https://info.lookup.example/gonglue_xilie/ping.php"
                        + "?id=" + AppUtils.getUid(AmericaApplication.getInstance())
                        + "&version=" + AppUtils.getVersionName(AmericaApplication.getInstance())
                        + "&is_android=1";
                URL url = new URL(ServerAddress.url(urlStr));
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    if (Logger.enabled) Logger.log("devlog", sb.toString());

                    JSONObject obj = new JSONObject(sb.toString());
                    int status = obj.getInt("status");
                    int in_control = obj.getInt("in_control");
                    // An update is offered only when status is 1 and in_control is 0; any other
                    // pair, like a non-200 response, returns null. An empty update_url returns the
                    // marker "no", meaning the app is up to date.
                    if (status == 1 && in_control == 0) {
                        String update_url = obj.getString("update_url");
                        if (update_url == null || "".equals(update_url)) {
                            return "no";
                        }
                        String min_version_in_maintenance_mode = obj.getString("min_version_in_maintenance");
                        int min_version = AppUtils.parseVersionCode(min_version_in_maintenance_mode);
                        int versionCode = AppUtils.getVersionCode(AmericaApplication.getInstance());
                        // The update is forced when the installed version code is at or below the
                        // parsed minimum. For example, a minimum of 120 forces versions 118 and
                        // 120 but not 121.
                        if (versionCode <= min_version) {
                            forced = true;
                            if (Logger.enabled) Logger.log("devlog", "强制升级");
                        } else {
                            forced = false;
                            if (Logger.enabled) Logger.log("devlog", "普通升级");
                        }
                        return update_url;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // A null result from any failure maps to onError, the marker "no" maps to onUpToDate,
            // and any other string is taken as the download URL.
            if (url == null || "".equals(url)) {
                if (listener != null) listener.onError();
            } else if ("no".equals(url)) {
                if (listener != null) listener.onUpToDate();
            } else {
                if (listener != null) listener.onUpdateAvailable(url, forced);
            }
        }
    }
}
