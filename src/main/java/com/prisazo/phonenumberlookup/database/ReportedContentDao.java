/*
 * Records reported numbers as ReportedContent rows in the "reportnumber" database and limits
 * reports to one per number per day. saveReport stores each report with its time. isReportAllowed
 * compares the newest stored time for a number against the current clock, so the limit only takes
 * effect once earlier reports have been saved.
 */
package com.prisazo.phonenumberlookup.database;

import com.prisazo.phonenumberlookup.bean.ReportedContent;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ReportedContentDao {
    private static ReportedContentDao instance;
    private DbManager db;

    public static ReportedContentDao getInstance() {
        if(instance == null)
            instance = new ReportedContentDao();
        return instance;
    }

    private ReportedContentDao() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("reportnumber");
            config.setDbVersion(1);
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    if(newVersion != oldVersion) {
                        try {
                            List<ReportedContent> list = db.selector(ReportedContent.class).findAll();
                            db.dropTable(ReportedContent.class);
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
     * 保存上报信息
     */
    public void saveReport(ReportedContent content) {
        try {
            db.saveOrUpdate(content);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断该号码距上一次上报是否已超过一天
     */
    public boolean isReportAllowed(String number) {
        boolean allowed = true;
        try {
            // Sorting time descending makes findFirst return this number's most recent report.
            ReportedContent content = db.selector(ReportedContent.class).where("number", "=", number).orderBy("time", true).findFirst();
            if (content != null) {
                // 24*60*60*1000 is 86,400,000 ms; with a last report at time T, a check at
                // T+3,600,000 is refused, while one at T+86,400,000 or later is allowed.
                if (System.currentTimeMillis() < content.getTime() + 24 * 60 * 60 * 1000) {    // 距上次上报未超过1天
                    allowed = false;
                }
            }
        } catch (Exception e) {
            // Any exception leaves allowed at true, so a failed lookup permits the report.
            e.printStackTrace();
        }

        return allowed;
    }
}
