/*
 * Sends form parameters by POST through OkHttpUtils and blocks until the whole body is read, so it
 * has to run off the main thread. When Logger.enabled is set, the raw body is logged before
 * StringEncoder.decode is applied to it and the result is returned.
 */
package com.prisazo.phonenumberlookup.http;

import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

public class HttpPoster {
    public static String post(String url, Map<String, String> paramPairs) throws IOException {
        String response = OkHttpUtils
                .post()
                .url(url)
                .params(paramPairs)
                .build()
                .execute()
                .body()
                .string();
        if (Logger.enabled) {
            Logger.log("wbb", "response: " + response);
        }
        return StringEncoder.decode(response);
    }
}
