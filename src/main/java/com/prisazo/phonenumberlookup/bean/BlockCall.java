package com.prisazo.phonenumberlookup.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A number rule, kept in the block list ("blockcalldb") and in the do-not-disturb whitelist
 * ("DisturbWhiteDb"). type: 10001 whole number, 10002 prefix, 10003 contains, 10004 suffix.
 */
@Table(name = "blockcall")
public class BlockCall {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "number")
    private String number;

    @Column(name = "type")
    private int type;

    @Column(name = "time")
    private long time;

    @Column(name = "name")
    private String name;

    @Column(name = "formatnumber")
    private String formatnumber;

    @Column(name = "cc")
    private String cc;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormatnumber() {
        return formatnumber;
    }

    public void setFormatnumber(String formatnumber) {
        this.formatnumber = formatnumber;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
