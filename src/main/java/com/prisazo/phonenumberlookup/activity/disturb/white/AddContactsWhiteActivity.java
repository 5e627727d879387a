/*
 * Lets the user pick entries from either the phone's contacts or its call log and adds the checked
 * ones to the white list when the screen closes. initView builds the list and its adapter.
 * initData uses those views, so it must run after initView; it picks the data source from the
 * "blocktype" extra and starts an asynchronous query. That query's callback fills the adapter and
 * switches the empty message on or off. The check states kept by the adapter are the only state
 * that reaches finish, which turns each checked row into a BlockCall for BlockCallManager.
 */
package com.prisazo.phonenumberlookup.activity.disturb.white;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.AddBlockAdapter;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.blockcall.BlockCallManager;
import com.prisazo.phonenumberlookup.blockcall.BlockCallback;
import com.prisazo.phonenumberlookup.calllog.CallLogCallback;
import com.prisazo.phonenumberlookup.calllog.CallLogQueryHandler;
import com.prisazo.phonenumberlookup.calllog.ContactQueryHandler;
import com.prisazo.phonenumberlookup.helper.CallLogUris;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

import java.util.ArrayList;

public class AddContactsWhiteActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private TextView emptyText;
    /**
     * Holds the loaded rows and their check states; finish reads it, so it must be set before the
     * activity can close.
     */
    private AddBlockAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.block_add_contacts);
        backButton = (ImageView) findViewById(R.id.add_contacts_black);
        titleText = (TextView) findViewById(R.id.add_contacts_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.add_contacts_rlv);
        emptyText = (TextView) findViewById(R.id.add_contacts_null);
        Typeface typeface = FontUtil.getTypeface();
        titleText.setTypeface(typeface);
        emptyText.setTypeface(typeface);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the fade animations replace the default close transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list's own size does not change with its content, so adapter updates skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        adapter = new AddBlockAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new AddBlockAdapter.Listener() {
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (isRtl) {
            // Mirrors the back arrow so it points the right way in right-to-left layouts.
            backButton.setRotation(180);
        }
        Intent intent = getIntent();
        String title = intent.getStringExtra("addtitle");
        String blocktype = intent.getStringExtra("blocktype");

        // A missing "addtitle" extra keeps the title from the layout.
        if (title != null) {
            titleText.setText(title);
        }

        // Any other value, including a missing extra, loads the call log instead of contacts.
        if ("contacts".equals(blocktype)) {
            loadContacts();
        } else {
            CallLogQueryHandler callLogQueryHandler = new CallLogQueryHandler(getContentResolver(),
                    new CallLogCallback() {
                        @Override
                        public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> callLog) {
                            // A null or empty result only shows the empty message; earlier rows in
                            // the adapter are left as they are.
                            if (callLog != null && callLog.size() > 0){
                                adapter.addItems(callLog, true);
                                adapter.notifyDataSetChanged();
                                if (emptyText.getVisibility() != View.GONE) {
                                    emptyText.setVisibility(View.GONE);
                                }
                            } else {
                                if (emptyText.getVisibility() != View.VISIBLE) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
            // A null projection asks for all columns, and the default call log order puts the
            // newest calls first.
            callLogQueryHandler.startQuery(0, null, CallLogUris.getCallLogUri(), null, null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
        }
    }

    /**
     * Leaving the screen, by its back arrow or the back key, joins the checked rows to the white
     * list; each add tells the list screen to reload.
     */
    @Override
    public void finish() {
        // Every checked row is added, even if two rows carry the same number.
        for (CallLogBean bean : adapter.getItems()) {
            if (bean.isCheck()) {
                BlockCall call = new BlockCall();
                call.setName(bean.getName());
                // Separators are stripped before storing, e.g. "(555) 123-4567" becomes
                // "5551234567".
                call.setNumber(PhoneNumberUtils.stripSeparators(bean.getNumber()));
                call.setType(10001);
                call.setTime(System.currentTimeMillis());
                // The broadcast is sent whatever isSuccess says, once per checked row; it goes
                // through the application context, so it does not depend on this finishing
                // activity.
                BlockCallManager.addToWhiteList(call, new BlockCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(BroadcastActions.whiteDataUpdateAction));
                    }
                });
            }
        }
        // All adds are started before the activity closes.
        super.finish();
    }

    private void loadContacts() {
        // Read from the phone data table, which has one row per number, so a contact with two
        // numbers gives two rows.
        final String[] columns = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        final String sortKey = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        final Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ContactQueryHandler contactsQueryHandler = new ContactQueryHandler(getContentResolver(),
                new CallLogCallback() {
                    @Override
                    public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> callLog) {
                        if (callLog != null && callLog.size() > 0){
                            adapter.addItems(callLog, true);
                            adapter.notifyDataSetChanged();
                            if (emptyText.getVisibility() != View.GONE) {
                                emptyText.setVisibility(View.GONE);
                            }
                        } else {
                            if (emptyText.getVisibility() != View.VISIBLE) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        // No selection, so every phone row is queried, ordered by the contacts' primary sort key.
        contactsQueryHandler.startQuery(0, null, contactUri, columns, null,null,sortKey);
    }
}
