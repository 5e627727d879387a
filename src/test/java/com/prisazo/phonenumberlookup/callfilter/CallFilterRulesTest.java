package com.prisazo.phonenumberlookup.callfilter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.services.FakePhoneProviders;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The block rules an incoming call meets in CallFilter.checkIncoming, one rule at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFilterRulesTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakePhoneProviders.install();
        List<BlockCall> rules = BlockCallDao.getInstance().getBlockCalls();
        for (int i = 0; rules != null && i < rules.size(); i++) {
            BlockCallDao.getInstance().removeBlockCall(rules.get(i).getNumber());
        }
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void spamInTheLookupCacheIsBlockedWhenTheSpammersSwitchIsOn() {
        SearchContacts spam = new SearchContacts();
        spam.setOld_tel_number("5551110000");
        spam.setType_label("Spam");
        spam.setReport_count("7");
        SearchContactsDao.getInstance().saveContact(spam);
        assertFalse(blocked("5551110000"));
        PrefStore.setOpenSpammersBlock(true);
        assertTrue(blocked("5551110000"));
    }

    @Test
    public void hiddenNumberIsBlockedWhenSwitchedOn() {
        assertFalse(blocked(""));
        PrefStore.setOpenHideBlock(true);
        assertTrue(blocked(""));
    }

    @Test
    public void foreignNumberIsBlockedWhenSwitchedOn() {
        PrefStore.setOpenInternationalBlock(true);
        assertTrue(blocked("+447700900123"));
        assertTrue(blocked("00447700900123"));
        assertFalse(blocked("+15551230000"));
    }

    @Test
    public void numberNotInContactsIsBlockedWhenSwitchedOn() {
        FakePhoneProviders.addContact("5552223333", "Alice Smith");
        PrefStore.setOpenUnContactsBlock(true);
        assertTrue(blocked("5559998888"));
        assertFalse(blocked("5552223333"));
    }

    @Test
    public void blockListNumberMatchesInAnotherFormat() {
        rule("5551234567", 10001);
        assertTrue(blocked("+1 555-123-4567"));
    }

    @Test
    public void prefixRuleBlocksNumbersStartingWithIt() {
        rule("900", 10002);
        assertTrue(blocked("9001234567"));
    }

    @Test
    public void containsRuleBlocksNumbersHoldingIt() {
        rule("777", 10003);
        assertTrue(blocked("5557771234"));
    }

    @Test
    public void suffixRuleBlocksNumbersEndingWithIt() {
        rule("0000", 10004);
        assertTrue(blocked("5551230000"));
    }

    @Test
    public void numberThatNoRuleMatchesRings() {
        rule("5551234567", 10001);
        rule("900", 10002);
        rule("777", 10003);
        rule("0000", 10004);
        PrefStore.setOpenHideBlock(true);
        PrefStore.setOpenInternationalBlock(true);
        PrefStore.setOpenSpammersBlock(true);
        assertFalse(blocked("+15552468135"));
    }

    private static void rule(String number, int type) {
        BlockCall call = new BlockCall();
        call.setNumber(number);
        call.setType(type);
        BlockCallDao.getInstance().addBlockCall(call);
    }

    private static boolean blocked(String number) {
        final boolean[] result = {false, false};
        CallFilter.checkIncoming(number, new CheckResultCallback() {
            @Override
            public void onCheckResult(boolean block, boolean isContact) {
                result[0] = true;
                result[1] = block;
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue("checked", result[0]);
        return result[1];
    }
}
