package com.prisazo.phonenumberlookup.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.NumberDetailsActivity;
import com.prisazo.phonenumberlookup.activity.NumberDetailsLookupJobTest;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.database.ReportedContentDao;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.server.LookupServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportNumberJobTest extends LookupServerTestBase {

    private static final String NUMBER = "2125550123";

    @Test
    public void aSpamReportIsSentCountedBlockedAndShownOnTheDetailsAndASecondIsRefused() throws Exception {
        CallLogBean bean = NumberDetailsLookupJobTest.lookup(NUMBER);
        // The stored tags, as the batch lookup keeps them.
        until(() -> SearchContactsDao.getInstance().getContactByOldNumber(NUMBER) != null);
        SearchContacts stored = SearchContactsDao.getInstance().getContactByOldNumber(NUMBER);
        stored.setType_tags("{\"Spam\":\"3\",\"Scam\":\"0\",\"Telemarketing\":\"1\"}");
        stored.setReport_count("4");
        SearchContactsDao.getInstance().saveContact(stored);

        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NumberDetailsActivity.class);
        start.putExtra("NumberDetails", bean);
        NumberDetailsActivity details = Robolectric.buildActivity(NumberDetailsActivity.class, start).setup().get();
        details.findViewById(R.id.details_sms_image).performClick();
        until(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
        final ReportNumberActivity report = Robolectric.buildActivity(ReportNumberActivity.class, open).setup().get();
        final TextView spamCount = report.findViewById(R.id.tv_tag_spam_counts);
        until(() -> "3 reports".equals(spamCount.getText().toString()));
        assertEquals("1 reports", ((TextView) report.findViewById(R.id.tv_tag_telemarketing_counts)).getText().toString());

        report.findViewById(R.id.btn_spam).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_block)).setChecked(true);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(report.isFinishing());
        assertEquals(963, shadowOf(report).getResultCode());
        until(() -> "5".equals(SearchContactsDao.getInstance().getContactByOldNumber(NUMBER).getReport_count()));
        assertEquals("Spam", SearchContactsDao.getInstance().getContactByOldNumber(NUMBER).getType_label());
        until(() -> BlockCallDao.getInstance().isBlockedNumber(NUMBER));
        CallLogBean again = NumberDetailsLookupJobTest.lookup(NUMBER);
        assertEquals("Spam", again.getType_label_id());
        assertEquals("1", again.getReport_count());

        shadowOf(details).receiveResult(open, 963, shadowOf(report).getResultIntent());
        assertEquals("1 " + details.getString(R.string.people_reported),
                ((TextView) details.findViewById(R.id.details_info_spam)).getText().toString());

        // Within 24 h the report screen is refused.
        until(() -> !ReportedContentDao.getInstance().isReportAllowed(NUMBER));
        details.findViewById(R.id.details_sms_image).performClick();
        until(() -> details.getString(R.string.reported).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivityForResult());
    }
}
