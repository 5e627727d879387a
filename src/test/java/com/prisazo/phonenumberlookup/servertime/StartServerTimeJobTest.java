package com.prisazo.phonenumberlookup.servertime;

import com.prisazo.phonenumberlookup.activity.StartActivity;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartServerTimeJobTest extends LookupServerTestBase {

    @Test
    public void startStoresTheOffsetToTheServerClock() throws Exception {
        PrefStore.setMidTime(RuntimeEnvironment.getApplication(), 5000);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The stand-in's clock is this machine's, so the offset becomes 0 give or take the
        // seconds the reply took.
        until(() -> Math.abs(PrefStore.getMidTime(RuntimeEnvironment.getApplication())) < 30);
    }
}
