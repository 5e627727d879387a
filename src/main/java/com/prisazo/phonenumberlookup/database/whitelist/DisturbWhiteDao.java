/*
 * Keeps a whitelist of numbers as BlockCall rows in its own "DisturbWhiteDb" database, separate
 * from the block list, so the same number can sit in both. It mirrors the block-list DAO: one
 * lazily created shared instance, each number added once, removal by number, a list ordered newest
 * first, and an exact-number check that only counts type 10001. Errors are printed and reported as
 * false or null.
 */
package com.prisazo.phonenumberlookup.database.whitelist;

import com.prisazo.phonenumberlookup.bean.BlockCall;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DisturbWhiteDao {
    private static DisturbWhiteDao instance;
    private DbManager db;

    public static DisturbWhiteDao getInstance() {
        if(instance == null)
            instance = new DisturbWhiteDao();
        return instance;
    }

    private DisturbWhiteDao() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("DisturbWhiteDb");
            config.setDbVersion(1);
            // The upgrade listener does nothing, so a version change leaves the existing table and
            // rows as they are.
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });
            db= x.getDb(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<BlockCall> getWhiteList() {
        try {
            return db.selector(BlockCall.class).orderBy("time", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean addToWhiteList(BlockCall call){
        try {
            String number = call.getNumber();
            // A number already present, of any type, is not added again, and false is returned.
            BlockCall entity = db.selector(BlockCall.class).where("number", "=", number).findFirst();
            // 号码不存在
            if(entity == null){
                db.saveOrUpdate(call);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean removeFromWhiteList(String number) {
        try {
            BlockCall call = db.selector(BlockCall.class).where("number", "=", number).findFirst();
            if (call != null) {
                db.delete(call);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    //判断该电话是否在白名单
    public boolean isWhiteListed(String phoneNumber) {
        try {
            // Both the exact number and type 10001 must match for the number to count as
            // whitelisted.
            BlockCall blockCall = db.selector(BlockCall.class).where("number", "=", phoneNumber).and("type", "=", 10001).findFirst();

            if (blockCall != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }
}
