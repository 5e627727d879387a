/*
 * Keeps a list of blocked numbers as BlockCall rows in the "blockcalldb" database, reached through
 * one lazily created shared instance. Callers add a number once, remove it by number, and query by
 * exact number, by number ending or by type code. Exact and ending lookups only count rows whose
 * type is 10001. Each method catches the xUtils DbException, prints it and falls back to false or
 * null, so callers cannot tell a failed query from an empty answer.
 */
package com.prisazo.phonenumberlookup.database;

import com.prisazo.phonenumberlookup.bean.BlockCall;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class BlockCallDao {

    private static BlockCallDao instance;
    private DbManager db;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so all callers
     * share one DbManager.
     */
    public static BlockCallDao getInstance() {
        if(instance == null)
            instance = new BlockCallDao();
        return instance;
    }

    private BlockCallDao() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("blockcalldb");
            config.setDbVersion(1);
            // When the stored schema version differs from 1, all rows are read, the table is
            // dropped and the rows are saved again. This rebuilds the table from the current
            // BlockCall fields while keeping its data; a failure is only printed.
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

    public List<BlockCall> getBlockCalls() {
        try {
            // Passing true sorts by time descending, so the newest entry comes first.
            return db.selector(BlockCall.class).orderBy("time", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean addBlockCall(BlockCall call){
        try {
            String number = call.getNumber();
            // Duplicates are refused: if any row already has this number, whatever its type,
            // nothing is written and false is returned.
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

    public boolean removeBlockCall(String number) {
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

    //判断该电话是否被拦截
    public boolean isBlockedNumber(String phoneNumber) {
        try {
            // A row with this exact number but another type code does not count as blocked.
            BlockCall blockCall = db.selector(BlockCall.class).where("number", "=", phoneNumber).and("type", "=", 10001).findFirst();

            if (blockCall != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    public ArrayList<BlockCall> getPrefixBlockCalls() {
        try {
            return (ArrayList<BlockCall>) db.selector(BlockCall.class).where("type", "=", 10002).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<BlockCall> getBlockCallsByType(int type) {
        try {
            return (ArrayList<BlockCall>) db.selector(BlockCall.class).where("type", "=", type).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<BlockCall> getBlockCallsByNumberSuffix(String numberSuffix) {
        try {
            // The leading % makes LIKE match numbers that end in the suffix, e.g. suffix "1234"
            // matches "13800001234"; a % or _ inside the suffix also acts as a wildcard.
            return (ArrayList<BlockCall>) db.selector(BlockCall.class).where("number", "LIKE", "%" + numberSuffix).and("type", "=", 10001).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
