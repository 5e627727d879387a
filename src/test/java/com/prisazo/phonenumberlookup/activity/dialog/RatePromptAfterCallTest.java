package com.prisazo.phonenumberlookup.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.HangupActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The rate prompt follows an after-call card once a caller has been identified, opens the market
 * from a star or submit, closes on later, and is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptAfterCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ratePromptFollowsTheAfterCallCardOnce() {
        closeCard();
        assertNull(shadowOf(app).getNextStartedActivity());

        PrefStore.setIdentificationCount(app, 1);
        closeCard();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), prompt.getComponent().getClassName());
        RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class, prompt).setup().get();
        rate.findViewById(R.id.dialog_rate_image4).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());

        RateDialogActivity again = Robolectric.buildActivity(RateDialogActivity.class, prompt).setup().get();
        again.findViewById(R.id.dialog_rate_later).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        closeCard();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Shows the card for a missed call and closes it as the user does. */
    private void closeCard() {
        CallLogBean call = new CallLogBean();
        call.setNumber("2025550100");
        Intent card = new Intent(app, HangupActivity.class)
                .putExtra("hanguptype", "unAnswerHangup").putExtra("Hangup", call);
        ActivityController<HangupActivity> shown = Robolectric.buildActivity(HangupActivity.class, card).setup();
        shown.get().findViewById(R.id.hangup_close).performClick();
        shown.pause().stop().destroy();
    }
}
