package com.prisazo.phonenumberlookup.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A call that was blocked, kept in "blockcalllogdb" and matched to the call log by date. method: 0
 * hung up, 1 silenced.
 */
@Table(name = "blockedcalllog")
public class BlockedCallLog {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "date")
    private long date;

    @Column(name = "method")
    private int method;

    @Column(name = "logId")
    private int logId;

    @Column(name = "photoid")
    private String photoid;

    @Column(name = "number")
    private String number;

    @Column(name = "cachedFormattedNumber")
    private String cachedFormattedNumber;

    @Column(name = "name")
    private String name;

    @Column(name = "url")
    private String url;

    @Column(name = "numberlabel")
    private String numberlabel;

    @Column(name = "type")
    private int type;

    @Column(name = "slotId")
    private String slotId;

    @Column(name = "tempSlotId")
    private String tempSlotId;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCachedFormattedNumber(String cachedFormattedNumber) {
        this.cachedFormattedNumber = cachedFormattedNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNumberlabel(String numberlabel) {
        this.numberlabel = numberlabel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setTempSlotId(String tempSlotId) {
        this.tempSlotId = tempSlotId;
    }
}
