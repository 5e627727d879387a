/*
 * Receives the stored weekday entries with their display names filled in.
 */
package com.prisazo.phonenumberlookup.weekinfo;

import com.prisazo.phonenumberlookup.bean.WeekInfo;

import java.util.ArrayList;

public interface WeekSelectListener {


    void onWeeksLoaded(ArrayList<WeekInfo> weekList);
}
