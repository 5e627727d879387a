package com.prisazo.phonenumberlookup.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A number searched online, kept by HistoryDatabase and listed newest first.
 */
@Table(name = "searchhistory")
public class SearchHistory {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "time")
    private long time;

    @Column(name = "tel_number")
    private String tel_number;

    @Column(name = "type_label")
    private String type_label;

    @Column(name = "type")
    private String type;

    @Column(name = "faild_error_log")
    private int faild_error_log;

    @Column(name = "name")
    private String name;

    @Column(name = "searchNmae")
    private String searchNmae;

    @Column(name = "old_tel_number")
    private String old_tel_number;

    @Column(name = "operator")
    private String operator;

    @Column(name = "format_tel_number")
    private String format_tel_number;

    @Column(name = "t_p")
    private String t_p;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "report_count")
    private String report_count;

    @Column(name = "belong_area")
    private String belong_area;

    @Column(name = "soft_comments")
    private String soft_comments;

    @Column(name = "country")
    private String country;

    @Column(name = "address")
    private String address;

    public void setTime(long time) {
        this.time = time;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFaild_error_log() {
        return faild_error_log;
    }

    public void setFaild_error_log(int faild_error_log) {
        this.faild_error_log = faild_error_log;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchNmae() {
        return searchNmae;
    }

    public void setSearchNmae(String searchNmae) {
        this.searchNmae = searchNmae;
    }

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getFormat_tel_number() {
        return format_tel_number;
    }

    public void setFormat_tel_number(String format_tel_number) {
        this.format_tel_number = format_tel_number;
    }

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReport_count() {
        return report_count;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
    }

    public String getBelong_area() {
        return belong_area;
    }

    public void setBelong_area(String belong_area) {
        this.belong_area = belong_area;
    }

    public String getSoft_comments() {
        return soft_comments;
    }

    public void setSoft_comments(String soft_comments) {
        this.soft_comments = soft_comments;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
