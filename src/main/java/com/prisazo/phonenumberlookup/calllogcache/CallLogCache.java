/*
 * Holds two call log lists in a lazily created singleton, so all code that goes through
 * getInstance sees the same lists.
 */
package com.prisazo.phonenumberlookup.calllogcache;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

public class CallLogCache {

    private static CallLogCache instance;

    public static CallLogCache getInstance() {
        if (instance == null) {
            instance = new CallLogCache();
        }
        return instance;
    }

    private CallLogCache() {

    }

    /**
     * Both lists are null until set; the getters return the stored reference, not a copy.
     */
    private ArrayList<CallLogBean> callLogs;
    private ArrayList<CallLogBean> secondaryCallLogs;

    public ArrayList<CallLogBean> getCallLogs() {
        return callLogs;
    }

    public void setCallLogs(ArrayList<CallLogBean> callLogs) {
        this.callLogs = callLogs;
    }

    public ArrayList<CallLogBean> getSecondaryCallLogs() {
        return secondaryCallLogs;
    }

    public void setSecondaryCallLogs(ArrayList<CallLogBean> secondaryCallLogs) {
        this.secondaryCallLogs = secondaryCallLogs;
    }
}
