/*
 * Keeps a search-history log: it records looked-up numbers, reads them back as CallLogBean objects
 * and wipes the log, each step on the shared AsyncTask thread pool. loadHistory runs
 * LoadHistoryTask, which reads every SearchHistory row from HistoryDatabase, converts each through
 * toCallLogBean and passes the list to a ListCallback on the main thread. saveHistory runs
 * SaveHistoryTask, which copies a bean into a new timestamped SearchHistory row. Only if the write
 * returns without error does it hand the same bean to a BeanCallback. clearHistory runs
 * ClearHistoryTask, which empties the store without any callback.
 */
package com.prisazo.phonenumberlookup.lookup;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchHistory;
import com.prisazo.phonenumberlookup.database.history.HistoryDatabase;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;

import java.util.ArrayList;

public class HistoryManager {
    
    /**
     * Returns immediately. The listener gets the list later, or null if reading failed.
     */
    public static void loadHistory(ListCallback listener) {
        new LoadHistoryTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Each call builds a fresh SearchHistory stamped with the current time. This class does not
     * look for an earlier entry for the same number.
     */
    public static void saveHistory(CallLogBean bean, BeanCallback callback) {
        new SaveHistoryTask(bean,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private static class LoadHistoryTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {
        
        private ListCallback listener;
        
        public LoadHistoryTask(ListCallback listener) {
            this.listener = listener;
        }
        
        @Override
        protected ArrayList<CallLogBean> doInBackground(String... params) {
            return loadInBackground(params);
        }
        
        @Override
        protected void onPostExecute(ArrayList<CallLogBean> data) {
            deliverList(data);
        }
        
        /**
         * Returns an empty list when there is no history, and null when the read or a conversion
         * throws, so a listener must handle both cases.
         */
        protected ArrayList<CallLogBean> loadInBackground(String... params) {
            try {
                ArrayList<SearchHistory> allHistory = HistoryDatabase.getInstance().getAllHistory();
                ArrayList<CallLogBean> histories = new ArrayList<>();
                for (SearchHistory record : allHistory) {
                    CallLogBean bean = toCallLogBean(record);
                    // toCallLogBean returns null only for a null record, which is skipped rather
                    // than added.
                    if (bean != null){
                        histories.add(bean);
                    }
                }
                return histories;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        
            return null;
        }
        
        /**
         * Runs on the main thread. The list reaches the listener unchanged, possibly null.
         */
        protected void deliverList(ArrayList<CallLogBean> data) {
            super.onPostExecute(data);
            if (listener != null) {
                listener.onListLoaded(data);
            }
        }
    }
    
    private static class SaveHistoryTask extends AsyncTask<String, Void, String> {
        
        private CallLogBean bean;
        private BeanCallback callback;
        
        public SaveHistoryTask(CallLogBean bean, BeanCallback callback) {
            this.bean = bean;
            this.callback = callback;
        }
        
        @Override
        protected String doInBackground(String... params) {
            return saveInBackground(params);
        }
        
        @Override
        protected void onPostExecute(String data) {
            deliverResult(data);
        }
        
        /**
         * Returns the marker "success" only when saveHistory returned without an exception.
         * deliverResult treats any non-null value as the success signal.
         */
        protected String saveInBackground(String... params) {
            try {
                if(Logger.enabled) {
                    Logger.log("wbb","保存历史数据");
                }
                // A null bean yields null, so the callback is not invoked.
                if(bean == null) {
                    return null;
                }
                
                SearchHistory newHistory = new SearchHistory();
                // The time is taken when the task runs, not when saveHistory was called.
                newHistory.setTime(System.currentTimeMillis());
                newHistory.setTel_number(bean.getNumber());
                newHistory.setType_label(bean.getType_label_id());
                newHistory.setType(bean.getTypeString());
                newHistory.setFaild_error_log(bean.getFaild_error_log());
                newHistory.setName(bean.getName());
                newHistory.setSearchNmae(bean.getSearch_name());
                newHistory.setOld_tel_number(bean.getOld_tel_number());
                String operator = bean.getOperator();
                if(operator != null && !"".equals(operator)) {
                    newHistory.setOperator(operator);
                }
                String format_tel_number = bean.getFormat_tel_number();
                if(format_tel_number != null && !"".equals(format_tel_number)) {
                    newHistory.setFormat_tel_number(format_tel_number);
                }
                
                // This replaces the number set from getNumber() above only when getTel_number()
                // is set.
                if(bean.getTel_number() != null && !"".equals(bean.getTel_number())) {
                    newHistory.setTel_number(bean.getTel_number());
                }
                newHistory.setT_p(bean.getT_p());
                String avatar = bean.getAvatar();
                if(avatar != null && !"".equals(avatar)) {
                    newHistory.setAvatar(avatar);
                }
                String report_count = bean.getReport_count();
                if("".equals(report_count)) {
                    newHistory.setReport_count("");
                }else {
                    newHistory.setReport_count(report_count);
                }
                
                String belong_area = bean.getBelong_area();
                if(belong_area != null && !"".equals(belong_area)) {
                    newHistory.setBelong_area(belong_area);
                }else {
                    // The belong area becomes an empty string rather than null when it is missing.
                    newHistory.setBelong_area("");
                }
                String comment_tags = bean.getComment_tags();
                if(comment_tags != null && !"".equals(comment_tags)) {
                    newHistory.setSoft_comments(comment_tags);
                }
                
                String country = bean.getCountry();
                if(country != null && !"".equals(country)) {
                    newHistory.setCountry(country);
                }
                String address = bean.getAddress();
                if(address != null && !"".equals(address)) {
                    newHistory.setAddress(address);
                }
                
                if(Logger.enabled) {
                    Logger.log("wbb",newHistory.toString());
                }
                HistoryDatabase.getInstance().saveHistory(newHistory);
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        /**
         * The callback receives the original bean, not the stored SearchHistory. It is skipped on
         * failure or for a null bean.
         */
        protected void deliverResult(String data) {
            super.onPostExecute(data);
            if(data != null && callback != null) {
                callback.onBeanLoaded(bean);
            }
        }
    }
    
    
    /**
     * Maps one history row back into a CallLogBean with the same rules as ContactLookup's query.
     * The number resolves to the old tel number when present, and a number-type label is added
     * only for Mobile or Fixed line. A name from CallDisplayHelper.getContactName overrides the
     * stored name.
     */
    private static CallLogBean toCallLogBean(SearchHistory history){
        if(history == null) {
            return null;
        }
        
        CallLogBean bean = new CallLogBean();
        
        String number = history.getTel_number();
        
        bean.setNumber(number);
        if(history.getTel_number() != null && !"".equals(history.getTel_number())) {
            bean.setNumber(history.getTel_number());
        }
        bean.setType_label_id(history.getType_label());
        
        bean.setType_label(CallDisplayHelper.getSpamLabel(AmericaApplication.getInstance(),history.getType_label()));
    
        String typestring = history.getType();
        if(typestring != null && ("Mobile".equals(typestring) || "Fixed line".equals(typestring))) {
            
            //获取号码类型
            bean.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.getInstance(), typestring));
        }
        
        bean.setTypeString(typestring);
        bean.setFaild_error_log(history.getFaild_error_log());
        String name = history.getName();
        String search_name = history.getSearchNmae();
        if(name != null && !"".equals(name)) {
            bean.setName(name);
        }else {
            bean.setName("");
        }
        bean.setSearch_name(search_name);
        // A non-empty old tel number replaces number. Otherwise the old tel number falls back to
        // the tel number, which may itself be null.
        String old_tel_number = history.getOld_tel_number();
        if(old_tel_number != null && !"".equals(old_tel_number)) {
            bean.setOld_tel_number(old_tel_number);
            bean.setNumber(old_tel_number);
        }else {
            bean.setOld_tel_number(number);
        }
        String operator = history.getOperator();
        if(operator != null && !"".equals(operator)) {
            bean.setOperator(operator);
        }
        String format_tel_number = history.getFormat_tel_number();
        if(format_tel_number != null && !"".equals(format_tel_number)) {
            bean.setFormat_tel_number(format_tel_number);
        }
        
        // The tel number is copied raw, while number above may have been replaced by the old tel
        // number.
        bean.setTel_number(history.getTel_number());
        bean.setT_p(history.getT_p());
        String avatar = history.getAvatar();
        if(avatar != null && !"".equals(avatar)) {
            bean.setAvatar(avatar);
        }
        String report_count = history.getReport_count();
        if("".equals(report_count)) {
            bean.setReport_count("");
        }else {
            bean.setReport_count(report_count);
        }
        
        String belong_area = history.getBelong_area();
        if(belong_area != null && !"".equals(belong_area)) {
            bean.setBelong_area(belong_area);
        }else {
            bean.setBelong_area("");
        }
        String comment_tags = history.getSoft_comments();
        if(comment_tags != null && !"".equals(comment_tags)) {
            bean.setComment_tags(comment_tags);
        }
        
        String country = history.getCountry();
        if(country != null && !"".equals(country)) {
            bean.setCountry(country);
        }
        String address = history.getAddress();
        if(address != null && !"".equals(address)) {
            bean.setAddress(address);
        }
        
        // Uses the stored tel number, not the resolved number, for the contact-name lookup.
        // Exceptions here are caught by loadInBackground, which then returns null for the whole
        // list.
        String contact = CallDisplayHelper.getContactName(AmericaApplication.getInstance(), number);
        if(contact != null && !"".equals(contact)) {
            bean.setContact(true);
            bean.setName(contact);
        }
        return bean;
    }
    
    /**
     * Fire-and-forget: there is no callback, so callers cannot tell when the history has been
     * emptied.
     */
    public static void clearHistory() {
        new ClearHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    public static class ClearHistoryTask extends AsyncTask<String, Void, String> {
        
        public ClearHistoryTask() {
        }
        
        @Override
        protected String doInBackground(String... params) {
            return clearInBackground(params);
        }
        
        /**
         * Always returns null. The task has no onPostExecute override and reports nothing.
         */
        protected String clearInBackground(String... params) {
           HistoryDatabase.getInstance().clearAll();
            return null;
        }
    }
}
