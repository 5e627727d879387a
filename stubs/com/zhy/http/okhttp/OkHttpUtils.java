package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), which no package registry serves.
 * It holds the only members the app calls: the shared client and form posts, handed on to okhttp3.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    /**
     * Sets the client every later request goes through.
     */
    public static synchronized void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * The client set by initClient, or a default one when none was set.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
