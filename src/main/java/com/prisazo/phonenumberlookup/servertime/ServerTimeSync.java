/*
 * Measures the offset between the device clock and the server clock and stores it in preferences.
 * The request is posted asynchronously through OkHttpUtils. The reply is passed through
 * StringEncoder.decode and parsed as JSON, and its timestamp field, in seconds, is subtracted from
 * the local time in seconds. Network errors, empty replies and parse failures all leave the stored
 * offset unchanged.
 */
package com.prisazo.phonenumberlookup.servertime;

import android.content.Context;

import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.prisazo.phonenumberlookup.http.ServerAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class ServerTimeSync {

    public static void syncServerTime(final Context context) {
        String url = ServerAddress.url("https://app.lookup.example/server_time.php");
        HashMap<String, String> map = new HashMap<>();
        map.put("device", "android");
        map.put("uid", AppUtils.getUid(context));
        map.put("version", AppUtils.getVersionName(context));

        OkHttpUtils.post()
                .url(url)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String result, int id) {
                        if (result == null || "".equals(result)) return;
                        if (Logger.enabled) Logger.log("devlog", "result: " + result);
                        String json = StringEncoder.decode(result);
                        try {
                            JSONObject obj = new JSONObject(json);
                            String timestamp = obj.getString("timestamp");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // Appending three zeros turns the seconds timestamp into milliseconds
                            // for Date. The formatted date is used only for logging.
                            String date = sdf.format(new Date(Long.parseLong(timestamp + "000")));
                            if (Logger.enabled)
                                Logger.log("servertime", "time=" + timestamp + "日期：" + date);
                            //本地时间戳（秒）减去服务器时间戳的差值
                            long midtime = System.currentTimeMillis() / 1000 - Long.parseLong(timestamp);
                            // Example: a local time of 1000 s and a server timestamp of 990 store
                            // 10. A positive value means the device clock is ahead of the server.
                            PrefStore.setMidTime(context, midtime);
                            if (Logger.enabled) Logger.log("servertime", "midtime=" + midtime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
