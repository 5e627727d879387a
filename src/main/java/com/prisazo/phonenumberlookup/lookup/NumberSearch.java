/*
 * Looks up a phone number on a remote service off the main thread and turns the JSON reply into a
 * CallLogBean. search starts a SearchTask on the shared thread pool. doInBackground posts the
 * number, the country codes, device identifiers and a stamp, and fills the bean field by field
 * when the reply's status is 1. onPostExecute runs back on the main thread: it hands the bean or
 * null to the callback first, then passes a non-null bean to ContactSaver. Any failure, from an
 * empty reply to a missing JSON key, yields null instead of an exception.
 */
package com.prisazo.phonenumberlookup.lookup;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.http.HttpPoster;
import com.prisazo.phonenumberlookup.http.ServerAddress;

import java.util.HashMap;

import org.json.JSONObject;

public class NumberSearch {

    /**
     * Returns at once, and the result arrives later through listener on the main thread, possibly
     * as null. Each call builds its own task, so concurrent searches share no state.
     */
    public static void search(String defaultCc, String cc, int sourceType, String number, String is_contacts, String cid, BeanCallback listener) {
        new SearchTask(defaultCc, cc, sourceType, number, is_contacts, cid, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SearchTask extends AsyncTask<String, Void, CallLogBean> {

        private CallLogBean result;
        private BeanCallback listener;
        private JSONObject response;
        private String number;
        private int sourceType;
        private String defaultCc;
        private String cc;
        /**
         * Null arguments are replaced by an empty string in the constructor, so the request map
         * always carries these two keys with a non-null value.
         */
        private String is_contacts = "";
        private String cid = "";

        SearchTask(String defaultCc, String cc, int sourceType, String number, String is_contacts, String cid, BeanCallback listener) {
            this.listener = listener;
            this.number = number;
            this.sourceType = sourceType;
            this.defaultCc = defaultCc;
            this.cc = cc;
            if (is_contacts != null) this.is_contacts = is_contacts;
            if (cid != null) this.cid = cid;
        }

        @Override
        protected CallLogBean doInBackground(String... params) {
            try {
                // A null cc falls back to defaultCc, so in that case default_cc and cc are sent
                // with the same value.
                if (cc == null) cc = defaultCc;

                String url = ServerAddress.url("https://app.lookup.example/search.php");
                HashMap<String, String> map = new HashMap<>();
                map.put("tel_number", number);
                map.put("device", "android");
                map.put("uid", AppUtils.getUid(AmericaApplication.getInstance()));
                map.put("version", AppUtils.getVersionName(AmericaApplication.getInstance()));
                map.put("default_cc", defaultCc);
                map.put("cc", cc);
                map.put("stamp", AppUtils.getStamp(AmericaApplication.getInstance(), number));
                map.put("cid", cid);
                map.put("is_contacts", is_contacts);
                if (Logger.enabled)
                    Logger.log("searchNumber", "params:" + map.toString());
                String result = HttpPoster.post(url, map);
                // A null or empty body ends the search with null before any JSON parsing.
                if (result == null || "".equals(result)) return null;
                if (Logger.enabled)
                    Logger.log("searchNumber", "response:" + result);

                this.result = new CallLogBean();
                this.result.setNumber(number);
                // The org.json getInt and getString calls throw when a key is missing, so every
                // key read below is required. One absent field sends control to the catch block,
                // and the whole search returns null.
                JSONObject obj = new JSONObject(result);
                int status = obj.getInt("status");
                // Any status other than 1 skips this block and falls through to return null.
                if (status == 1) {
                    this.response = obj;
                    String type_label_id = obj.getString("type_label");
                    this.result.setType_label_id(type_label_id);
                    this.result.setType_label(CallDisplayHelper.getSpamLabel(AmericaApplication.getInstance(), type_label_id));
                    String type = obj.getString("type");
                    // search_type is set only for the two type values that have a label, while
                    // typeString keeps the raw value for every type.
                    if (type != null && ("Mobile".equals(type) || "Fixed line".equals(type))) {
                        this.result.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.getInstance(), type));
                    }
                    this.result.setTypeString(type);
                    int faild_error_log = obj.getInt("faild_error_log");
                    this.result.setFaild_error_log(faild_error_log);
                    this.result.setNumber(number);
                    obj.getInt("area_error_log");
                    String name = obj.getString("name");
                    // A non-empty server name goes into both name and search_name. name may still
                    // be replaced below by a device contact name, but search_name keeps the
                    // server's.
                    if (name != null && !"".equals(name)) {
                        this.result.setName(name);
                        this.result.setSearch_name(name);
                    } else {
                        this.result.setName("");
                    }
                    String old_tel_number = obj.getString("old_tel_number");
                    // When the server reports an older form of the number, it replaces the bean's
                    // number; otherwise old_tel_number just mirrors the number that was searched.
                    // The formatting fallback below works on getNumber(), so it follows this
                    // choice.
                    if (old_tel_number != null && !"".equals(old_tel_number)) {
                        this.result.setOld_tel_number(old_tel_number);
                        this.result.setNumber(old_tel_number);
                    } else {
                        this.result.setOld_tel_number(number);
                    }
                    String operator = obj.getString("operator");
                    if (operator != null && !"".equals(operator)) {
                        this.result.setOperator(operator);
                    }
                    String format_tel_number = obj.getString("format_tel_number");
                    if (format_tel_number != null && !"".equals(format_tel_number)) {
                        this.result.setFormat_tel_number(format_tel_number);
                    } else {
                        // Local formatting is used only when the server sends no formatted number,
                        // and a null result from it is stored as an empty string.
                        String formatNumber = CallSilencer.formatPhoneNumber(this.result.getNumber());
                        if (formatNumber != null) {
                            this.result.setFormat_tel_number(formatNumber);
                        } else {
                            this.result.setFormat_tel_number("");
                        }
                    }
                    String tel_number = obj.getString("tel_number");
                    this.result.setTel_number(tel_number);
                    String t_p = obj.getString("t_p");
                    this.result.setT_p(t_p);
                    String avatar = obj.getString("avatar");
                    if (avatar != null && !"".equals(avatar)) {
                        this.result.setAvatar(avatar);
                    }

                    String report_count = obj.getString("report_count");
                    if ("".equals(report_count)) {
                        this.result.setReport_count("");
                    } else {
                        this.result.setReport_count(report_count);
                    }
                    String belong_area = obj.getString("belong_area");
                    if (belong_area != null && !"".equals(belong_area)) {
                        this.result.setBelong_area(belong_area);
                    } else {
                        this.result.setBelong_area("");
                    }
                    String soft_comments_tags = obj.getString("soft_comments_tags");
                    if (soft_comments_tags != null && !"".equals(soft_comments_tags)) {
                        this.result.setComment_tags(soft_comments_tags);
                    }

                    String country = obj.getString("country");
                    if (country != null && !"".equals(country)) {
                        this.result.setCountry(country);
                    }
                    String address = obj.getString("address");
                    if (address != null && !"".equals(address)) {
                        this.result.setAddress(address);
                    }

                    // The contact lookup uses the number as searched, not old_tel_number. A match
                    // marks the bean as a contact and makes the contact name win over the server
                    // name.
                    String contactName = CallDisplayHelper.getContactName(AmericaApplication.getInstance(), number);
                    if (contactName != null && !"".equals(contactName)) {
                        this.result.setContact(true);
                        this.result.setName(contactName);
                    }
                    return this.result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.enabled)
                    Logger.log("devlog", "Exception: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(CallLogBean result) {
            super.onPostExecute(result);
            // The listener is told first, with null for every failure, before anything is saved.
            if (listener != null) {
                listener.onBeanLoaded(result);
            }
            if (result != null) {
                // Only a non-null bean is saved. sourceType 0 passes true to ContactSaver, and any
                // other value passes false.
                if (sourceType == 0) {
                    // 保存查询结果
                    ContactSaver.saveContact(result, number, true);
                } else {
                    ContactSaver.saveContact(result, number, false);
                }
            }
        }
    }
}
