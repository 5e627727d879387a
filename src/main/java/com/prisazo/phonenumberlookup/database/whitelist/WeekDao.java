package com.prisazo.phonenumberlookup.database.whitelist;

import com.prisazo.phonenumberlookup.bean.WeekInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The do-not-disturb weekdays, kept as WeekInfo rows in their own "DisturbWeekDb" database. The
 * eight rows (All = -1, Monday..Sunday = 1..7) are created on first use, all selected.
 */
public class WeekDao {
    private static WeekDao instance;
    private DbManager db;

    public static WeekDao getInstance() {
        if(instance == null)
            instance = new WeekDao();
        return instance;
    }

    private WeekDao() {
        try {
            DbManager.DaoConfig config= new DbManager.DaoConfig();
            config.setDbName("DisturbWeekDb");
            config.setDbVersion(1);
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // Does nothing, so a version change leaves the existing table as it is.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });
            db= x.getDb(config);
            // The picker shows only the stored rows, so they must exist before the first load.
            if (db.selector(WeekInfo.class).count() == 0) {
                List<WeekInfo> weeks = new ArrayList<>();
                weeks.add(new WeekInfo(-1, true));
                for (int weekId = 1; weekId <= 7; weekId++) {
                    weeks.add(new WeekInfo(weekId, true));
                }
                db.save(weeks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All first, then Monday to Sunday, as an ArrayList. Null if the query fails.
     */
    public List<WeekInfo> getWeeks() {
        try {
            List<WeekInfo> list = db.selector(WeekInfo.class).orderBy("weekId").findAll();
            return list == null ? null : new ArrayList<>(list);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void saveWeeks(ArrayList<WeekInfo> weeks) {
        try {
            db.saveOrUpdate(weeks);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when today's row (Monday = 1 .. Sunday = 7) or the All row is selected.
     */
    public boolean isTodaySelected() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int today = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
        try {
            List<WeekInfo> list = db.selector(WeekInfo.class).where("weekId", "=", today).or("weekId", "=", -1).findAll();
            if (list != null) {
                for (WeekInfo week : list) {
                    if (week.isSelect()) {
                        return true;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }
}
