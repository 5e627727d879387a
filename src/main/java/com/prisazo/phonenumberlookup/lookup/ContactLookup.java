/*
 * Looks up a stored record for a phone number on a background thread, turns it into a CallLogBean
 * and hands that bean to a callback on the main thread. lookupContact starts a LookupTask on the
 * shared thread pool. doInBackground delegates to queryInBackground, which reads from
 * SearchContactsDao and fills the bean, and onPostExecute delegates to deliverBean, which passes
 * the result on. The callback receives null both when no record matches and when the query throws,
 * so callers cannot tell the two apart.
 */
package com.prisazo.phonenumberlookup.lookup;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.calldisplay.CallDisplayHelper;

/**
 * 联系人查找工具类
 */
public class ContactLookup {
    
    
    /**
     * Returns at once and the callback fires later on the main thread. Because
     * THREAD_POOL_EXECUTOR is used, several lookups may run in parallel and their callbacks can
     * arrive in any order.
     */
    public static void lookupContact(String phoneNumber, BeanCallback callback) {
        new LookupTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
    }
    
    
    
    
    private static class LookupTask extends AsyncTask<String, Void, CallLogBean> {
        
        /**
         * May be null, in which case the result is computed and then dropped.
         */
        private BeanCallback callback;
        
        public LookupTask(BeanCallback callback) {
            this.callback = callback;
        }
        
        @Override
        protected CallLogBean doInBackground(String... params) {
            return queryInBackground(params);
        }
        
        @Override
        protected void onPostExecute(CallLogBean bean) {
            deliverBean(bean);
        }
        
        /**
         * Only params[0] is read, and lookupContact passes exactly one number.
         */
        protected CallLogBean queryInBackground(String... params) {
            String number = params[0];
            try {
                SearchContacts contact = SearchContactsDao.getInstance().getContactByOldNumber(number);
                if(contact == null) {
                    return null;
                }
                CallLogBean bean = new CallLogBean();
                // The number starts as the queried value. It is replaced by the record's tel
                // number if that is non-empty, and finally by its old tel number if that is
                // non-empty, so the old number wins. For example, query 111, tel 555 and old 111
                // give 111.
                bean.setNumber(number);
                if(contact.getTel_number() != null && !"".equals(contact.getTel_number())) {
                    bean.setNumber(contact.getTel_number());
                }
                bean.setType_label_id(contact.getType_label());
                
                bean.setType_label(CallDisplayHelper.getSpamLabel(AmericaApplication.getInstance(),contact.getType_label()));
                
                String type = contact.getType();
                // The readable number-type label is filled only for these two type strings. Any
                // other type leaves the search type unset, while the raw string is still copied
                // below.
                if(type != null && ("Mobile".equals(type) || "Fixed line".equals(type))) {
                    
                    //获取号码类型
                    bean.setSearch_type(CallDisplayHelper.getNumberTypeLabel(AmericaApplication.getInstance(), type));
                }
                bean.setTypeString(type);
                bean.setFaild_error_log(contact.getFaild_error_log());
                String name = contact.getName();
                String search_name = contact.getSearchNmae();
                if(name != null && !"".equals(name)) {
                    bean.setName(name);
                }else {
                    bean.setName("");
                }
                bean.setSearch_name(search_name);
                String old_tel_number = contact.getOld_tel_number();
                if(old_tel_number != null && !"".equals(old_tel_number)) {
                    bean.setOld_tel_number(old_tel_number);
                    bean.setNumber(old_tel_number);
                }else {
                    bean.setOld_tel_number(number);
                }
                String operator = contact.getOperator();
                if(operator != null && !"".equals(operator)) {
                    bean.setOperator(operator);
                }
                String format_tel_number = contact.getFormat_tel_number();
                if(format_tel_number != null && !"".equals(format_tel_number)) {
                    bean.setFormat_tel_number(format_tel_number);
                }
                // Unlike number above, this copies the record's tel number as is, even when it is
                // null or empty.
                bean.setTel_number(contact.getTel_number());
                bean.setT_p(contact.getT_p());
                String avatar = contact.getAvatar();
                if(avatar != null && !"".equals(avatar)) {
                    bean.setAvatar(avatar);
                }
                String report_count = contact.getReport_count();
                if("".equals(report_count)) {
                    bean.setReport_count("");
                }else {
                    bean.setReport_count(report_count);
                }
                
                String belong_area = contact.getBelong_area();
                if(belong_area != null && !"".equals(belong_area)) {
                    bean.setBelong_area(belong_area);
                }else {
                    bean.setBelong_area("");
                }
                String comment_tags = contact.getSoft_comments();
                if(comment_tags != null && !"".equals(comment_tags)) {
                    bean.setComment_tags(comment_tags);
                }
                
                String country = contact.getCountry();
                if(country != null && !"".equals(country)) {
                    bean.setCountry(country);
                }
                String address = contact.getAddress();
                if(address != null && !"".equals(address)) {
                    bean.setAddress(address);
                }
                // The contact name is looked up with the queried number, not the resolved one. A
                // match overrides any stored name and marks the bean as a contact.
                String contactname = CallDisplayHelper.getContactName(AmericaApplication.getInstance(),number);
                if(contactname != null && !"".equals(contactname)) {
                    bean.setContact(true);
                    bean.setName(contactname);
                }
                return bean;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        
        /**
         * Runs on the main thread through onPostExecute, so the callback may touch the UI.
         */
        protected void deliverBean(CallLogBean bean) {
            super.onPostExecute(bean);
            if (callback != null) {
                callback.onBeanLoaded(bean);
            }
        }
    }
}
