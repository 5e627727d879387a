package com.prisazo.phonenumberlookup.calllog2;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.support.annotation.NonNull;

import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.prisazo.phonenumberlookup.http.HttpPoster;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallLogBatchLookupJobTest extends LookupServerTestBase {

    private static final String SPAMMER = "3125550142";
    private static final String SHOP = "7185550123";

    @Test
    public void onceADayTheCallLogsNumbersGetTheServersNamesAndSpamLabels() throws Exception {
        callLog(SPAMMER, SHOP);
        otherUser("c_l/c_l_r_num.php", new JSONObject().put("tel_number", SPAMMER).put("cc", "1").put("report_type", "is_spam"));
        otherUser("c_l/c_l_r_num.php", new JSONObject().put("tel_number", SPAMMER).put("cc", "1").put("report_type", "is_spam"));
        otherUser("c_l/c_l_r_nam.php", new JSONObject().put("tel_number", SHOP).put("name", "Acme+Support"));

        Map<String, CallLogBean> beans = load();
        assertEquals("Spam", beans.get(SPAMMER).getType_label_id());
        assertEquals("2", beans.get(SPAMMER).getReport_count());
        assertEquals("Acme Support", beans.get(SHOP).getSearch_name());
        assertEquals("{\"Spam\":\"2\",\"Scam\":\"0\",\"Telemarketing\":\"0\"}", beans.get(SPAMMER).getType_tags());

        // The same day the call log keeps what it stored and asks the server nothing.
        otherUser("c_l/c_l_r_num.php", new JSONObject().put("tel_number", SPAMMER).put("cc", "1").put("report_type", "is_spam"));
        assertEquals("2", load().get(SPAMMER).getReport_count());
    }

    private void otherUser(String path, JSONObject content) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("cc", "1");
        form.put("content", StringEncoder.encode(content.toString()));
        HttpPoster.post(server.baseUrl() + "/" + path, form);
    }

    /** The call log as the call log screen loads it. */
    private static Map<String, CallLogBean> load() throws Exception {
        final ArrayList<CallLogBean> loaded = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new CallLogQueryHandler(RuntimeEnvironment.getApplication().getContentResolver(), new CallLogQueryCallback() {
            @Override
            public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> logs) {
                loaded.addAll(logs);
                done[0] = true;
            }

            @Override
            public void onCallLogsCounted(@NonNull ArrayList<CallLogBean> logs, HashMap<String, Integer> counts) { }
        }).startQuery(0, null, CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        until(() -> done[0]);
        Map<String, CallLogBean> byNumber = new HashMap<>();
        for (CallLogBean bean : loaded) if (bean.getNumber() != null) byNumber.put(bean.getNumber(), bean);
        return byNumber;
    }
}
