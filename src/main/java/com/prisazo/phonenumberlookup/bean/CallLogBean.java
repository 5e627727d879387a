package com.prisazo.phonenumberlookup.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisazo.phonenumberlookup.t9.T9Matcher;

import java.util.Date;

/**
 * One row shown in the call log, dial pad, search and after-call screens: a call, a contact, a
 * lookup result or a section header (layoutType). Not stored; screens pass it in Intents as a
 * Parcelable. Two beans are equal when their numbers are equal.
 */
public class CallLogBean implements Parcelable {

    // T9 search data, set by the contact loader and the T9 matcher. The match info is not
    // parcelled.
    public String t9Key;
    public T9Matcher.MatchInfo nameMatchInfo;
    public T9Matcher.MatchInfo phoneNumberMatchInfo;

    private int id;
    private String number;
    private String name;
    private String cached_formatted_number;
    private String numberlabel;
    private int type;
    private Date befor_date;
    private String date;
    private String duration;
    private Uri lookuri;
    private String photo_id;
    private int raw_contact_id;
    private long incomingtime;
    private String slotId;
    private String tempSlotId;
    private String tempId;
    private String website;
    private int layoutType;
    private String layoutTypeTitle;
    private boolean contact;
    private boolean check;
    private boolean canSearch = true;
    private boolean searched;
    private long search_time;
    private boolean can_show_progress;
    private boolean can_search_commentcount;
    private boolean unkonwnNumber;
    private boolean reportName;
    private String type_label;
    private String type_label_id;
    private String typeString;
    private String search_type;
    private String search_name;
    private String report_count;
    private String belong_area;
    private String tel_number;
    private String old_tel_number;
    private String t_p;
    private String format_tel_number;
    private String operator;
    private String address;
    private String avatar;
    private String fb_avatar;
    private String name_tags;
    private String type_tags;
    private String comment_tags;
    private String country;
    private String subtype;
    private String subtype_cc;
    private String subtype_pdt;
    private String keyword;
    private int faild_error_log;

    public CallLogBean() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCached_formatted_number(String cached_formatted_number) {
        this.cached_formatted_number = cached_formatted_number;
    }

    public void setNumberlabel(String numberlabel) {
        this.numberlabel = numberlabel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getBefor_date() {
        return befor_date;
    }

    public void setBefor_date(Date befor_date) {
        this.befor_date = befor_date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLookuri(Uri lookuri) {
        this.lookuri = lookuri;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public void setRaw_contact_id(int raw_contact_id) {
        this.raw_contact_id = raw_contact_id;
    }

    public void setIncomingtime(long incomingtime) {
        this.incomingtime = incomingtime;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getTempSlotId() {
        return tempSlotId;
    }

    public void setTempSlotId(String tempSlotId) {
        this.tempSlotId = tempSlotId;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getLayoutTypeTitle() {
        return layoutTypeTitle;
    }

    public void setLayoutTypeTitle(String layoutTypeTitle) {
        this.layoutTypeTitle = layoutTypeTitle;
    }

    public boolean isContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCanSearch() {
        return canSearch;
    }

    public void setCanSearch(boolean canSearch) {
        this.canSearch = canSearch;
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

    public void setCan_show_progress(boolean can_show_progress) {
        this.can_show_progress = can_show_progress;
    }

    public void setCan_search_commentcount(boolean can_search_commentcount) {
        this.can_search_commentcount = can_search_commentcount;
    }

    public void setUnkonwnNumber(boolean unkonwnNumber) {
        this.unkonwnNumber = unkonwnNumber;
    }

    public boolean isReportName() {
        return reportName;
    }

    public void setReportName(boolean reportName) {
        this.reportName = reportName;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getType_label_id() {
        return type_label_id;
    }

    public void setType_label_id(String type_label_id) {
        this.type_label_id = type_label_id;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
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

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFb_avatar(String fb_avatar) {
        this.fb_avatar = fb_avatar;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtype_cc() {
        return subtype_cc;
    }

    public void setSubtype_cc(String subtype_cc) {
        this.subtype_cc = subtype_cc;
    }

    public void setSubtype_pdt(String subtype_pdt) {
        this.subtype_pdt = subtype_pdt;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getFaild_error_log() {
        return faild_error_log;
    }

    public void setFaild_error_log(int faild_error_log) {
        this.faild_error_log = faild_error_log;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallLogBean)) return false;
        String other = ((CallLogBean) o).number;
        return number == null ? other == null : number.equals(other);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    protected CallLogBean(Parcel in) {
        t9Key = in.readString();
        id = in.readInt();
        number = in.readString();
        name = in.readString();
        cached_formatted_number = in.readString();
        numberlabel = in.readString();
        type = in.readInt();
        long befor_dateTime = in.readLong();
        befor_date = befor_dateTime == -1 ? null : new Date(befor_dateTime);
        date = in.readString();
        duration = in.readString();
        lookuri = in.readParcelable(Uri.class.getClassLoader());
        photo_id = in.readString();
        raw_contact_id = in.readInt();
        incomingtime = in.readLong();
        slotId = in.readString();
        tempSlotId = in.readString();
        tempId = in.readString();
        website = in.readString();
        layoutType = in.readInt();
        layoutTypeTitle = in.readString();
        contact = in.readByte() != 0;
        check = in.readByte() != 0;
        canSearch = in.readByte() != 0;
        searched = in.readByte() != 0;
        search_time = in.readLong();
        can_show_progress = in.readByte() != 0;
        can_search_commentcount = in.readByte() != 0;
        unkonwnNumber = in.readByte() != 0;
        reportName = in.readByte() != 0;
        type_label = in.readString();
        type_label_id = in.readString();
        typeString = in.readString();
        search_type = in.readString();
        search_name = in.readString();
        report_count = in.readString();
        belong_area = in.readString();
        tel_number = in.readString();
        old_tel_number = in.readString();
        t_p = in.readString();
        format_tel_number = in.readString();
        operator = in.readString();
        address = in.readString();
        avatar = in.readString();
        fb_avatar = in.readString();
        name_tags = in.readString();
        type_tags = in.readString();
        comment_tags = in.readString();
        country = in.readString();
        subtype = in.readString();
        subtype_cc = in.readString();
        subtype_pdt = in.readString();
        keyword = in.readString();
        faild_error_log = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(t9Key);
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(cached_formatted_number);
        dest.writeString(numberlabel);
        dest.writeInt(type);
        dest.writeLong(befor_date == null ? -1 : befor_date.getTime());
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeParcelable(lookuri, flags);
        dest.writeString(photo_id);
        dest.writeInt(raw_contact_id);
        dest.writeLong(incomingtime);
        dest.writeString(slotId);
        dest.writeString(tempSlotId);
        dest.writeString(tempId);
        dest.writeString(website);
        dest.writeInt(layoutType);
        dest.writeString(layoutTypeTitle);
        dest.writeByte((byte) (contact ? 1 : 0));
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeByte((byte) (canSearch ? 1 : 0));
        dest.writeByte((byte) (searched ? 1 : 0));
        dest.writeLong(search_time);
        dest.writeByte((byte) (can_show_progress ? 1 : 0));
        dest.writeByte((byte) (can_search_commentcount ? 1 : 0));
        dest.writeByte((byte) (unkonwnNumber ? 1 : 0));
        dest.writeByte((byte) (reportName ? 1 : 0));
        dest.writeString(type_label);
        dest.writeString(type_label_id);
        dest.writeString(typeString);
        dest.writeString(search_type);
        dest.writeString(search_name);
        dest.writeString(report_count);
        dest.writeString(belong_area);
        dest.writeString(tel_number);
        dest.writeString(old_tel_number);
        dest.writeString(t_p);
        dest.writeString(format_tel_number);
        dest.writeString(operator);
        dest.writeString(address);
        dest.writeString(avatar);
        dest.writeString(fb_avatar);
        dest.writeString(name_tags);
        dest.writeString(type_tags);
        dest.writeString(comment_tags);
        dest.writeString(country);
        dest.writeString(subtype);
        dest.writeString(subtype_cc);
        dest.writeString(subtype_pdt);
        dest.writeString(keyword);
        dest.writeInt(faild_error_log);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallLogBean> CREATOR = new Creator<CallLogBean>() {
        @Override
        public CallLogBean createFromParcel(Parcel in) {
            return new CallLogBean(in);
        }

        @Override
        public CallLogBean[] newArray(int size) {
            return new CallLogBean[size];
        }
    };
}
