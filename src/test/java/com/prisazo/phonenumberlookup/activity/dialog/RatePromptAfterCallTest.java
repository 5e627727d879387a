package com.prisazo.phonenumberlookup.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.HangupActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.prisazo.phonenumberlookup.http.HttpPoster;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;
import com.prisazo.phonenumberlookup.services.PhoneSceneService;
import com.prisazo.phonenumberlookup.window.BlockWindow;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The rate prompt follows an after-call card once the lookup server has identified a caller,
 * opens the market from a star or submit, closes on later, and is not shown again.
 */
public class RatePromptAfterCallTest extends LookupServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ratePromptFollowsTheAfterCallCardOnceACallerIsIdentified() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ring("2025550142", "+1 202-555-0142"); // a number the server knows nothing of
        closeCard();
        assertNull(shadowOf(app).getNextStartedActivity());

        // another user's report: the server now identifies the next caller
        HashMap<String, String> form = new HashMap<>();
        form.put("content", StringEncoder.encode(new JSONObject().put("tel_number", "2025550157")
                .put("report_type", "is_spam").put("cc", "1").toString()));
        HttpPoster.post(server.baseUrl() + "/c_l/c_l_r_num.php", form);
        ring("2025550157", "+1 202-555-0157");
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

    /** Rings as the phone's receiver starts the scene; waits for the window to show the lookup. */
    private void ring(String number, final String shown) throws Exception {
        Intent scene = new Intent(app, PhoneSceneService.class)
                .putExtra("telephonering_sence", 1).putExtra("telephonering_num", number);
        Robolectric.buildService(PhoneSceneService.class, scene).create().startCommand(0, 1);
        until(() -> {
            ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            List<View> views = manager.getViews();
            return !views.isEmpty() && shown.equals(((TextView) views.get(views.size() - 1)
                    .findViewById(R.id.window_block_name)).getText().toString());
        });
        BlockWindow.getInstance().dismiss();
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
