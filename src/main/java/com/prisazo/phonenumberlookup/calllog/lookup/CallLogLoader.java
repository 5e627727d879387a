/*
 * Looks up the device call log for one phone number on a background thread and hands a list of
 * CallLogBean back on the main thread. The newest call from that number decides the shape of the
 * result: if it was missed, each missed call still flagged new becomes its own bean; if there are
 * none of those, one bean is built for the number. Each bean is then filled from the saved record
 * that SearchContactsDao finds for the number, and a name from the device contacts overrides the
 * record's name. load is the only entry point, and the callback receives null when READ_CALL_LOG
 * is not granted or the number is null.
 */
package com.prisazo.phonenumberlookup.calllog.lookup;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.helper.CallSilencer;

import java.util.ArrayList;
import java.util.Date;

/**
 * call log load assist
 */

public class CallLogLoader {

    /**
     * Runs on the thread pool executor, so this lookup is not queued behind other AsyncTasks on
     * the default serial executor; the number travels in the task's field, not as an execute
     * parameter.
     */
    public static void load(String number, CallLogCallback callback) {
        CallLogQueryTask task = new CallLogQueryTask(number, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One-shot task per lookup: it holds the number to query and the callback to notify, and an
     * AsyncTask instance can be executed only once.
     */
    private static class CallLogQueryTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {

        private CallLogCallback callback;
        private String number;

        @Override
        protected ArrayList<CallLogBean> doInBackground(String... params) {
            // params is empty because load passes no execute arguments; queryCallLog reads the
            // number field instead.
            return queryCallLog(params);
        }


        @Override
        protected void onPostExecute(ArrayList<CallLogBean> list) {
            // onPostExecute runs on the main thread, so the callback is invoked there.
            deliverResult(list);
        }

        CallLogQueryTask(String number, CallLogCallback callback) {
            this.number = number;
            this.callback = callback;
        }

        /**
         * Returns null when the permission is missing or the number is null, an empty list when
         * the number has no call log rows or the provider returns no cursor, and otherwise at
         * least one bean.
         */
        protected ArrayList<CallLogBean> queryCallLog(String... params) {
            // Without READ_CALL_LOG the provider query would throw a SecurityException, so the
            // task returns null before querying.
            if (ActivityCompat.checkSelfPermission(AmericaApplication.getInstance(), android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            if (number == null) {
                return null;
            }
            ArrayList<CallLogBean> callLogBeans = new ArrayList<>();
            ContentResolver cr = AmericaApplication.getInstance().getContentResolver();
            Uri callUri = CallLog.Calls.CONTENT_URI;
            String[] columns = new String[]{
                    CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE
            };

            // Exact string match on the stored number, so a call logged in another format, such as
            // with a country prefix, is not found.
            String selection = CallLog.Calls.NUMBER + "=?";
            String[] selectionArgs = new String[]{
                    number
            };
            // Newest first, so row 0 below is the most recent call from this number.
            String sortOrder = CallLog.Calls.DATE + " DESC";
            Cursor phoneCursor = cr.query(callUri, columns, selection, selectionArgs, sortOrder);
            if (phoneCursor != null && phoneCursor.getCount() > 0) {
                phoneCursor.moveToFirst();
                phoneCursor.moveToPosition(0);
                // Only the most recent call's type is checked; if it was incoming or outgoing,
                // earlier missed calls are not listed and the single-bean branch runs.
                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(CallLog.Calls.TYPE));
                if (type == CallLog.Calls.MISSED_TYPE) {
                    // This number's missed calls still marked NEW, newest first.
                    String missedSelection = CallLog.Calls.NUMBER + "=? and " + CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "=?";
                    String[] missedSelectionArgs = new String[]{
                            number,
                            CallLog.Calls.MISSED_TYPE + "",
                            "1"
                    };
                    String[] missedColumns = new String[]{
                            CallLog.Calls.DATE,
                            CallLog.Calls.NUMBER
                    };
                    Cursor missedCursor = cr.query(callUri, missedColumns, missedSelection, missedSelectionArgs, sortOrder);
                    if (missedCursor != null && missedCursor.getCount() > 0) {
                        missedCursor.moveToFirst();
                        // One bean per unseen missed call, each carrying the logged number and
                        // call time in milliseconds.
                        for (int k = 0; k < missedCursor.getCount(); k++) {
                            missedCursor.moveToPosition(k);
                            Date date = new Date(missedCursor.getLong(missedCursor.getColumnIndex(CallLog.Calls.DATE)));
                            String missedNumber = missedCursor.getString(missedCursor.getColumnIndex(CallLog.Calls.NUMBER));
                            CallLogBean bean = new CallLogBean();
                            bean.setNumber(missedNumber);
                            bean.setIncomingtime(date.getTime());
                            callLogBeans.add(bean);
                        }
                    }
                    if (missedCursor != null) missedCursor.close();
                }
                // In this branch the cursor is closed here; an empty cursor is closed in the
                // else-if at the end.
                if (phoneCursor != null) phoneCursor.close();
                // If unseen missed calls were found, each bean is enriched from the record;
                // otherwise a single bean is built for the queried number.
                if (callLogBeans.size() > 0) {
                    for (CallLogBean bean : callLogBeans) {
                        // Looked up by the queried number, which every missed-call bean shares;
                        // with no record a bean keeps only its number and time.
                        SearchContacts contacts = SearchContactsDao.getInstance().getContactByOldNumber(number);
                        if (contacts != null) {
                            // The record's number replaces the logged one, and the old-number
                            // check below can replace it again.
                            bean.setNumber(contacts.getTel_number());
                            bean.setType_label_id(contacts.getType_label());
                            bean.setType_label(CallDisplayHelper.getSpamLabel(AmericaApplication.
                                    getInstance(), contacts.getType_label()));
                            String numberType = contacts.getType();
                            // A localized number-type label is set only for the "Mobile" and
                            // "Fixed line" types; the raw type string is kept in either case.
                            if (numberType != null && ("Mobile".equals(numberType) || "Fixed line".equals(numberType))) {
                                bean.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.getInstance(), numberType));
                            }
                            bean.setTypeString(numberType);
                            bean.setFaild_error_log(contacts.getFaild_error_log());
                            String name = contacts.getName();
                            String searchName = contacts.getSearchNmae();
                            // Missing names are stored as empty strings, so later readers of the
                            // bean never see null here.
                            if (name == null || "".equals(name)) {
                                bean.setName("");
                            } else {
                                bean.setName(name);
                            }
                            if (searchName == null || "".equals(searchName)) {
                                bean.setSearch_name("");
                            } else {
                                bean.setSearch_name(searchName);
                            }
                            String oldNumber = contacts.getOld_tel_number();
                            // Without an old number the queried number is recorded as the old one;
                            // with one, it also becomes the bean's number, so the final number is
                            // the old number when present and the record's number otherwise.
                            if (oldNumber == null || "".equals(oldNumber)) {
                                bean.setOld_tel_number(number);
                            } else {
                                bean.setOld_tel_number(oldNumber);
                                bean.setNumber(oldNumber);
                            }
                            String operator = contacts.getOperator();
                            if (operator != null && !"".equals(operator)) {
                                bean.setOperator(operator);
                            }
                            String pNumber = contacts.getFormat_tel_number();
                            // A stored formatted number is preferred; otherwise the record's
                            // number is formatted now, and a null formatting result becomes an
                            // empty string.
                            if (pNumber == null || "".equals(pNumber)) {
                                String formatTelNumber = CallSilencer.formatPhoneNumber(contacts.getTel_number());
                                if (formatTelNumber != null) {
                                    bean.setFormat_tel_number(formatTelNumber);
                                } else {
                                    bean.setFormat_tel_number("");
                                }
                            } else {
                                bean.setFormat_tel_number(pNumber);
                            }
                            bean.setTel_number(contacts.getTel_number());
                            bean.setT_p(contacts.getT_p());
                            String avatar = contacts.getAvatar();
                            if (avatar != null && !"".equals(avatar)) {
                                bean.setAvatar(avatar);
                            }
                            String report_count = contacts.getReport_count();
                            if ("".equals(report_count)) {
                                bean.setReport_count("");
                            } else {
                                bean.setReport_count(report_count);
                            }
                            String belong_area = contacts.getBelong_area();
                            if (belong_area == null || "".equals(belong_area)) {
                                bean.setBelong_area("");
                            } else {
                                bean.setBelong_area(belong_area);
                            }
                            String comment_tags = contacts.getSoft_comments();
                            if (comment_tags != null && !"".equals(comment_tags)) {
                                bean.setComment_tags(comment_tags);
                            }
                            String country = contacts.getCountry();
                            if (country != null && !"".equals(country)) {
                                bean.setCountry(country);
                            }
                            String address = contacts.getAddress();
                            if (address != null && !"".equals(address)) {
                                bean.setAddress(address);
                            }

                            // Device contacts are searched by the queried number; a match marks
                            // the bean as a saved contact and its name replaces the record's name.
                            // This lookup only happens when a record exists.
                            String contactName = CallDisplayHelper.getContactName(AmericaApplication.getInstance(), number);
                            if (contactName != null && !"".equals(contactName)) {
                                bean.setContact(true);//contact
                                bean.setName(contactName);
                            }
                        }
                    }
                } else {
                    // Fallback when the newest call was not missed or no missed call is still new:
                    // one bean for the queried number, with no call time set.
                    SearchContacts contacts = SearchContactsDao.getInstance().getContactByOldNumber(number);
                    CallLogBean bean = new CallLogBean();
                    bean.setNumber(number);
                    // Same field mapping as in the missed-call loop; without a record the bean
                    // holds only the queried number.
                    if (contacts != null) {
                        bean.setNumber(contacts.getTel_number());
                        bean.setType_label_id(contacts.getType_label());
                        bean.setType_label(CallDisplayHelper.getSpamLabel(AmericaApplication.getInstance(), contacts.getType_label()));
                        String numberType = contacts.getType();
                        if (numberType != null && ("Mobile".equals(numberType) || "Fixed line".equals(numberType))) {
                            bean.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.
                                    getInstance(), numberType));
                        }
                        bean.setTypeString(numberType);
                        bean.setFaild_error_log(contacts.getFaild_error_log());
                        String name = contacts.getName();
                        if (name == null || "".equals(name)) {
                            bean.setName("");
                        } else {
                            bean.setName(name);
                        }
                        String searchName = contacts.getSearchNmae();
                        if (searchName == null || "".equals(searchName)) {
                            bean.setSearch_name("");
                        } else {
                            bean.setSearch_name(searchName);
                        }
                        String oldNumber = contacts.getOld_tel_number();
                        if (oldNumber == null || "".equals(oldNumber)) {
                            bean.setOld_tel_number(number);
                        } else {
                            bean.setOld_tel_number(oldNumber);
                            bean.setNumber(oldNumber);
                        }
                        String operator = contacts.getOperator();
                        if (operator != null && !"".equals(operator)) {
                            bean.setOperator(operator);
                        }
                        String format_tel_number = contacts.getFormat_tel_number();
                        if (format_tel_number == null || "".equals(format_tel_number)) {
                            String formatTelNumber = CallSilencer.formatPhoneNumber(contacts.getTel_number());
                            if (formatTelNumber != null) {
                                bean.setFormat_tel_number(formatTelNumber);
                            } else {
                                bean.setFormat_tel_number("");
                            }
                        } else {
                            bean.setFormat_tel_number(format_tel_number);
                        }

                        bean.setTel_number(contacts.getTel_number());
                        bean.setT_p(contacts.getT_p());
                        String avatar = contacts.getAvatar();
                        if (avatar != null && !"".equals(avatar)) {
                            bean.setAvatar(avatar);
                        }
                        String report_count = contacts.getReport_count();
                        if ("".equals(report_count)) {
                            bean.setReport_count("");
                        } else {
                            bean.setReport_count(report_count);
                        }
                        String belong_area = contacts.getBelong_area();
                        if (belong_area == null || "".equals(belong_area)) {
                            bean.setBelong_area("");
                        } else {
                            bean.setBelong_area(belong_area);
                        }
                        String comment_tags = contacts.getSoft_comments();
                        if (comment_tags != null && !"".equals(comment_tags)) {
                            bean.setComment_tags(comment_tags);
                        }
                        String country = contacts.getCountry();
                        if (country != null && !"".equals(country)) {
                            bean.setCountry(country);
                        }
                        String address = contacts.getAddress();
                        if (address != null && !"".equals(address)) {
                            bean.setAddress(address);
                        }

                        // As in the loop, a device contact name overrides the record's name and
                        // marks the bean as a contact.
                        String contactName = CallDisplayHelper.getContactName(AmericaApplication.getInstance(), number);
                        if (contactName != null && !"".equals(contactName)) {
                            bean.setContact(true);//contact
                            bean.setName(contactName);
                        }
                    }
                    // Added whether or not a record exists, so this branch always yields exactly
                    // one bean.
                    callLogBeans.add(bean);
                }

            } else if (phoneCursor != null) {
                // No call log rows for this number: the cursor is closed and the empty list is
                // returned.
                phoneCursor.close();
            }
            return callLogBeans;
        }

        /**
         * Calls the base AsyncTask hook, then passes the result, which may be null or empty, to
         * the callback if one was given.
         */
        protected void deliverResult(ArrayList<CallLogBean> result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onCallLogLoaded(result);
            }
        }
    }


}
