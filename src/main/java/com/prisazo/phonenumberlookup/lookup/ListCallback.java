/*
 * Callback that receives the list of CallLogBean records built from saved search history.
 */
package com.prisazo.phonenumberlookup.lookup;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;

/**
 * 加载列表的回调接口
 *
 */
public interface ListCallback {
    void onListLoaded(ArrayList<CallLogBean> data);
}
