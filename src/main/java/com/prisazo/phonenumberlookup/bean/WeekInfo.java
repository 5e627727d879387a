package com.prisazo.phonenumberlookup.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row of the do-not-disturb weekday picker, kept by WeekDao. weekId: -1 All, 1..7 Monday to
 * Sunday. week is the display name, filled in when the rows are loaded and not stored.
 */
@Table(name = "weekinfo")
public class WeekInfo {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "weekId")
    private int weekId;

    @Column(name = "is_select")
    private boolean select;

    private String week;

    public WeekInfo() {
    }

    public WeekInfo(int weekId, boolean select) {
        this.weekId = weekId;
        this.select = select;
    }

    public int getWeekId() {
        return weekId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
