package com.prisazo.phonenumberlookup.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A report sent for a number, kept in "reportnumber" to limit reports to one a day.
 */
@Table(name = "reportedcontent")
public class ReportedContent {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "number")
    private String number;

    @Column(name = "time")
    private long time;

    @Column(name = "type")
    private String type;

    public void setNumber(String number) {
        this.number = number;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
