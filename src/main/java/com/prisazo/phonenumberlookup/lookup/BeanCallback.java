/*
 * Callback that receives one CallLogBean once an asynchronous lookup or save finishes.
 */
package com.prisazo.phonenumberlookup.lookup;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

/**
 * 提供CallLogBean对象的回调接口
 */
public interface BeanCallback {
    void onBeanLoaded(CallLogBean bean);
}
