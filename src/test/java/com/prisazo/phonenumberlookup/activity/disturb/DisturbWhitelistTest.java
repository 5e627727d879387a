package com.prisazo.phonenumberlookup.activity.disturb;

import static com.prisazo.phonenumberlookup.activity.disturb.NoDisturbScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.database.whitelist.DisturbWhiteDao;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The whitelist screen: a number picked from contacts and a typed one are joined to it, newest
 * first and with the typed name and country code; a row's button removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DisturbWhitelistTest {

    /** The phone's contacts: two phone rows, no photos. */
    public static class Contacts extends ContentProvider {
        static Cursor phones;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (!uri.getPath().endsWith("/phones")) return new MatrixCursor(new String[]{"_id"});
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "sort_key", "contact_id", "data1", "photo_id"});
            c.addRow(new Object[]{"Bob", "Bob", 1, "(202) 555-0188", 0});
            c.addRow(new Object[]{"Cy", "Cy", 2, "2025550199", 0});
            return phones = c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsAndTypedNumberJoinTheListNewestFirstAndARowIsRemoved() throws Exception {
        List<BlockCall> left = DisturbWhiteDao.getInstance().getWhiteList();
        for (int i = 0; left != null && i < left.size(); i++) {
            DisturbWhiteDao.getInstance().removeFromWhiteList(left.get(i).getNumber());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        final DisturbCustomActivity list = Robolectric.buildActivity(DisturbCustomActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.disturb_custom_rlv);
        waitFor(visible(list.findViewById(R.id.disturb_custom_null_ll)));

        list.findViewById(R.id.fab_from_contacts).performClick();
        final Activity pick = Robolectric.buildActivity(AddContactsWhiteActivityClass(), next(list)).setup().get();
        final RecyclerView picks = (RecyclerView) pick.findViewById(R.id.add_contacts_rlv);
        waitFor(rowCount(picks, 2));
        assertTrue(Contacts.phones.isClosed());
        picks.findViewHolderForAdapterPosition(0).itemView.performClick();
        pick.findViewById(R.id.add_contacts_black).performClick();
        waitFor(rowCount(rows, 1));

        shadowOf((TelephonyManager) list.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        list.findViewById(R.id.fab_enter_number).performClick();
        Activity add = Robolectric.buildActivity(AddNameWhiteActivityClass(), next(list)).setup().get();
        ((EditText) add.findViewById(R.id.add_number_number_et)).setText("2025550123");
        ((EditText) add.findViewById(R.id.add_number_name_et)).setText("Ann");
        add.findViewById(R.id.add_number_block).performClick();
        waitFor(rowCount(rows, 2));
        assertTrue(add.isFinishing());
        // A number already listed, typed with separators, is not saved again: the screen stays.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        list.findViewById(R.id.fab_enter_number).performClick();
        Activity again = Robolectric.buildActivity(AddNameWhiteActivityClass(), next(list)).setup().get();
        ((EditText) again.findViewById(R.id.add_number_number_et)).setText("(202) 555-0188");
        again.findViewById(R.id.add_number_block).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isFinishing());

        assertEquals("Ann", text(rows, 0));
        assertEquals("Bob", text(rows, 1));
        List<BlockCall> stored = DisturbWhiteDao.getInstance().getWhiteList();
        assertEquals("2025550123", stored.get(0).getNumber());
        Field cc = BlockCall.class.getDeclaredField("cc");
        cc.setAccessible(true);
        assertEquals("1", cc.get(stored.get(0)));
        assertEquals("2025550188", stored.get(1).getNumber());

        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_block_bt).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DisturbWhiteDao.getInstance().getWhiteList().size() == 1;
            }
        });
        assertTrue(DisturbWhiteDao.getInstance().isWhiteListed("2025550123"));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    private static Class<? extends Activity> AddContactsWhiteActivityClass() {
        return com.prisazo.phonenumberlookup.activity.disturb.white.AddContactsWhiteActivity.class;
    }

    private static Class<? extends Activity> AddNameWhiteActivityClass() {
        return com.prisazo.phonenumberlookup.activity.disturb.white.AddNameWhiteActivity.class;
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_block_name)).getText().toString();
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> rowCount(final RecyclerView rv, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 2000);
                return rv.getAdapter().getItemCount() == count && rv.findViewHolderForAdapterPosition(count - 1) != null;
            }
        };
    }
}
