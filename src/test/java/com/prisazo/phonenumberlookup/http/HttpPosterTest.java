package com.prisazo.phonenumberlookup.http;

import static org.junit.Assert.assertEquals;

import com.prisazo.phonenumberlookup.helper.StringEncoder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {

    @Test
    public void encodedReplyComesBackWhole() throws Exception {
        String reply = "{\"status\":1,\"name\":\"Zoë Müller\",\"list\":\"[1,2]\"}";
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(StringEncoder.encode(reply)));
        server.start();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("tel_number", "+1 555 0100");
            assertEquals(reply, HttpPoster.post(server.url("/search.php").toString(), params));
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("tel_number=%2B1%20555%200100", request.getBody().readUtf8());
        } finally {
            server.shutdown();
        }
    }
}
