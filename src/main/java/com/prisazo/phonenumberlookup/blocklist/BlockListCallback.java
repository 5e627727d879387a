/*
 * Receives the full blacklist from BlockListLoader, or null when the query threw.
 */
package com.prisazo.phonenumberlookup.blocklist;

import com.prisazo.phonenumberlookup.bean.BlockCall;

import java.util.ArrayList;

/**
 * 黑名单加载回调接口
 */
public interface BlockListCallback {
    void onBlockListLoaded(ArrayList<BlockCall> blocks);
}
