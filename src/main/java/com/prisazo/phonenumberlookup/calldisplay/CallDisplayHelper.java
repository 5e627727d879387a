/*
 * Turns provider label strings into localized text, looks up a phone number's contact name through
 * the contacts provider, and filters a call-log list by call type while inserting date header
 * rows. filterCallLogs walks the list once and, for each kept entry, calls addDateHeader first,
 * passing the same reused Calendar, the fixed "now" Calendar and a title map. The shared map lets
 * each header be added at most once per result. A header is placed before the first entry that
 * maps to its title, so the groups only read correctly if the input is already ordered by date.
 */
package com.prisazo.phonenumberlookup.calldisplay;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CallDisplayHelper {

    /**
     * Any non-empty label starts as the spam string, so an unknown label such as "Other" still
     * yields spam text. Only "Telemarketing" and "Scam" get their own strings. A null or empty
     * label returns "".
     */
    public static String getSpamLabel(Context context, String label) {
        String name = "";
        if (label != null && !"".equals(label)) {
            name = context.getResources().getString(R.string.spam);
            switch (label) {
                case "Spam":
                    name = context.getResources().getString(R.string.spam);
                    break;
                case "Telemarketing":
                    name = context.getResources().getString(R.string.telemarketing);
                    break;
                case "Robocall":
                    name = context.getResources().getString(R.string.spam);
                    break;
                case "Scam":
                    name = context.getResources().getString(R.string.scam);
                    break;
                case "Prank":
                    name = context.getResources().getString(R.string.spam);
                    break;
                case "Collection agency":
                    name = context.getResources().getString(R.string.spam);
                    break;
                case "Other Commercial":
                    name = context.getResources().getString(R.string.spam);
                    break;
            }
        }
        return name;
    }

    /**
     * Unlike getSpamLabel, an unrecognised label falls through the switch and returns "" instead
     * of a default string.
     */
    public static String getNumberTypeLabel(Context context, String label) {
        String name = "";
        if (label != null && !"".equals(label)) {
            switch (label) {
                case "Fixed line":
                    name = context.getResources().getString(R.string.fixed_line);
                    break;
                // The separator is the full-width solidus U+FF0F, so a label written with an ASCII
                // '/' will not match this case.
                case "Fixed line \uff0fMobile":
                    name = context.getResources().getString(R.string.mobile_fixed);
                    break;
                case "Mobile":
                    name = context.getResources().getString(R.string.mobile);
                    break;
            }
        }
        return name;
    }

    /**
     * Matches only these exact strings. A null number returns false, because "".equals(null) and
     * the other equals calls are all false.
     */
    public static boolean isSpecialNumber(String number){
        return "".equals(number)
                || "-1".equals(number)
                || "-2".equals(number)
                || "-3".equals(number)
                || "0".equals(number)
                || "1".equals(number)
                || "2".equals(number);
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    @Nullable
    public static String getContactName(Context context, String phone) {
        // Without contacts permission the result is "", while an empty phone or no match gives
        // null. Callers that need the difference must check both.
        if (!PermissionHelper.hasContactsPermission(context)) {
            return "";
        }

        if (TextUtils.isEmpty(phone)) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();

        String[] projection = {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = null;
        try {
            // Uri.encode makes the whole number one path segment, so characters such as '+', '#'
            // or spaces cannot split or end the URI.
            Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            cursor = resolver.query(phoneLookupUri, projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // fall back to the legacy contacts provider
                Uri phoneLookupUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phone));
                // Reuses the PhoneLookup projection with the legacy filter URL. Any failure here
                // leaves cursor null, and the method then returns null.
                cursor = resolver.query(phoneLookupUri, projection, null, null, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        String name = null;
        // Index 1 is DISPLAY_NAME because of the projection's order. When several contacts match,
        // only the first row's name is used.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            name = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * layoutType 0 copies every entry with no headers. 1 keeps incoming calls, 2 outgoing calls, 3
     * missed, rejected or type 9, and 4 types 1000 and 1001, each with date headers. Any other
     * value keeps nothing. Null comes back for null or empty input, for an empty result, or if any
     * exception is thrown.
     */
    @Nullable
    public static ArrayList<CallLogBean> filterCallLogs(ArrayList<CallLogBean> callLogBeanArrayList, int layoutType){
        try {
            if(callLogBeanArrayList != null && callLogBeanArrayList.size() > 0){
                ArrayList<CallLogBean> temporaryCallLogBeanArrayList = new ArrayList<>();
                temporaryCallLogBeanArrayList.clear();

                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                // Weeks start on Monday when WEEK_OF_YEAR is compared in addDateHeader.
                now.setFirstDayOfWeek(Calendar.MONDAY);

                Calendar entryCalendar = Calendar.getInstance();
                entryCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                // Keys are "today", "YESTERDAY" or the header title itself. The map lives only for
                // this call, so headers are deduplicated within one result list, not across calls.
                HashMap<String, String> shownTitles = new HashMap<>();
                if (layoutType != 0) {
                    for (int i = 0; i < callLogBeanArrayList.size(); i++) {
                        CallLogBean callLogBeanTemporary = callLogBeanArrayList.get(i);
                        if (layoutType == 1) {
                            if (callLogBeanTemporary.getType() == CallLog.Calls.INCOMING_TYPE) {
                                // The header goes in before the entry itself, so a new group's
                                // title row comes just ahead of its first call.
                                addDateHeader(callLogBeanTemporary, entryCalendar, now, shownTitles, temporaryCallLogBeanArrayList);
                                temporaryCallLogBeanArrayList.add(callLogBeanTemporary);
                            }
                        } else if (layoutType == 2) {
                            if (callLogBeanTemporary.getType() == CallLog.Calls.OUTGOING_TYPE) {
                                addDateHeader(callLogBeanTemporary, entryCalendar, now, shownTitles, temporaryCallLogBeanArrayList);
                                temporaryCallLogBeanArrayList.add(callLogBeanTemporary);
                            }
                        } else if (layoutType == 3) {
                            if (callLogBeanTemporary.getType() == CallLog.Calls.MISSED_TYPE || callLogBeanTemporary.getType() == CallLog.Calls.REJECTED_TYPE || callLogBeanTemporary.getType() == 9) {
                                addDateHeader(callLogBeanTemporary, entryCalendar, now, shownTitles, temporaryCallLogBeanArrayList);
                                temporaryCallLogBeanArrayList.add(callLogBeanTemporary);
                            }
                        } else if (layoutType == 4) {
                            if (callLogBeanTemporary.getType() == 1000 || callLogBeanTemporary.getType() == 1001) {
                                addDateHeader(callLogBeanTemporary, entryCalendar, now, shownTitles, temporaryCallLogBeanArrayList);
                                temporaryCallLogBeanArrayList.add(callLogBeanTemporary);
                            }
                        }
                    }
                } else {
                    // Shares the same bean objects as the input list; only the list is new.
                    temporaryCallLogBeanArrayList.addAll(callLogBeanArrayList);
                }
                if(temporaryCallLogBeanArrayList!= null && temporaryCallLogBeanArrayList.size() > 0){
                    return temporaryCallLogBeanArrayList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends a header row (layout type 10001) to dataList before the entry, unless shownTitles
     * already holds that header's title. A null entry date throws here, and the caller then
     * returns null for the whole list.
     */
    private static void addDateHeader(CallLogBean callLogBean, Calendar entryCalendar, Calendar now, HashMap<String, String> shownTitles, ArrayList<CallLogBean> dataList) {
        // entryCalendar is overwritten on every call, so it carries no state from one entry to the
        // next.
        Date date = callLogBean.getBefor_date();
        entryCalendar.setTime(date);

        // Entries at or after the current instant skip the relative labels and always get a
        // formatted-date title.
        if (now.getTimeInMillis() > date.getTime()) {
            // Checking the year as well as the day keeps the same day in another year from
            // counting as today.
            if (now.get(Calendar.YEAR) == entryCalendar.get(Calendar.YEAR)
                    && now.get(Calendar.MONTH) == entryCalendar.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_YEAR) == entryCalendar.get(Calendar.DAY_OF_YEAR)) {
                //Today
                if(shownTitles.get("today") == null){
                    // A header bean has only layoutType 10001 and its title set. The list adapter
                    // must treat 10001 as a header row, not as a call.
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    String dateTitle = AmericaApplication.getInstance().getString(R.string.Today);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put("today", "today");
                }
            }else if (now.get(Calendar.YEAR) == entryCalendar.get(Calendar.YEAR)
                    && now.get(Calendar.DAY_OF_YEAR) - 1 == entryCalendar.get(Calendar.DAY_OF_YEAR)) {
                //yesterday
                if(shownTitles.get("YESTERDAY") == null){
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    String dateTitle = AmericaApplication.getInstance().getString(R.string.YESTERDAY);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put("YESTERDAY", "YESTERDAY");
                }
            }else if (now.get(Calendar.WEEK_OF_YEAR) == entryCalendar.get(Calendar.WEEK_OF_YEAR)
                    && now.get(Calendar.YEAR) == entryCalendar.get(Calendar.YEAR)) {
                //之前的一星期内
                String dateTitle = TimeUtils.getWeekday(date).getDisplayName();
                // The weekday name doubles as the dedupe key. Two different dates with the same
                // weekday name would share one header, but within one week each name occurs only
                // once.
                if(shownTitles.get(dateTitle) == null){
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put(dateTitle, dateTitle);
                }
            } else if (now.get(Calendar.YEAR) == entryCalendar.get(Calendar.YEAR)) {
                //之前的年内
                String dateTitle = TimeUtils.formatDate(date);
                if(shownTitles.get(dateTitle) == null){
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put(dateTitle, dateTitle);
                }
            } else {
                String dateTitle = TimeUtils.formatDate(date);
                if(shownTitles.get(dateTitle) == null){
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put(dateTitle, dateTitle);
                }
            }
        } else {
            // Both future branches build the same formatted-date header. The year test does not
            // change the title that results.
            if (now.get(Calendar.YEAR) == entryCalendar.get(Calendar.YEAR)) {
                //年内
                String dateTitle = TimeUtils.formatDate(date);
                if(shownTitles.get(dateTitle) == null){
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put(dateTitle, dateTitle);
                }
            } else {
                String dateTitle = TimeUtils.formatDate(date);
                if(shownTitles.get(dateTitle) == null){
                    CallLogBean header = new CallLogBean();
                    header.setLayoutType(10001);
                    header.setLayoutTypeTitle(dateTitle);
                    dataList.add(header);
                    shownTitles.put(dateTitle, dateTitle);
                }
            }
        }
    }

}
