package com.prisazo.phonenumberlookup.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A lookup result kept in "numberSearchdb", keyed by old_tel_number. Column names match the names
 * that the update(...) calls list.
 */
@Table(name = "searchcontacts")
public class SearchContacts {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "old_tel_number")
    private String old_tel_number;

    @Column(name = "tel_number")
    private String tel_number;

    @Column(name = "t_p")
    private String t_p;

    @Column(name = "format_tel_number")
    private String format_tel_number;

    @Column(name = "operator")
    private String operator;

    @Column(name = "type")
    private String type;

    @Column(name = "type_label")
    private String type_label;

    @Column(name = "report_count")
    private String report_count;

    @Column(name = "name")
    private String name;

    @Column(name = "searchNmae")
    private String searchNmae;

    @Column(name = "address")
    private String address;

    @Column(name = "belong_area")
    private String belong_area;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "faild_error_log")
    private int faild_error_log;

    @Column(name = "name_tags")
    private String name_tags;

    @Column(name = "type_tags")
    private String type_tags;

    @Column(name = "comment_tags")
    private String comment_tags;

    @Column(name = "soft_comments")
    private String soft_comments;

    @Column(name = "country")
    private String country;

    @Column(name = "e164_tel_number")
    private String e164_tel_number;

    @Column(name = "cc")
    private String cc;

    @Column(name = "is_can_search")
    private boolean is_can_search = true;

    @Column(name = "isSearched")
    private boolean searched;

    @Column(name = "search_time")
    private long search_time;

    @Column(name = "reportName")
    private boolean reportName;

    @Column(name = "fb_avatar")
    private String fb_avatar;

    @Column(name = "keyword")
    private String keyword;

    @Column(name = "subtype")
    private String subtype;

    @Column(name = "subtype_cc")
    private String subtype_cc;

    @Column(name = "subtype_pdt")
    private String subtype_pdt;

    @Column(name = "can_search_commentcount")
    private boolean can_search_commentcount;

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    public String getFormat_tel_number() {
        return format_tel_number;
    }

    public void setFormat_tel_number(String format_tel_number) {
        this.format_tel_number = format_tel_number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getReport_count() {
        return report_count;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBelong_area() {
        return belong_area;
    }

    public void setBelong_area(String belong_area) {
        this.belong_area = belong_area;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFaild_error_log() {
        return faild_error_log;
    }

    public void setFaild_error_log(int faild_error_log) {
        this.faild_error_log = faild_error_log;
    }

    public String getName_tags() {
        return name_tags;
    }

    public void setName_tags(String name_tags) {
        this.name_tags = name_tags;
    }

    public String getType_tags() {
        return type_tags;
    }

    public void setType_tags(String type_tags) {
        this.type_tags = type_tags;
    }

    public String getComment_tags() {
        return comment_tags;
    }

    public void setComment_tags(String comment_tags) {
        this.comment_tags = comment_tags;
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

    public String getE164_tel_number() {
        return e164_tel_number;
    }

    public void setE164_tel_number(String e164_tel_number) {
        this.e164_tel_number = e164_tel_number;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public boolean isIs_can_search() {
        return is_can_search;
    }

    public void setIs_can_search(boolean is_can_search) {
        this.is_can_search = is_can_search;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public long getSearch_time() {
        return search_time;
    }

    public void setSearch_time(long search_time) {
        this.search_time = search_time;
    }

    public boolean isReportName() {
        return reportName;
    }

    public void setReportName(boolean reportName) {
        this.reportName = reportName;
    }

    public String getFb_avatar() {
        return fb_avatar;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getSubtype_cc() {
        return subtype_cc;
    }

    public String getSubtype_pdt() {
        return subtype_pdt;
    }

    public boolean isCan_search_commentcount() {
        return can_search_commentcount;
    }
}
