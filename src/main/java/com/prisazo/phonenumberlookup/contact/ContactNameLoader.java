/*
 * Looks up a contact name for a phone number on a background thread and returns it to a
 * NameCallback on the main thread. The callback gets null when the contacts permission is missing.
 */
package com.prisazo.phonenumberlookup.contact;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;

public class ContactNameLoader {

    public static void loadName(String phoneNumber, NameCallback callback) {
        NameLookupTask task = new NameLookupTask(phoneNumber, callback);
        // Each call starts its own task on the thread pool, and names are not cached.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class NameLookupTask extends AsyncTask<String, Void, String> {

        private String phoneNumber;
        private NameCallback nameCallback;

        NameLookupTask(String number, NameCallback callback) {
            this.phoneNumber = number;
            this.nameCallback = callback;
        }

        @Override
        protected String doInBackground(String... queries) {
            return lookupName(queries);
        }

        /**
         * The phone number comes from the constructor; the execute arguments are ignored.
         */
        protected String lookupName(String[] args) {
            if (PermissionHelper.hasContactsPermission(AmericaApplication.getInstance())) {
                return CallDisplayHelper.getContactName(AmericaApplication.getInstance(), phoneNumber);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            deliverName(s);
        }

        /**
         * nameCallback is called without a null check, so loadName needs a non-null callback.
         */
        protected void deliverName(String data) {
            super.onPostExecute(data);
            nameCallback.onNameLoaded(data);
        }
    }
}
