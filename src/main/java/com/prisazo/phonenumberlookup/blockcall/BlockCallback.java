/*
 * Callback reporting whether an asynchronous whitelist change succeeded.
 */
package com.prisazo.phonenumberlookup.blockcall;

public interface BlockCallback {

    /**
     * 操作是否成功  true/false
     */
    void onResult(boolean isSuccess);


}
