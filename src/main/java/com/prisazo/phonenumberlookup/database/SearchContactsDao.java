/*
 * Caches looked-up contacts as SearchContacts rows in the "numberSearchdb" database through one
 * lazily created shared instance. A contact is found by the number stored in old_tel_number, saved
 * whole with saveContact, or changed in place column by column with updateContactFields. Errors
 * are printed, logged when Logger is enabled and otherwise swallowed, so the void methods give no
 * sign of failure.
 */
package com.prisazo.phonenumberlookup.database;

import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.helper.Logger;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SearchContactsDao {

    private static SearchContactsDao instance;
    private DbManager db;

    public static SearchContactsDao getInstance() {
        if(instance == null)
            instance = new SearchContactsDao();
        return instance;
    }

    private SearchContactsDao() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("numberSearchdb");
            config.setDbVersion(1);
            // On a version change from 1, the rows are copied out, the table is dropped and the
            // rows are saved back, rebuilding the table from the current SearchContacts fields.
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    if(newVersion != oldVersion) {
                        try {
                            List<SearchContacts> list = db.selector(SearchContacts.class).findAll();
                            db.dropTable(SearchContacts.class);
                            db.save(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            db= x.getDb(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据电话号码查询联系人
    public SearchContacts getContactByOldNumber(String oldnumber){
        try {
            // Returns the first match, or null both when no row has this number and when the query
            // fails.
            return db.selector(SearchContacts.class).where("old_tel_number", "=", oldnumber).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    //插入联系人
    public void saveContact(SearchContacts bean){
        try {
            // saveOrUpdate inserts a new bean or overwrites one already stored, so the same call
            // serves both cases.
            db.saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //更新字段数据
    public void updateContactFields(SearchContacts bean, String ... columnNames){
        try {
            // Only the named columns of the bean's row are written.
            db.update(bean,columnNames);
            if (Logger.enabled){
                Logger.log("wbb", "更新字段数据成功");
            }
        } catch (DbException e) {
            e.printStackTrace();
            if (Logger.enabled){
                Logger.log("wbb", "DbException: "+e.getMessage());
            }
        }
    }
}
