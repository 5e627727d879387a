package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Part of the OkHttpUtils stand-in (see com.zhy.http.okhttp.OkHttpUtils): receives, on the main
 * thread, the body of a background request as a string, or its error.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
