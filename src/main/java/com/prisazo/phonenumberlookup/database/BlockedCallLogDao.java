/*
 * Stores BlockedCallLog rows in the "blockcalllogdb" database through one lazily created shared
 * instance. Logs are looked up by their date value, either the earliest date or the row whose date
 * matches exactly, and saveLog writes a new or changed log. Failures are printed and turned into
 * 0, null or false.
 */
package com.prisazo.phonenumberlookup.database;

import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.BlockedCallLog;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 *
 * Function:最近拦截记录表
 */
public class BlockedCallLogDao {
    private static BlockedCallLogDao instance;
    private DbManager db;

    public static BlockedCallLogDao getInstance() {
        if(instance == null)
            instance = new BlockedCallLogDao();
        return instance;
    }

    private BlockedCallLogDao() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("blockcalllogdb");
            config.setDbVersion(1);
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    if(newVersion != oldVersion) {
                        try {
                            List<BlockCall> list = db.selector(BlockCall.class).findAll();
                            db.dropTable(BlockCall.class);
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

    public long getEarliestLogDate() {
        try {
            // false means ascending order, so the first row has the smallest date; with no rows,
            // or on a DbException, the method returns 0.
            BlockedCallLog entity = db.selector(BlockedCallLog.class).orderBy("date", false).findFirst();
            if (entity != null) {
                return entity.getDate();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public BlockedCallLog getLogByDate(long date) {
        try {
            // Only an exact match on the stored long counts; returns null when no row matches or
            // the query fails.
            return db.selector(BlockedCallLog.class).where("date", "=", date).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean saveLog(BlockedCallLog log) {
        try {
            // saveOrUpdate lets the same call store a new log or overwrite one already saved; true
            // only means that no DbException was thrown.
            db.saveOrUpdate(log);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
}
