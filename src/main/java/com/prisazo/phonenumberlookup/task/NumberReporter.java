/*
 * Sends a report about a phone number to the server and, when the reply is usable, records the
 * report locally. reportCallNumber starts a ReportNumberTask on the pool executor. Its background
 * step builds a JSON payload with country code, number, report type, user, version, device, uid
 * and IP, encodes it, and posts it with uid and stamp parameters. If the reply parses as JSON with
 * an int-readable status, the matching SearchContacts record gets the type label and an
 * incremented report count. Otherwise, when no record matches, a new one is built from the
 * CallLogBean with a count of 1. Either way blockedDataUpdateAction is broadcast, and the raw
 * reply is the task's result.
 */
package com.prisazo.phonenumberlookup.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.prisazo.phonenumberlookup.http.HttpPoster;
import com.prisazo.phonenumberlookup.http.ServerAddress;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class responsible for reporting a phone number.
 */
public class NumberReporter {

    /**
     * A fresh task is created on each call and run on the thread pool, so reports do not wait
     * behind other AsyncTasks on the serial executor.
     */
    public static void reportCallNumber(CallLogBean callLog, String telNumber, String reportType, String typeLabel) {
        new ReportNumberTask(callLog, telNumber, reportType, typeLabel)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fields hold the constructor inputs. Execution passes no params, so the String array given to
     * doInBackground is empty.
     */
    public static class ReportNumberTask extends AsyncTask<String, Void, String> {
        private String telNumber;
        private String reportType;
        private String typeLabel;
        private CallLogBean callLog;

        public ReportNumberTask(CallLogBean callLog, String telNumber, String reportType, String typeLabel) {
            this.telNumber = telNumber;
            this.reportType = reportType;
            this.typeLabel = typeLabel;
            this.callLog = callLog;
        }

        @Override
        protected String doInBackground(String... params) {
            return submitReport(params);
        }

        @Override
        protected void onPostExecute(String s) {
            notifyResult(s);
        }

        /**
         * The device type inside the JSON comes from AppUtils.getDeviceType, while the outer
         * request's device parameter is the fixed string android.
         */
        protected String submitReport(String[] params) {
            if (Logger.enabled) Logger.log("wbb", "telNumber: " + telNumber);
            String type = AppUtils.getDeviceType();
            String version = AppUtils.getVersionName(AmericaApplication.getInstance());
            String ip = AppUtils.getIpAddress();
            String user = AppUtils.getUserName(AmericaApplication.getInstance());

            // Both strings start empty. content stays empty if building the JSON throws, which
            // skips the post. response stays empty if the post is skipped or throws, which skips
            // the local update, and it is what the task returns.
            String response = "";
            String content = "";
            try {
                JSONObject json = new JSONObject();
                json.put("cc", CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getCountry_code());
                json.put("tel_number", telNumber);
                json.put("report_type", reportType);
                json.put("user", user);
                json.put("version", version);
                json.put("device", type);
                json.put("uid", AppUtils.getUid(AmericaApplication.getInstance()));
                json.put("ip", ip);
                if (Logger.enabled) Logger.log("wbb", "content: " + json.toString());
                content = StringEncoder.encode(json.toString());
                if (Logger.enabled) Logger.log("wbb", "content: " + content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!"".equals(content)) {
                try {
                    HashMap<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("device", "android");//平台，android(安卓)，ios(苹果)
                    requestParams.put("uid", AppUtils.getUid(AmericaApplication.getInstance()));
                    requestParams.put("version", AppUtils.getVersionName(AmericaApplication.getInstance()));//程序版本号
                    // Unlike the name upload, the stamp here is computed from the uid rather than
                    // from the phone number.
                    requestParams.put("stamp", AppUtils.getStamp(AmericaApplication.getInstance(), AppUtils.getUid(AmericaApplication.getInstance())));
                    requestParams.put("content", content);//json数据

                    response = HttpPoster.post(ServerAddress.url("https://api.numbers.example/c_l/c_l_r_num.php"), requestParams);//http post请求发出
                } catch (Exception e) {
                    if (Logger.enabled) Logger.log("wbb", "ExceptionREPORT_NUMBER: " + e.getMessage());
                }
            }
            if (Logger.enabled) Logger.log("reportNumber", "enlode_result：" + response);
            try {
                // A null or empty response is treated alike: the local update is skipped.
                if (response != null && !"".equals(response)) {
                    JSONObject result = new JSONObject(response);
                    // Only the field's presence matters. getInt throws JSONException when status
                    // is missing or not readable as an int, which jumps to the outer catch and
                    // skips the local update; any int-readable value passes.
                    result.getInt("status");
                    try {
                        SearchContacts contacts = SearchContactsDao.getInstance().getContactByOldNumber(telNumber);
                        if(contacts != null){
                            contacts.setType_label(typeLabel);
                            // report_count is stored as a string. A null or empty count becomes
                            // "1"; otherwise it is parsed and incremented, so "4" becomes "5". A
                            // non-numeric count makes parseInt throw, which is caught below, so
                            // nothing is saved.
                            if(contacts.getReport_count() == null || "".equals(contacts.getReport_count())){
                                contacts.setReport_count("1");
                            }else{
                                int reportCount = Integer.parseInt(contacts.getReport_count());
                                reportCount++;
                                contacts.setReport_count(String.valueOf(reportCount));
                            }
                            // Only the type_label and report_count columns are written, leaving
                            // the record's other stored fields untouched.
                            SearchContactsDao.getInstance().updateContactFields(contacts,"type_label", "report_count");
                            LocalBroadcastManager.getInstance(AmericaApplication.getInstance()).
                                    sendBroadcast(new Intent(BroadcastActions.blockedDataUpdateAction));
                        }else{
                            // With no stored record, a new one is filled from the call log the
                            // same way CallLogNameUpdater does, but with the given type label and
                            // a count of 1.
                            SearchContacts c = new SearchContacts();
                            c.setOld_tel_number(telNumber);

                            c.setTel_number(callLog.getNumber());
                            c.setType(callLog.getTypeString());
                            c.setFaild_error_log(callLog.getFaild_error_log());
                            c.setName(callLog.getName());
                            c.setSearchNmae(callLog.getSearch_name());
                            c.setOld_tel_number(callLog.getOld_tel_number());
                            String operator = callLog.getOperator();
                            if (operator != null && !"".equals(operator)) {
                                c.setOperator(operator);
                            }
                            String format_tel_number = callLog.getFormat_tel_number();
                            if (format_tel_number != null && !"".equals(format_tel_number)) {
                                c.setFormat_tel_number(format_tel_number);
                            }
                            c.setTel_number(callLog.getTel_number());
                            c.setT_p(callLog.getT_p());
                            String avatar = callLog.getAvatar();
                            if (avatar != null && !"".equals(avatar)) {
                                c.setAvatar(avatar);
                            }
                            String belong_area = callLog.getBelong_area();
                            if(belong_area != null && !"".equals(belong_area)){
                                c.setBelong_area(belong_area);
                            }else{
                                c.setBelong_area("");
                            }
                            String comment_tags = callLog.getComment_tags();
                            if (comment_tags != null && !"".equals(comment_tags)) {
                                c.setSoft_comments(comment_tags);
                            }
                            String country = callLog.getCountry();
                            if (country != null && !"".equals(country)) {
                                c.setCountry(country);
                            }
                            String address = callLog.getAddress();
                            if (address != null && !"".equals(address)) {
                                c.setAddress(address);
                            }
                            c.setType_label(typeLabel);
                            c.setReport_count("1");
                            SearchContactsDao.getInstance().saveContact(c);
                            LocalBroadcastManager.getInstance(AmericaApplication.getInstance()).
                                    sendBroadcast(new Intent(BroadcastActions.blockedDataUpdateAction));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even when the local update fails, so the result is the server reply
            // regardless.
            return response;
        }

        /**
         * The base onPostExecute is empty, so no result is delivered back to a caller on the main
         * thread.
         */
        protected void notifyResult(String result) {
            super.onPostExecute(result);
        }
    }
}
