package com.prisazo.phonenumberlookup.database.history;

import com.prisazo.phonenumberlookup.bean.SearchHistory;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Singleton over the "searchHistorydb" database of SearchHistory rows, one per online search.
 */
public class HistoryDatabase {

    private static HistoryDatabase instance;
    private DbManager db;

    public static HistoryDatabase getInstance() {
        if(instance == null)
            instance = new HistoryDatabase();
        return instance;
    }

    private HistoryDatabase() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("searchHistorydb");
            config.setDbVersion(1);
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // On a version change the rows are read, the table dropped and the rows saved
                    // again, rebuilding it from the current mapping.
                    if(newVersion != oldVersion) {
                        try {
                            List<SearchHistory> list = db.selector(SearchHistory.class).findAll();
                            db.dropTable(SearchHistory.class);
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

    /**
     * Newest first. Never null: an empty list when nothing is stored or the query fails.
     */
    public ArrayList<SearchHistory> getAllHistory() {
        ArrayList<SearchHistory> history = new ArrayList<>();
        try {
            List<SearchHistory> list = db.selector(SearchHistory.class).orderBy("time", true).findAll();
            if (list != null) {
                history.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return history;
    }

    public void saveHistory(SearchHistory history) {
        try {
            db.saveOrUpdate(history);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            db.delete(SearchHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
