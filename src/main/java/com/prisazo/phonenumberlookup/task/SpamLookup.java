/*
 * Reads the stored tag counts for a phone number from the local SearchContacts table and reports
 * them through a SpamCallback. The background step loads the contact by old number, parses its
 * type_tags JSON, and keeps the Spam, Scam and Telemarketing strings in task fields. deliverResult
 * then passes those fields on the main thread. When there is no contact, no tags or a parse error,
 * the callback still runs, with empty strings for any values not read.
 */
package com.prisazo.phonenumberlookup.task;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诈骗查询助手
 */
public class SpamLookup {

    public static void lookupSpam(String telNumber, SpamCallback callback) {
        new SpamLookupTask(telNumber, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SpamLookupTask extends AsyncTask<String, Void, String> {
        private String telNumber;
        private SpamCallback callback;

        /**
         * Written on the background thread and read in deliverResult. Each starts empty, so the
         * callback receives empty strings for anything not found.
         */
        String tagsJson = "";
        String spam = "";
        String scam = "";
        String telemarketing = "";

        SpamLookupTask(String telNumber, SpamCallback callback) {
            this.telNumber = telNumber;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTags(params);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        protected String fetchTags(String... params) {
            try {
                SearchContacts contact = SearchContactsDao.getInstance().getContactByOldNumber(telNumber);
                if (contact != null) {
                    String type_tags = contact.getType_tags();
                    if (type_tags != null && !"".equals(type_tags)) {
                        tagsJson = type_tags;
                    }
                    if(tagsJson != null && !"".equals(tagsJson)){
                        try {
                            JSONObject tag = new JSONObject(tagsJson);
                            // getString throws when a key is missing, so values after the first
                            // missing key stay empty. For example, with only Spam present, scam
                            // and telemarketing remain empty.
                            spam = tag.getString("Spam");
                            scam = tag.getString("Scam");
                            telemarketing = tag.getString("Telemarketing");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw tags JSON, or an empty string, is returned. deliverResult ignores it and
            // uses the fields instead.
            return tagsJson;
        }

        protected void deliverResult(String s) {
            super.onPostExecute(s);
            // Called on the main thread; callback must be non-null.
            callback.onSpamCounts(spam, scam, telemarketing);
        }
    }
}
