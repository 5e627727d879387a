/*
 * Reads call-log rows from a cursor on a background thread and turns them into a list of display
 * beans, one per number, call type and day, with section header beans placed among them.
 * doInBackground runs the stages in a fixed order. It parses the cursor, attaches formatted
 * numbers, resolves SIM slots where supported and merges cached lookup records from the local
 * contact store. At most once a day it then posts still-unresolved numbers to a batch lookup
 * service and merges the replies back. The listener gets the list and the per-key repeat counts on
 * the UI thread after each early stage, and the final list when the task ends; beans are updated
 * in place throughout.
 */
package com.prisazo.phonenumberlookup.calllog2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.BlockedCallLog;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.BlockedCallLogDao;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallLogUris;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.prisazo.phonenumberlookup.helper.TimeUtils;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;
import com.prisazo.phonenumberlookup.http.HttpPoster;
import com.prisazo.phonenumberlookup.http.ServerAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps its own grouping state in fields, so one loader serves one cursor and one
 * execution; AsyncTask itself rejects a second execute.
 */
public class CallLogLoader extends AsyncTask<String, String, ArrayList<CallLogBean>> {
    /**
     * Consumed and closed by parseCallLogs, so the caller must not read it again after execute.
     */
    private Cursor cursor;
    private CallLogQueryCallback listener;
    /**
     * Current result list; reassigned by stages that return a new list and read by
     * onProgressUpdate on the UI thread.
     */
    private ArrayList<CallLogBean> callLogs;
    /**
     * Keys that already produced a bean; checked with a linear contains scan, while aliveMap holds
     * the count for the same key.
     */
    private List<String> seenKeys = new ArrayList<>();
    /**
     * Number of call-log rows folded into each grouping key, e.g. three missed calls from one
     * number on one day give that key a count of 3; sent to the listener with every progress
     * update.
     */
    private HashMap<String, Integer> aliveMap = new HashMap<>();
    /**
     * Titles of headers already emitted, keyed by the title text or by the literal keys "today"
     * and "YESTERDAY", so each header is added once per load.
     */
    private HashMap<String, String> headMap = new HashMap<>();
    /**
     * Marker passed to every publishProgress call; onProgressUpdate ignores any other value.
     */
    private final String progressTag = "dataloadsuccess";

    /**
     * The callback may be null; every listener call below is guarded.
     */
    public CallLogLoader(Cursor cursor, CallLogQueryCallback callback) {
        this.cursor = cursor;
        this.listener = callback;
    }

    @Override
    protected ArrayList<CallLogBean> doInBackground(String... strings) {
        // A null cursor skips every stage and publishes no progress, so onPostExecute delivers
        // null.
        if (cursor != null) {
            if (Logger.enabled) Logger.log("wbb", "开启获取数据");
            callLogs = parseCallLogs(cursor);
            if (Logger.enabled) Logger.log("wbb", "获取通话记录数据");
            // Publishing right after parsing lets the list show before numbers are formatted and
            // enriched; the listener gets the same list again after each later stage, three or
            // four times in total depending on SIM support.
            publishProgress(progressTag);

            // formatNumbers returns a new list holding the same bean objects, so the field is
            // reassigned while later stages still change those beans in place.
            callLogs = formatNumbers(callLogs);
            publishProgress(progressTag);
            
            // Slot resolution runs only where CallLogUris reports SIM support; otherwise this
            // stage publishes nothing.
            if (CallLogUris.isSimSupported()) {
                loadSimSlots(callLogs);
                publishProgress(progressTag);
            }
            
            loadContactInfo(callLogs);
            publishProgress(progressTag);

            // This stage publishes no progress, so its merged results reach the listener only
            // through onPostExecute.
            searchUnknownNumbers(callLogs);
        }
        return callLogs;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Reads values[0] and the callLogs field; every publishProgress call here passes exactly
        // one value, and the beans in that list may still be changing on the background thread.
        if (progressTag.equals(values[0]) && listener != null) {
            listener.onCallLogsCounted(callLogs, aliveMap);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogBean> results) {
        super.onPostExecute(results);
        // results is null when the cursor was null or parsing threw.
        if (listener != null) {
            listener.onCallLogsLoaded(results);
        }
    }

    /**
     * Turns cursor rows into beans, one per number, type and day, with header beans (layout type
     * 10001) placed before the first bean of each section. The cursor is closed either way. Any
     * exception returns null, and every later stage passes null through.
     */
    private ArrayList<CallLogBean> parseCallLogs(Cursor cursor) {
        try {
            ArrayList<CallLogBean> callLogBeans = new ArrayList<>();
            // Day part of the grouping key, taken in the default time zone, so calls on either
            // side of local midnight fall into different groups.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            boolean isSimSupported = CallLogUris.isSimSupported();
            
            // now is fixed when parsing starts and is Monday-first, matching last, so WEEK_OF_YEAR
            // values from both calendars compare week to week with Monday as the start.
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            now.setFirstDayOfWeek(Calendar.MONDAY);

            Calendar last = Calendar.getInstance();
            last.setFirstDayOfWeek(Calendar.MONDAY);

            // Lower bound for blocked-call matching, read once; rows older than it never query the
            // blocked-call store.
            long earliestLogDate = BlockedCallLogDao.getInstance().getEarliestLogDate();
            
            while (cursor.moveToNext()) {
                Date beforDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String cached_name = cursor.getString(cursor.getColumnIndex("name"));
                int calltype = cursor.getInt(cursor.getColumnIndex("type"));
                int callId = cursor.getInt(cursor.getColumnIndex("_id"));

                String number_pho = "";
                String format_number_pho = "";
                // Photo id, formatted number and lookup URI are read only on Lollipop and later;
                // older devices keep "" or null for them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    number_pho = cursor.getString(cursor.getColumnIndex("photo_id"));
                    format_number_pho = cursor.getString(cursor.getColumnIndex("formatted_number"));
                }

                int number_type = cursor.getInt(cursor.getColumnIndex("numbertype"));
                String format_time = simpleDateFormat.format(beforDate);

                // Calls matching a blocked-call record get type 1000 (method 0) or 1001 (any other
                // method). Only rows at or after earliestLogDate are checked, and a value of 0 skips
                // the check entirely. Because the type is part of the key, blocked and normal
                // calls from one number on one day stay separate.
                if (earliestLogDate != 0 && earliestLogDate <= beforDate.getTime()) {
                    BlockedCallLog blockedCallLog = BlockedCallLogDao.getInstance().getLogByDate(beforDate.getTime());
                    if (blockedCallLog != null) {
                        if (blockedCallLog.getMethod() == 0) {
                            calltype = 1000;
                        } else {
                            calltype = 1001;
                        }
                    }
                }

                // one entry per number, call type and day; repeats are only counted
                String alivekey = number + calltype + format_time;
                // Later rows only raise the count; the first row the cursor yields for a key
                // supplies the bean's id, name, photo, date and SIM values.
                if (seenKeys.contains(alivekey)) {
                    Integer count = aliveMap.get(alivekey);
                    if (count != null) {
                        count++;
                        aliveMap.put(alivekey, count);
                    }
                } else {
                    seenKeys.add(alivekey);
                    aliveMap.put(alivekey, 1);

                    String numberlabel = cursor.getString(cursor.getColumnIndex("numberlabel"));

                    String numberTypeLabel = "";
                    // A custom type with no custom label gets an empty label instead of a platform
                    // type label.
                    if (number_type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM && numberlabel == null) {
                        numberTypeLabel = "";
                    } else {
                        numberTypeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(AmericaApplication.getInstance().getResources(), number_type, numberlabel);
                    }

                    String lookupStr = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        lookupStr = cursor.getString(cursor.getColumnIndex("lookup_uri"));
                    }
                    Uri lookup_uri = lookupStr == null ? null : Uri.parse(lookupStr);
                    String lineId = "";
                    // The simid column is optional; when it is absent lineId stays "". It is
                    // stored as tempSlotId for loadSimSlots to map to a slot.
                    if (isSimSupported) {
                        int simIdColumn = cursor.getColumnIndex("simid");
                        if (simIdColumn != -1) {
                            lineId = cursor.getString(simIdColumn);
                        }
                    }

                    // Initial slot taken from the call-log row; loadSimSlots may overwrite it.
                    String slotId = CallLogUris.getSlotId(cursor);

                    CallLogBean callLog = new CallLogBean();
                    callLog.setId(callId);
                    // tempId holds the grouping key, the same string used in aliveMap, so the bean
                    // can be matched to its count.
                    callLog.setTempId(alivekey);
                    callLog.setPhoto_id(number_pho);

                    if (number != null && number.contains(" ")) {
                        number = number.replaceAll(" ", "");
                    }
                    callLog.setNumber(number);
                    callLog.setCached_formatted_number(format_number_pho);
                    callLog.setName(cached_name);
                    // The contact flag comes only from a non-empty cached name; loadContactInfo
                    // relies on it to keep contact names and leave spam fields unset.
                    if (cached_name != null && !"".equals(cached_name)) {
                        callLog.setContact(true);
                    }

                    callLog.setLookuri(lookup_uri);
                    callLog.setNumberlabel(numberTypeLabel);
                    callLog.setType(calltype);
                    callLog.setBefor_date(beforDate);

                    callLog.setSlotId(slotId);
                    callLog.setTempSlotId(lineId);
                    callLog.setWebsite(TimeUtils.formatTime(beforDate));

                    // Private or unknown numbers show a fixed string in place of any cached name,
                    // while the contact flag set above stays as it was.
                    if (CallDisplayHelper.isSpecialNumber(callLog.getNumber())) {
                        callLog.setName(AmericaApplication.getInstance().getString(R.string.Private_or_Unknown_calls));
                    }

                    // last must hold this row's date before the section tests below run.
                    last.setTime(beforDate);
                    // Calls dated at or after the moment parsing started, such as future
                    // timestamps, get a date-titled header rather than "today".
                    if (now.getTimeInMillis() <= beforDate.getTime()) {
                        String formatDate = TimeUtils.formatDate(beforDate);
                        if (headMap.get(formatDate) == null) {
                            CallLogBean head = new CallLogBean();
                            head.setLayoutType(10001);
                            head.setLayoutTypeTitle(formatDate);
                            callLogBeans.add(head);
                            headMap.put(formatDate, formatDate);
                        }
                        callLog.setDate(TimeUtils.formatTime(beforDate));
                    } else {
                        // Same year and same day of year already mean the same day; the month test
                        // adds nothing beyond them.
                        if (now.get(Calendar.YEAR) == last.get(Calendar.YEAR) &&
                                (now.get(Calendar.MONTH) == last.get(Calendar.MONTH) &&
                                        now.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR))) {    //date is today
                            if (headMap.get("today") == null) {
                                CallLogBean head = new CallLogBean();
                                head.setLayoutType(10001);
                                head.setLayoutTypeTitle(AmericaApplication.getInstance().getString(R.string.Today));
                                callLogBeans.add(head);
                                headMap.put("today", "today");
                            }
                            callLog.setDate(TimeUtils.formatTime(beforDate));
                        } else if (now.get(Calendar.YEAR) == last.get(Calendar.YEAR) &&
                                (now.get(Calendar.DAY_OF_YEAR) - 1 == last.get(Calendar.DAY_OF_YEAR))) { //date is yesterday
                            if (headMap.get("YESTERDAY") == null) {
                                CallLogBean userDate = new CallLogBean();
                                userDate.setLayoutType(10001);
                                userDate.setLayoutTypeTitle(AmericaApplication.getInstance().getString(R.string.YESTERDAY));
                                callLogBeans.add(userDate);
                                headMap.put("YESTERDAY", "YESTERDAY");
                            }
                            callLog.setDate(TimeUtils.formatTime(beforDate));
                        } else if (now.get(Calendar.WEEK_OF_YEAR) == last.get(Calendar.WEEK_OF_YEAR) &&
                                now.get(Calendar.YEAR) == last.get(Calendar.YEAR)) {    // same week
                            String weekDayString = TimeUtils.getWeekday(beforDate).getDisplayName();
                            if (headMap.get(weekDayString) == null) {
                                CallLogBean weekBean = new CallLogBean();
                                weekBean.setLayoutType(10001);
                                weekBean.setLayoutTypeTitle(weekDayString);
                                callLogBeans.add(weekBean);
                                headMap.put(weekDayString, weekDayString);
                            }
                            callLog.setDate(TimeUtils.formatTime(beforDate));
                        } else if (now.get(Calendar.YEAR) == last.get(Calendar.YEAR)) {
                            String formatMonthDay = TimeUtils.formatDate(beforDate);
                            if (headMap.get(formatMonthDay) == null) {
                                CallLogBean month = new CallLogBean();
                                month.setLayoutType(10001);
                                month.setLayoutTypeTitle(formatMonthDay);
                                callLogBeans.add(month);
                                headMap.put(formatMonthDay, formatMonthDay);
                            }
                            callLog.setDate(TimeUtils.formatTime(beforDate));
                        } else {
                            String old = TimeUtils.formatDate(beforDate);
                            if (headMap.get(old) == null) {
                                CallLogBean oldTime = new CallLogBean();
                                oldTime.setLayoutType(10001);
                                oldTime.setLayoutTypeTitle(old);
                                callLogBeans.add(oldTime);
                                headMap.put(old, old);
                            }
                            callLog.setDate(TimeUtils.formatTime(beforDate));
                        }
                    }
                    // Each header is added just before the first bean of its section, so sections
                    // stay contiguous only when the cursor yields rows in date order.
                    callLogBeans.add(callLog);
                }
            }
            // Closing here and again in the catch means the cursor is closed on every exit path.
            if (cursor != null) {
                cursor.close();
            }
            if (Logger.enabled) Logger.log("tony", "load_2:" + TimeUtils.formatDateTime(System.currentTimeMillis()));
            return callLogBeans;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            return null;
        }
    }

    /**
     * Returns null or empty input unchanged; otherwise returns a shallow copy, which is never
     * empty because the input wasn't, holding the same beans with formatted numbers attached.
     */
    private ArrayList<CallLogBean> formatNumbers(ArrayList<CallLogBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            ArrayList<CallLogBean> callLogBeans = new ArrayList<>();
            callLogBeans.addAll(dataList);
            for (CallLogBean callLogInfo : callLogBeans) {
                // Beans without a number are skipped.
                if (callLogInfo == null || callLogInfo.getNumber() == null) {
                    continue;
                }
                String format_tel_number = CallSilencer.formatPhoneNumber(callLogInfo.getNumber());
                // A null or empty formatting result leaves the field as it was, so loadContactInfo
                // can still fill it from the store.
                if (format_tel_number != null && !"".equals(format_tel_number)) {
                    callLogInfo.setFormat_tel_number(format_tel_number);
                }
            }
            if (callLogBeans.size() > 0) {
                return callLogBeans;
            }
        }
        return dataList;
    }

    /**
     * Maps each bean's SIM subscription id to a slot through the telephony siminfo table, one
     * query per bean that has one; without permission the loop runs but changes nothing.
     */
    private void loadSimSlots(ArrayList<CallLogBean> dataList) {
        try {
            boolean havePermission = CallLogUris.hasSimPermission(AmericaApplication.getInstance());
            if (Logger.enabled) Logger.log("tony", "loadDataTwo_start:" + TimeUtils.formatDateTime(System.currentTimeMillis()));
            if (dataList != null && dataList.size() > 0) {
                ContentResolver resolver = AmericaApplication.getInstance().getContentResolver();
                int length = dataList.size();
                for (int index = 0; index < length; index++) {
                    CallLogBean info = dataList.get(index);
                    if (havePermission) {
                        String slotId = "";
                        if (info.getTempSlotId() != null && !"".equals(info.getTempSlotId())) {
                            // Looks up the siminfo row whose _id equals the simid value read from
                            // the call log.
                            Cursor cursor = resolver.query(Uri.parse("content://telephony/siminfo"), null, "_id=?", new String[]{info.getTempSlotId()}, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    int simColumnIndex = cursor.getColumnIndex("sim_id");
                                    if (simColumnIndex != -1) {
                                        slotId = cursor.getString(simColumnIndex);
                                    }
                                    // Each matching row sets the slot, and a row without a sim_id
                                    // column sets it to "", overwriting the call-log value; when
                                    // no row matches, the slot from parseCallLogs stays.
                                    info.setSlotId(slotId);
                                }
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, but slots already set are kept.
            e.printStackTrace();
        }
    }

    /**
     * Merges locally stored lookup records into each bean, matched by using the bean's number as
     * the stored old number, with one store query per bean.
     */
    private void loadContactInfo(ArrayList<CallLogBean> dataList) {
        try {
            if (Logger.enabled) Logger.log("tony", "getDataThree_start:" + TimeUtils.formatDateTime(System.currentTimeMillis()));
            if (dataList != null && dataList.size() != 0) {
                int length = dataList.size();
                for (int index = 0; index < length; index++) {
                    CallLogBean info = dataList.get(index);
                    SearchContacts contact = SearchContactsDao.getInstance().getContactByOldNumber(info.getNumber());
                    // Beans with no stored record keep only their call-log data.
                    if (contact == null) {
                        continue;
                    }
                    info.setSearched(contact.isSearched());
                    info.setSearch_time(contact.getSearch_time());
                    info.setCanSearch(contact.isIs_can_search());
                    // For saved contacts the spam label, label id and report count are not
                    // applied, and the stored name never replaces the contact's own name.
                    if (!info.isContact()) {
                        info.setType_label(CallDisplayHelper.getSpamLabel(
                                AmericaApplication.getInstance(), contact.getType_label()));
                        info.setType_label_id(contact.getType_label());
                        info.setReport_count(contact.getReport_count());
                    }
                    info.setBelong_area(contact.getBelong_area());
                    if (!info.isContact() && contact.getName() != null && !"".equals(contact.getName())) {
                        info.setName(contact.getName());
                    }
                    info.setSearch_name(contact.getSearchNmae());
                    info.setReportName(contact.isReportName());
                    // Only the two type strings "Mobile" and "Fixed line" get a localized search
                    // type; any other type is kept only as the raw typeString.
                    if (contact.getType() != null && ("Mobile".equals(contact.getType()) || "Fixed line".equals(contact.getType()))) {
                        info.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.getInstance(), contact.getType()));
                    }
                    info.setTypeString(contact.getType());
                    info.setTel_number(contact.getTel_number());
                    info.setT_p(contact.getT_p());
                    info.setOld_tel_number(contact.getOld_tel_number());
                    // A number formatted by formatNumbers takes priority over the stored formatted
                    // number.
                    if (info.getFormat_tel_number() == null || "".equals(info.getFormat_tel_number())) {
                        info.setFormat_tel_number(contact.getFormat_tel_number());
                    }
                    info.setOperator(contact.getOperator());
                    info.setAddress(contact.getAddress());
                    info.setAvatar(contact.getAvatar());
                    info.setFb_avatar(contact.getFb_avatar());
                    info.setType_tags(contact.getType_tags());
                    info.setName_tags(contact.getName_tags());
                    info.setComment_tags(contact.getComment_tags());
                    info.setCountry(contact.getCountry());
                    info.setSubtype(contact.getSubtype());
                    info.setSubtype_cc(contact.getSubtype_cc());
                    info.setKeyword(contact.getKeyword());
                    info.setUnkonwnNumber(CallDisplayHelper.isSpecialNumber(info.getNumber()));
                    info.setSubtype_pdt(contact.getSubtype_pdt());
                    info.setCan_search_commentcount(contact.isCan_search_commentcount());
                    info.setFaild_error_log(contact.getFaild_error_log());
                }
            }
            if (Logger.enabled) Logger.log("tony", "getDataThree_end:" + TimeUtils.formatDateTime(System.currentTimeMillis()));
        } catch (Exception e) {
            // An exception ends the loop; beans already processed keep their merged values.
            e.printStackTrace();
        }
    }

    private void searchUnknownNumbers(ArrayList<CallLogBean> dataList) {
        // Runs the batch lookup at most once a day. The mark only moves on a status-1 reply, so a
        // failed or rejected request is retried on the next load.
        if (System.currentTimeMillis() - PrefStore.getBatchQueryTime() < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        // Collected numbers that qualify for the batch lookup, in list order.
        ArrayList<String> lookupNumbers = new ArrayList<>();
        if (dataList == null || dataList.size() == 0) {
            return;
        } else {
            int length = dataList.size();
            for (int index = 0; index < length; index++) {
                CallLogBean info = dataList.get(index);
                // A bean qualifies when it is not yet resolved, may still be searched and was last
                // searched more than three days ago (259,200,000 ms); the date and number tests
                // also need values that parseCallLogs sets on call beans but never on headers.
                if (info != null && !info.isSearched() && info.isCanSearch() &&
                        System.currentTimeMillis() - info.getSearch_time() > 3L * 24 * 60 * 60 * 1000L &&
                        info.getBefor_date() != null &&
                        info.getNumber() != null &&
                        !"".equals(info.getNumber())) {
                    lookupNumbers.add(info.getNumber());
                    // Flags the bean as awaiting a result; only the refresh pass below clears it,
                    // and only for beans that then have a stored record.
                    info.setCan_show_progress(true);
                }
            }
        }
        if (lookupNumbers.size() != 0) {
            if (Logger.enabled) Logger.log("wbb", "去重前" + lookupNumbers.size());
            // LinkedHashSet drops repeats but keeps first-seen order, e.g. [A, B, A] becomes [A,
            // B], so index 0 is still the first qualifying number.
            LinkedHashSet<String> hashSet = new LinkedHashSet<>(lookupNumbers.size());
            hashSet.addAll(lookupNumbers);
            lookupNumbers.clear();
            lookupNumbers.addAll(hashSet);
            if (Logger.enabled) Logger.log("wbb", "去重后" + lookupNumbers.size());
            // The deduplicated numbers travel as one JSON array string, encoded by StringEncoder,
            // in the tel_number_list parameter.
            String jsonString = new JSONArray(lookupNumbers).toString();
            String encode = StringEncoder.encode(jsonString);
            String uid = AppUtils.getUid(AmericaApplication.getInstance());
            String versionName = AppUtils.getVersionName(AmericaApplication.getInstance());
            String countryCode = CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getCountry_code();
            if (Logger.enabled) Logger.log("wbb", "测试批量查询接口");
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("tel_number_list", encode);
                params.put("device", "android");
                params.put("uid", uid);
                params.put("version", versionName);
                // The device country code fills both default_cc and cc.
                params.put("default_cc", countryCode);
                params.put("cc", countryCode);
                // The stamp is derived from the first number in the request only.
                String stamp = AppUtils.getStamp(AmericaApplication.getInstance(), lookupNumbers.get(0));
                params.put("stamp", stamp);
                if (Logger.enabled) Logger.logLong("wbb", "url_params:" + params.toString());
                String result = HttpPoster.post(ServerAddress.url("https://app.service.example/search_list.php"), params);
                if (Logger.enabled) Logger.logLong("wbb", "enlode_result:" + result);
                if (result != null && !"".equals(result)) {
                    // The reply must be a JSON object with an integer status; any other body
                    // throws into the outer catch.
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("status") == 1) {
                        String listString = resultJson.getString("list");
                        JSONArray resultArray = new JSONArray(listString);
                        // The daily mark moves before entries are read. Each entry must carry
                        // every key read below, since a missing one throws and the outer catch
                        // then skips the remaining entries and the bean refresh, yet the day still
                        // counts as done.
                        PrefStore.updateBatchQueryTime();
                        for (int index = 0; index < resultArray.length(); index++) {
                            JSONObject info = resultArray.getJSONObject(index);
                            SearchContacts contactInfo = new SearchContacts();
                            // A faild_error_log of 1 marks the number searched, which keeps it out
                            // of future batches; any other value stamps search_time with now,
                            // which holds it back for three days.
                            if (info.getInt("faild_error_log") == 1) {
                                contactInfo.setSearched(true);
                            } else {
                                contactInfo.setSearch_time(System.currentTimeMillis());
                            }
                            contactInfo.setOld_tel_number(info.getString("old_tel_number"));
                            contactInfo.setTel_number(info.getString("tel_number"));
                            contactInfo.setT_p(info.getString("t_p"));
                            contactInfo.setFormat_tel_number(info.getString("format_tel_number"));
                            contactInfo.setOperator(info.getString("operator"));
                            contactInfo.setType(info.getString("type"));
                            contactInfo.setType_label(info.getString("type_label"));
                            contactInfo.setReport_count(info.getString("report_count"));
                            contactInfo.setSearchNmae(info.getString("name"));
                            contactInfo.setAddress(info.getString("address"));
                            contactInfo.setBelong_area(info.getString("belong_area"));
                            contactInfo.setAvatar(info.getString("avatar"));
                            contactInfo.setFaild_error_log(info.getInt("faild_error_log"));

                            contactInfo.setName_tags(info.getString("name_tags"));
                            contactInfo.setType_tags(info.getString("type_tags"));
                            contactInfo.setComment_tags(info.getString("soft_comments_tags"));
                            contactInfo.setCountry(info.getString("country"));
                            contactInfo.setE164_tel_number(info.getString("e164_tel_number"));
                            contactInfo.setCc(info.getString("cc"));

                            info.getString("name");
                            info.getString("type_label");
                            info.getString("report_count");

                            // Per-entry try, so a store failure skips only this entry.
                            try {
                                SearchContacts savedContact = SearchContactsDao.getInstance()
                                        .getContactByOldNumber(contactInfo.getOld_tel_number());
                                // New numbers are inserted whole; numbers already stored are
                                // updated field by field.
                                if (savedContact == null) {
                                    SearchContactsDao.getInstance().saveContact(contactInfo);
                                } else {
                                    // A stored record that already had a search time is flagged as
                                    // no longer searchable, so isCanSearch keeps it out of later
                                    // batches.
                                    if (savedContact.getSearch_time() != 0L) {
                                        savedContact.setIs_can_search(false);
                                        SearchContactsDao.getInstance().updateContactFields(savedContact, "is_can_search");
                                    }
                                    // The three tag fields change only when the reply value is
                                    // non-empty, whereas the fields below are copied
                                    // unconditionally, searched flag and search time included.
                                    String comment_tags = contactInfo.getComment_tags();
                                    if (comment_tags != null && !"".equals(comment_tags)) {
                                        savedContact.setComment_tags(comment_tags);
                                        SearchContactsDao.getInstance().updateContactFields(savedContact, "comment_tags");
                                    }
                                    String name_tags = contactInfo.getName_tags();
                                    if (name_tags != null && !"".equals(name_tags)) {
                                        savedContact.setName_tags(name_tags);
                                        SearchContactsDao.getInstance().updateContactFields(savedContact, "name_tags");
                                    }
                                    String type_tags = contactInfo.getType_tags();
                                    if (type_tags != null && !"".equals(type_tags)) {
                                        savedContact.setType_tags(type_tags);
                                        SearchContactsDao.getInstance().updateContactFields(savedContact, "type_tags");
                                    }
                                    savedContact.setSearched(contactInfo.isSearched());
                                    savedContact.setType_label(contactInfo.getType_label());
                                    savedContact.setReport_count(contactInfo.getReport_count());
                                    savedContact.setBelong_area(contactInfo.getBelong_area());
                                    savedContact.setSearchNmae(contactInfo.getSearchNmae());
                                    savedContact.setType(contactInfo.getType());
                                    savedContact.setFormat_tel_number(contactInfo.getFormat_tel_number());
                                    savedContact.setOperator(contactInfo.getOperator());
                                    savedContact.setAddress(contactInfo.getAddress());
                                    savedContact.setAvatar(contactInfo.getAvatar());
                                    savedContact.setTel_number(contactInfo.getTel_number());
                                    savedContact.setT_p(contactInfo.getT_p());
                                    savedContact.setSearch_time(contactInfo.getSearch_time());
                                    savedContact.setCountry(contactInfo.getCountry());
                                    savedContact.setE164_tel_number(contactInfo.getE164_tel_number());
                                    savedContact.setCc(contactInfo.getCc());
                                    savedContact.setFaild_error_log(contactInfo.getFaild_error_log());
                                    SearchContactsDao.getInstance().updateContactFields(savedContact, "isSearched", "type_label",
                                            "report_count", "belong_area", "searchNmae", "type", "format_tel_number",
                                            "operator", "address", "avatar", "tel_number", "t_p", "search_time",
                                            "country", "e164_tel_number", "cc", "faild_error_log");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Refresh pass: reloads every bean, not only the queried ones, from the
                        // store so the returned list carries the reply's values.
                        try {
                            if (dataList != null && dataList.size() != 0) {
                                int length = dataList.size();

                                for (int index = 0; index < length; ++index) {
                                    CallLogBean bean = dataList.get(index);
                                    SearchContacts contact = SearchContactsDao.getInstance().getContactByOldNumber(bean.getNumber());
                                    if (contact != null) {
                                        bean.setSearched(contact.isSearched());
                                        bean.setCan_show_progress(false);
                                        // Unlike loadContactInfo, spam label, label id and report
                                        // count are applied to saved contacts as well.
                                        bean.setType_label(CallDisplayHelper.getSpamLabel(
                                                AmericaApplication.getInstance(), contact.getType_label()));
                                        bean.setType_label_id(contact.getType_label());
                                        bean.setReport_count(contact.getReport_count());
                                        bean.setBelong_area(contact.getBelong_area());
                                        bean.setSearch_name(contact.getSearchNmae());
                                        if (!bean.isContact() && contact.getName() != null && !"".equals(contact.getName())) {
                                            bean.setName(contact.getName());
                                        }

                                        if (contact.getType() != null && ("Mobile".equals(contact.getType()) || "Fixed line".equals(contact.getType()))) {
                                            bean.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.getInstance(), contact.getType()));
                                        }

                                        bean.setTypeString(contact.getType());
                                        bean.setTel_number(contact.getTel_number());
                                        bean.setOld_tel_number(contact.getOld_tel_number());
                                        String formatTelNumber = contact.getFormat_tel_number();
                                        // The formatted number is filled only when the bean has
                                        // none and the store holds a non-empty one.
                                        if ((bean.getFormat_tel_number() == null || "".equals(bean.getFormat_tel_number())) &&
                                                formatTelNumber != null && !"".equals(formatTelNumber)) {
                                            bean.setFormat_tel_number(contact.getFormat_tel_number());
                                        }
                                        bean.setOperator(contact.getOperator());
                                        bean.setAddress(contact.getAddress());
                                        bean.setAvatar(contact.getAvatar());
                                        bean.setFb_avatar(contact.getFb_avatar());
                                        bean.setT_p(contact.getT_p());
                                        bean.setName_tags(contact.getName_tags());
                                        bean.setType_tags(contact.getType_tags());
                                        bean.setComment_tags(contact.getComment_tags());
                                        bean.setCountry(contact.getCountry());
                                        bean.setSubtype(contact.getSubtype());
                                        bean.setSubtype_cc(contact.getSubtype_cc());
                                        bean.setKeyword(contact.getKeyword());
                                        bean.setUnkonwnNumber(CallDisplayHelper.isSpecialNumber(bean.getNumber()));
                                        bean.setFaild_error_log(contact.getFaild_error_log());
                                        bean.setSubtype_pdt(contact.getSubtype_pdt());
                                        // Search time, the can-search flag and the report-name
                                        // flag are not copied in this pass.
                                        bean.setCan_search_commentcount(contact.isCan_search_commentcount());
                                    }
                                }

                                if (Logger.enabled) Logger.log("wbb", "查询成功");
                            }
                        } catch (Exception e) {
                            // A failure here leaves the store updated while only some beans were
                            // refreshed.
                            e.printStackTrace();
                            if (Logger.enabled) Logger.log("wbb", "失败2： Exception2： " + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // Catches network and JSON errors; beans then keep the values from
                // loadContactInfo, and those flagged above keep can_show_progress set.
                e.printStackTrace();
                if (Logger.enabled) Logger.log("wbb", "失败： Exception： " + e.getMessage());
            }
        }
    }
}
