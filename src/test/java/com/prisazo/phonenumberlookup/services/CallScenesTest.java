package com.prisazo.phonenumberlookup.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.HangupActivity;
import com.prisazo.phonenumberlookup.activity.dialog.EndCallFailureDialogActivity;
import com.prisazo.phonenumberlookup.activity.dialog.RateDialogActivity;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.callfilter.CallFilter;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.database.BlockedCallLogDao;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.helper.CallEnder;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.NotificationHelper;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;
import com.prisazo.phonenumberlookup.window.BlockWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The always-on call handling driven the way the phone drives it: the application starts
 * MyService, whose PhoneStateReceiver gets the PHONE_STATE and NEW_OUTGOING_CALL broadcasts and
 * starts PhoneSceneService with each scene. AsyncTasks run inline; the main looper is run on.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScenesTest {
    private AmericaApplication app;

    @Before
    public void startApp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (AmericaApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FakePhoneProviders.install();
        // Process-wide state the previous test's process would not have kept.
        ReflectionHelpers.setStaticField(BlockWindow.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "number", null);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "directionKnown", false);
        ReflectionHelpers.setStaticField(CallSilencer.class, "muted", false);
        CallFilter.allowCall = true;
        CallEnder.callEndFailed = false;
        NotificationHelper.blockedCount = 0;
        List<BlockCall> rules = BlockCallDao.getInstance().getBlockCalls();
        for (int i = 0; rules != null && i < rules.size(); i++) {
            BlockCallDao.getInstance().removeBlockCall(rules.get(i).getNumber());
        }

        // The application started MyService in the foreground; running it registers the receivers.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        settle();
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void ringingBlockedCallIsEndedNotifiedAndRecorded() throws Exception {
        block("5551234567");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");

        Notification blocked = notification(100101);
        assertEquals("You have blocked 1 call", shadowOf(blocked).getContentTitle().toString());
        assertEquals("blockedCount", shadowOf(blocked.contentIntent).getSavedIntent().getStringExtra("blockedCount"));
        assertNull(window());

        // The platform has no endCall and the notification listener is off: reported after the call.
        long date = FakePhoneProviders.addCall("5551234567", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5551234567");
        assertEquals(EndCallFailureDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, BlockedCallLogDao.getInstance().getLogByDate(date).getMethod());

        blocked.deleteIntent.send();
        settle();
        assertEquals(0, NotificationHelper.blockedCount);
    }

    @Test
    public void ringingContactIsShownInTheWindowUntilClosed() {
        FakePhoneProviders.addContact("5552223333", "Alice Smith");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5552223333");

        View window = window();
        assertEquals("Alice Smith", text(window, R.id.window_block_name));
        assertEquals("5552223333", text(window, R.id.window_block_location));
        ImageView avatar = window.findViewById(R.id.window_block_image);
        assertEquals(2, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        window.findViewById(R.id.window_block_close).performClick();
        assertNull(window());
    }

    @Test
    public void ringingStrangerShowsTheCachedLookupWithTheSpamLookAndSwipesAway() {
        cache("5553334444", "Loan Offers", "Spam", "12", 0);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5553334444");

        View window = window();
        assertEquals("Loan Offers", text(window, R.id.window_block_name));
        assertEquals("Spam", text(window, R.id.window_block_spam));
        assertEquals(View.VISIBLE, window.findViewById(R.id.window_block_spam).getVisibility());
        assertTrue(text(window, R.id.window_block_identified).startsWith("12 "));

        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 400, 11);
        touch(window, MotionEvent.ACTION_UP, 400, 11);
        assertNull(window());
    }

    @Test
    public void windowDragsToAPlaceAndATapAfterAShortSwipeLeavesIt() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551212121");
        View window = window();
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 12, 60);
        touch(window, MotionEvent.ACTION_UP, 12, 60);
        assertEquals(50, PrefStore.getXuanfuPosition(app));

        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 100, 11);
        touch(window, MotionEvent.ACTION_UP, 100, 11);
        touch(window, MotionEvent.ACTION_DOWN, 400, 20);
        touch(window, MotionEvent.ACTION_UP, 400, 20);
        assertNotNull(window());
        assertEquals(50, PrefStore.getXuanfuPosition(app));
    }

    @Test
    public void outgoingCallShowsTheWindow() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5557778888"));

        assertEquals("5557778888", text(window(), R.id.window_block_name));
    }

    @Test
    public void popUpSettingsKeepTheWindowFromContactsAndOutgoingCalls() {
        PrefStore.setShowDialogForContacts(false);
        PrefStore.setShowDialogForOutgoing(false);
        FakePhoneProviders.addContact("5552223333", "Alice Smith");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5552223333");
        assertNull(window());
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5552223333");
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5557778888"));
        assertNull(window());
    }

    @Test
    public void unansweredCallGivesTheMissedCallNotificationAndCard() {
        long now = System.currentTimeMillis();
        FakePhoneProviders.addCall("5556667777", CallLog.Calls.MISSED_TYPE, now - 60000);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5556667777");
        assertNotNull(window());
        FakePhoneProviders.addCall("5556667777", CallLog.Calls.MISSED_TYPE, now);
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5556667777");

        assertNull(window());
        assertEquals("2 missed calls", shadowOf(notification(100102)).getContentText().toString());
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(HangupActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("unAnswerHangupList", card.getStringExtra("hanguptype"));
        ArrayList<CallLogBean> missed = card.getParcelableArrayListExtra("HangupList");
        assertEquals(2, missed.size());
        assertEquals("5556667777", missed.get(1).getNumber());
    }

    @Test
    public void callHungUpAfterTalkingGivesTheAfterCallCardThenTheRatePrompt() {
        cache("5558889999", "Pizza Place", null, null, 1);
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5558889999"));
        assertEquals("Pizza Place", text(window(), R.id.window_block_name));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5558889999");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5558889999");

        assertNull(window());
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals("initiativeHangup", card.getStringExtra("hanguptype"));
        ActivityController<HangupActivity> controller = Robolectric.buildActivity(HangupActivity.class, card).setup();
        settle();
        HangupActivity activity = controller.get();
        assertEquals("Pizza Place", ((TextView) activity.findViewById(R.id.hangup_name)).getText().toString());

        activity.findViewById(R.id.hangup_block_image).performClick();
        settle();
        assertTrue(BlockCallDao.getInstance().isBlockedNumber("5558889999"));

        activity.findViewById(R.id.hangup_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(RateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A card with no call log: a tap on the name does nothing.
        Robolectric.buildActivity(HangupActivity.class, new Intent(app, HangupActivity.class)
                .putExtra("hanguptype", "unAnswerHangup")).setup().get().findViewById(R.id.hangup_name).performClick();
    }

    @Test
    public void answeredCallSilencedByDoNotDisturbRestoresTheRingerAndGivesTheCard() {
        // A do-not-disturb rule silenced the ring; the user answered anyway.
        enableNotificationListener();
        BlockModePrefs.setBlockOn(true);
        BlockModePrefs.setBlockMode(1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5554445555");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5554445555");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5554445555");

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("initiativeHangup", shadowOf(app).getNextStartedActivity().getStringExtra("hanguptype"));
    }

    @Test
    public void callEndedWithNoKnownDirectionDismissesTheWindowWithoutACard() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5554447777"));
        assertNotNull(window());
        shadowOf(app).clearNextStartedActivities();
        // The process came back during the call: the receiver saw no ring and no dialling.
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "directionKnown", false);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5554447777");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5554447777");

        assertNull(window());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ringSilentMutesABlockedCallAndRestoresTheRingerAfterIt() {
        enableNotificationListener();
        PrefStore.setBlockMethod(1);
        block("5559990000");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5559990000");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        long date = FakePhoneProviders.addCall("5559990000", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5559990000");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(1, BlockedCallLogDao.getInstance().getLogByDate(date).getMethod());
    }

    @Test
    public void unansweredCallSilencedByDoNotDisturbRestoresTheRinger() {
        enableNotificationListener();
        BlockModePrefs.setBlockOn(true);
        BlockModePrefs.setBlockMode(1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5554446666");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5554446666");

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /** From API 28 each state comes twice: first without the number, then with it. */
    private void phone(String state, String number) {
        Intent first = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        broadcast(first);
        broadcast(new Intent(first).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** Sends the broadcast, then runs the PhoneSceneService start that the receiver asked for. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (PhoneSceneService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(PhoneSceneService.class, started).create().startCommand(0, 1);
                settle();
            }
        }
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void block(String number) {
        BlockCall call = new BlockCall();
        call.setNumber(number);
        call.setType(10001);
        BlockCallDao.getInstance().addBlockCall(call);
    }

    private static void cache(String number, String name, String typeLabel, String reports, int identified) {
        SearchContacts contact = SearchContactsDao.getInstance().getContactByOldNumber(number);
        contact = contact != null ? contact : new SearchContacts();
        contact.setOld_tel_number(number);
        contact.setSearchNmae(name);
        contact.setType_label(typeLabel);
        contact.setReport_count(reports);
        contact.setFaild_error_log(identified);
        SearchContactsDao.getInstance().saveContact(contact);
    }

    private void enableNotificationListener() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NLService.class.getName());
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private View window() {
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = manager.getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
