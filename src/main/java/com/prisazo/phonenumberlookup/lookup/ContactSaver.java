/*
 * Writes a CallLogBean into the search-contacts store on a background thread, either creating a
 * new record or merging into the record found by the given number. saveContact starts a
 * ContactSaveTask on the shared pool. doInBackground calls saveOrUpdateContact, which queries
 * SearchContactsDao by old number. It then either copies the bean's fields into a fresh
 * SearchContacts or updates the existing record, and hands the result to the DAO's saveContact. No
 * callback is offered and the task's result is always null, so callers get no signal of success or
 * failure.
 */
package com.prisazo.phonenumberlookup.lookup;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.helper.Logger;

/**
 * 保存联系人数据 工具类
 */
public class ContactSaver {
    
    /**
     * Fire-and-forget: this returns immediately. The number argument, not the bean's own number,
     * decides which stored record is matched.
     */
    public static void saveContact(final CallLogBean bean,final  String number, final boolean flag) {
        new ContactSaveTask(bean,number,flag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private static class ContactSaveTask extends AsyncTask<String, Void, String> {
        
        private CallLogBean bean;
        private String number;
        /**
         * Set in the background from the lookup by number. Null selects the insert branch;
         * otherwise that record is edited in place and saved.
         */
        private SearchContacts existing;
        
        public ContactSaveTask(CallLogBean bean,String number,boolean flag) {
            this.bean = bean;
            this.number = number;
            this.flag = flag;
        }
        
        @Override
        protected String doInBackground(String... params) {
            return saveOrUpdateContact(params);
        }
        
        @Override
        protected void onPostExecute(String data) {
            deliverResult(data);
        }
        
        protected String saveOrUpdateContact(String... params) {
            try {
                existing = SearchContactsDao.getInstance().getContactByOldNumber(number);

                // Logging happens only when Logger.enabled is set. In that case bean.toString()
                // needs a non-null bean; otherwise the exception is caught below and nothing is
                // saved.
                if(Logger.enabled) {
                    Logger.log("wbb","保存数据");
                    Logger.log("wbb",bean.toString());
                }
                
                if (existing == null) {
                    
                    if (Logger.enabled) {
                        Logger.log("wbb", "没有该数据数据");
                    }
                     	
                    // Insert path: every field comes from the bean. Name tags, type tags and cc
                    // are not copied here, only in the update path, and the search time is set
                    // only on update.
                    SearchContacts newContact = new SearchContacts();
                    newContact.setTel_number(bean.getNumber());
                    newContact.setType_label(bean.getType_label_id());
                    newContact.setType(bean.getTypeString());
                    newContact.setFaild_error_log(bean.getFaild_error_log());
                    newContact.setName(bean.getName());
                    newContact.setSearchNmae(bean.getSearch_name());
                    newContact.setOld_tel_number(bean.getOld_tel_number());
                    String operator = bean.getOperator();
                    if(operator != null && !"".equals(operator)) {
                        newContact.setOperator(operator);
                    }
                    String format_tel_number = bean.getFormat_tel_number();
                    if(format_tel_number != null && !"".equals(format_tel_number)) {
                        newContact.setFormat_tel_number(format_tel_number);
                    }
                    
                    // Replaces the tel number set from getNumber() a few lines up, without any
                    // check. A null or empty getTel_number() therefore leaves the new record with
                    // that empty value.
                    newContact.setTel_number(bean.getTel_number());
                    newContact.setT_p(bean.getT_p());
                    String avatar = bean.getAvatar();
                    if(avatar != null && !"".equals(avatar)) {
                        newContact.setAvatar(avatar);
                    }
                    String report_count = bean.getReport_count();
                    if("".equals(report_count)) {
                        newContact.setReport_count("");
                    }else {
                        newContact.setReport_count(report_count);
                    }
                    
                    String belong_area = bean.getBelong_area();
                    if(belong_area != null && !"".equals(belong_area)) {
                        newContact.setBelong_area(belong_area);
                    }else {
                        // On insert, the belong area is never left null; a missing value becomes
                        // an empty string.
                        newContact.setBelong_area("");
                    }
                    String comment_tags = bean.getComment_tags();
                    if(comment_tags != null && !"".equals(comment_tags)) {
                        newContact.setSoft_comments(comment_tags);
                    }
                    
                    String country = bean.getCountry();
                    if(country != null && !"".equals(country)) {
                        newContact.setCountry(country);
                    }
                    String address = bean.getAddress();
                    if(address != null && !"".equals(address)) {
                        newContact.setAddress(address);
                    }
                    
                    
                    if (Logger.enabled) {
                        Logger.log("wbb", newContact.toString());
                    }
                    
                    SearchContactsDao.getInstance().saveContact(newContact);
                    
                } else {
                    // Update path, first part: type, type label, operator, name and search name
                    // are filled only when the stored value is null or empty and the bean's value
                    // is non-empty, so existing values are never replaced. For example, stored
                    // name Ann with bean name Bob keeps Ann.
                    if(existing.getType() == null || "".equals(existing.getType())) {
                        String type = bean.getTypeString();
                        if(type != null && !"".equals(type)) {
                            existing.setType(type);
                        }
                    }
                    if(existing.getType_label() == null || "".equals(existing.getType_label())) {
                        String type_label = bean.getType_label_id();
                        if(type_label != null && !"".equals(type_label)) {
                            existing.setType_label(type_label);
                        }
                    }
                    if(existing.getOperator() == null || "".equals(existing.getOperator())) {
                        String operator = bean.getOperator();
                        if(operator != null && !"".equals(operator)) {
                            existing.setOperator(operator);
                        }
                    }
                    if(existing.getName() == null || "".equals(existing.getName())) {
                        String name = bean.getName();
                        if(name != null && !"".equals(name)) {
                            existing.setName(name);
                        }
                    }
                    if(existing.getSearchNmae() == null || "".equals(existing.getSearchNmae())) {
                        String searchNmae = bean.getSearch_name();
                        if(searchNmae != null && !"".equals(searchNmae)) {
                            existing.setSearchNmae(searchNmae);
                        }
                    }
                    
                    // From here, fields are overwritten from the bean even when the bean's value
                    // is null or empty, except where a non-empty check guards the assignment.
                    existing.setReport_count(bean.getReport_count());
                    int faild_error_log = bean.getFaild_error_log();
                    existing.setFaild_error_log(faild_error_log);
                    // A faild_error_log of 1 marks the record as searched and leaves its search
                    // time untouched. Any other value stamps the current time instead.
                    if(faild_error_log == 1) {
                        existing.setSearched(true);
                    }else {
                        existing.setSearch_time(System.currentTimeMillis());
                    }
                    // Comment tags, name tags, type tags, formatted number and tel number replace
                    // stored values only when the bean's value is non-empty.
                    String comment_tags = bean.getComment_tags();
                    if(comment_tags != null && !"".equals(comment_tags)) {
                        existing.setComment_tags(comment_tags);
                    }
                    String name_tags = bean.getName_tags();
                    if(name_tags != null && !"".equals(name_tags)) {
                        existing.setName_tags(name_tags);
                    }
                    
                    String type_tags = bean.getType_tags();
                    if(type_tags != null && !"".equals(type_tags)) {
                        existing.setType_tags(type_tags);
                    }
                    
                    
                    String format_tel_number = bean.getFormat_tel_number();
                    if(format_tel_number != null && !"".equals(format_tel_number)) {
                        existing.setFormat_tel_number(format_tel_number);
                    }
                    String tel_number = bean.getTel_number();
                    if(tel_number != null && !"".equals(tel_number)) {
                        existing.setTel_number(tel_number);
                    }
                    
                    // These lines copy without checks, so an empty bean field clears what was
                    // stored.
                    existing.setBelong_area(bean.getBelong_area());
                    existing.setAddress(bean.getAddress());
                    existing.setAvatar(bean.getAvatar());
                    existing.setT_p(bean.getT_p());
                    existing.setCc(bean.getSubtype_cc());
                    // Soft comments take the bean's comment tags even when empty, whereas comment
                    // tags above are set only when non-empty, so the two fields can diverge.
                    existing.setSoft_comments(bean.getComment_tags());
                    
                    if (Logger.enabled) {
                        Logger.log("wbb", existing.toString());
                    }
                    SearchContactsDao.getInstance().saveContact(existing);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        
            return null;
        }
        
        /**
         * Runs on the main thread and only calls the base implementation; there is no listener to
         * notify.
         */
        protected void deliverResult(String data) {
            super.onPostExecute(data);
        }

		boolean flag;
    }
    
    
}
