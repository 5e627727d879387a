/*
 * Stores a user-supplied name for a phone number locally and then uploads it on a pool thread.
 * updateCallLogName starts an UpdateNameTask. Its background step first writes the name into the
 * SearchContacts record for the number, creating one from the CallLogBean if none matches, and
 * broadcasts blockedDataUpdateAction so listeners reload. Only when the network is connected does
 * it then post a JSON payload with the number, encoded name, type and t_p value. The task's
 * Boolean result reflects the local save alone, and an upload failure does not change it.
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

import org.json.JSONObject;

/**
 * Utility class to save a reported caller name in the contact table and upload it.
 */
public class CallLogNameUpdater {

    /**
     * A new task is built on each call because an AsyncTask instance can execute only once.
     * THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of queuing on the serial
     * default executor.
     */
    public static void updateCallLogName(CallLogBean callLog, String telNumber, String name, String type) {
        new UpdateNameTask(callLog, telNumber, name, type)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The inputs come through the constructor, not through execute parameters, so the params array
     * reaching doInBackground is empty.
     */
    public static class UpdateNameTask extends AsyncTask<String, Void, Boolean> {
        private String telNumber;
        private String name;
        private String type;
        private CallLogBean callLog;

        public UpdateNameTask(CallLogBean callLog, String telNumber, String name, String type) {
            this.telNumber = telNumber;
            this.name = name;
            this.type = type;
            this.callLog = callLog;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread, which is why the database write and the HTTP post happen
            // here.
            return uploadName(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread with the Boolean returned from doInBackground.
            notifyResult(result);
        }

        /**
         * The local save comes before any network work, so the name is kept even when offline or
         * when the post throws. The returned value is that save result only.
         */
        protected Boolean uploadName(String[] params) {
            boolean success = saveContact(callLog, telNumber, name);
            if (AppUtils.isNetworkConnected(AmericaApplication.getInstance())) {
                try {
                    String tp = callLog.getT_p();
                    // The name inside the payload is passed through AppUtils.encodeValue, and the
                    // whole JSON string is then passed through StringEncoder.encode as the content
                    // parameter.
                    JSONObject content = new JSONObject();
                    content.put("tel_number", telNumber);
                    content.put("name", AppUtils.encodeValue(name));
                    content.put("type", type);
                    content.put("t_p", tp);

                    String contentParam = content.toString();

                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("device", "android");//平台，android(安卓)，ios(苹果)
                    requestParams.put("version", AppUtils.getVersionName(AmericaApplication.getInstance()));//程序版本号
                    requestParams.put("cc", CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getCountry_code());//国家代码
                    requestParams.put("tel_number", telNumber);//电话号码
                    // stamp is computed by AppUtils.getStamp from the context and this telephone
                    // number, so it depends on the number being sent.
                    requestParams.put("stamp", AppUtils.getStamp(AmericaApplication.getInstance(), telNumber));
                    requestParams.put("country", CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getIso_code());//国家ISO
                    requestParams.put("content", StringEncoder.encode(contentParam));//json数据

                    String result = HttpPoster.post(ServerAddress.url("https://api.numbers.example/c_l/c_l_r_nam.php"), requestParams);//http请求发出
                    // The response is only logged, when logging is enabled and the response is
                    // non-empty. It is not parsed and does not affect the returned value.
                    if (result != null && !"".equals(result)) {
                        if (Logger.enabled) Logger.log("wbb", "result：" + result);
                    }
                } catch (Exception e) {
                }
            }
            return success;
        }

        /**
         * The base onPostExecute does nothing, so a successful save triggers no further
         * main-thread action here.
         */
        protected void notifyResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
            }
        }

        /**
         * Returns true once the record is saved and the broadcast is sent, and false if any step
         * throws. An existing record found by old telephone number only gets its name, search name
         * and reported-name flag changed; its other fields are kept.
         */
        private boolean saveContact(CallLogBean callLog, String telNumber, String name) {
            try {
                SearchContacts contacts = SearchContactsDao.getInstance().getContactByOldNumber(telNumber);
                if (contacts != null) {
                    contacts.setName(name);
                    contacts.setReportName(true);
                    contacts.setSearchNmae(name);
                    SearchContactsDao.getInstance().saveContact(contacts);
                    LocalBroadcastManager.getInstance(AmericaApplication.getInstance()).
                            sendBroadcast(new Intent(BroadcastActions.blockedDataUpdateAction));
                } else {
                    // With no stored record, the call log's fields are copied into a new
                    // SearchContacts. Later setters on the same field win, so old_tel_number ends
                    // up as callLog's value and tel_number as getTel_number(), not telNumber or
                    // getNumber().
                    SearchContacts c = new SearchContacts();
                    c.setOld_tel_number(telNumber);
                    c.setTel_number(callLog.getNumber());
                    c.setType(callLog.getTypeString());
                    c.setFaild_error_log(callLog.getFaild_error_log());
                    c.setName(callLog.getName());
                    c.setSearchNmae(callLog.getSearch_name());
                    c.setOld_tel_number(callLog.getOld_tel_number());
                    // Optional text fields are copied only when they are non-null and non-empty;
                    // otherwise the new record keeps its defaults.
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
                    // belong_area alone is set to an empty string when missing, so the saved
                    // record always has a non-null area.
                    String belong_area = callLog.getBelong_area();
                    if(belong_area != null && !"".equals(belong_area)){
                        c.setBelong_area(belong_area);
                    }else{
                        c.setBelong_area("");
                    }
                    // The call log's comment tags are stored as the contact's soft comments.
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
                    c.setType_label(callLog.getType_label());
                    c.setReport_count(callLog.getReport_count());
                    // Replaces the call log name copied above, so the reported name is what gets
                    // saved, together with the reported-name flag.
                    c.setName(name);
                    c.setReportName(true);
                    SearchContactsDao.getInstance().saveContact(c);
                    LocalBroadcastManager.getInstance(AmericaApplication.getInstance()).
                            sendBroadcast(new Intent(BroadcastActions.blockedDataUpdateAction));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
