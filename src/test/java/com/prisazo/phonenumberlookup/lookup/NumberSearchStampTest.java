package com.prisazo.phonenumberlookup.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.prisazo.phonenumberlookup.servertime.ServerTimeSync;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The request stamp: ServerTimeSync stores how far the device clock is from the server's, and a
 * lookup (NumberSearch) stamps its request with the server's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberSearchStampTest {

    @Test
    public void aLookupIsStampedWithTheServersClock() throws Exception {
        final long serverSeconds = System.currentTimeMillis() / 1000 - 3600;
        final LinkedBlockingQueue<String> searches = new LinkedBlockingQueue<>();
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/server_time.php")) {
                    return new MockResponse().setBody(StringEncoder.encode("{\"timestamp\":\"" + serverSeconds + "\"}"));
                }
                if (request.getPath().endsWith("/search.php")) {
                    searches.add(request.getBody().readUtf8());
                }
                return new MockResponse().setBody("");
            }
        });
        server.start();
        try {
            // Every request goes to the test server, whatever host the code names.
            OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(server.url(chain.request().url().encodedPath())).build())).build());
            AmericaApplication app = AmericaApplication.getInstance();
            ServerTimeSync.syncServerTime(app);
            for (int i = 0; i < 200 && PrefStore.getMidTime(app) == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            NumberSearch.search("1", null, 0, "+15550100", null, null, null);
            String form = searches.poll(5, TimeUnit.SECONDS);
            assertNotNull(form);
            String stamp = Uri.parse("?" + form).getQueryParameter("stamp");
            String[] parts = StringEncoder.decode(stamp).split("\\|");
            assertEquals("+15550100", parts[0]);
            // the server's clock now, give or take the second the test may have crossed
            assertEquals(System.currentTimeMillis() / 1000 - 3600, Long.parseLong(parts[1]), 1);
        } finally {
            server.shutdown();
        }
    }
}
