/*
 * Lists the user's custom white list and lets the user add to it. initData asks
 * BlockCallManager.loadWhiteList for the entries, then either fills BlockCallListAdapter and shows
 * the RecyclerView or shows the empty layout. A floating action menu opens AddNameWhiteActivity
 * for typed numbers, or AddContactsWhiteActivity to pick from the call log or contacts; the
 * contacts route first needs the contacts permission. A local broadcast receiver, registered in
 * initView and unregistered in onDestroy, reruns initData whenever the white list update action is
 * sent.
 */
package com.prisazo.phonenumberlookup.activity.disturb;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.activity.disturb.white.AddContactsWhiteActivity;
import com.prisazo.phonenumberlookup.activity.disturb.white.AddNameWhiteActivity;
import com.prisazo.phonenumberlookup.adapter.dialog.BlockCallListAdapter;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.blockcall.BlockCallManager;
import com.prisazo.phonenumberlookup.blocklist.BlockListCallback;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.receivers.LocalBroadcastReceiver;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Disturb custom activity.
 */
public class DisturbCustomActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private LinearLayout llEmpty;
    private TextView tvEmpty;
    private FloatingActionMenu famMenu;
    private FloatingActionButton fabEnterNumber;
    private FloatingActionButton fabFromHistory;
    private FloatingActionButton fabFromContacts;


    /**
     * Created once in initView and reused by every reload in initData.
     */
    private BlockCallListAdapter blockAdapter;

    /**
     * Kept as a field so that onDestroy can unregister the same instance that initView registered.
     */
    private LocalBroadcastReceiver localReceiver;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_disturb_custom);
        ivBack = (ImageView) findViewById(R.id.disturb_custom_black);
        tvTitle = (TextView) findViewById(R.id.disturb_custom_title);
        rvList = (RecyclerView) findViewById(R.id.disturb_custom_rlv);
        llEmpty = (LinearLayout) findViewById(R.id.disturb_custom_null_ll);
        tvEmpty = (TextView) findViewById(R.id.disturb_custom_null_tv);
        famMenu = (FloatingActionMenu) findViewById(R.id.disturb_custom_switch_fam);
        fabEnterNumber = (FloatingActionButton) findViewById(R.id.fab_enter_number);
        fabFromHistory = (FloatingActionButton) findViewById(R.id.fab_from_his);
        fabFromContacts = (FloatingActionButton) findViewById(R.id.fab_from_contacts);

        Typeface typeface = FontUtil.getTypeface();
        tvTitle.setTypeface(typeface);
        tvEmpty.setTypeface(typeface);

        // Gives the add menu a spoken label for accessibility services.
        famMenu.setContentDescription(getString(R.string.Add_to_custom_list));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(linearLayoutManager);
        // A fixed size tells RecyclerView that adapter changes do not change its own size, so it
        // can skip a full layout pass.
        rvList.setHasFixedSize(true);

        blockAdapter = new BlockCallListAdapter(this);
        rvList.setAdapter(blockAdapter);

        ivBack.setOnClickListener(this);
        fabEnterNumber.setOnClickListener(this);
        fabFromHistory.setOnClickListener(this);
        fabFromContacts.setOnClickListener(this);
        // A touch outside the expanded menu closes it.
        famMenu.setClosedOnTouchOutside(true);

        // Any local broadcast with whiteDataUpdateAction reloads the whole list through initData.
        // The registration lasts from here until onDestroy, so updates arrive even while another
        // screen is on top.
        localReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.IntentCallback() {
            @Override
            public void onIntentReceived(Intent intent) {
                initData();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(
                localReceiver, new IntentFilter(BroadcastActions.whiteDataUpdateAction));

    }

    @Override
    protected void initData() {
        super.initData();

        // Only this callback switches between the list and empty views, so every reload, whether
        // from start-up or a broadcast, goes through it.
        BlockCallManager.loadWhiteList(new BlockListCallback() {
            @Override
            public void onBlockListLoaded(ArrayList<BlockCall> list) {
                if (list!= null && list.size()>0){
                    blockAdapter.addItems(list, true);
                    blockAdapter.notifyDataSetChanged();
                    rvList.setVisibility(View.VISIBLE);
                    llEmpty.setVisibility(View.GONE);
                }else {
                    // A null or empty result only swaps the views. The adapter is left as it was,
                    // so items from an earlier load stay in it while hidden.
                    llEmpty.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disturb_custom_black:
                // Back closes the screen with BaseActivity's fade.
                finishWithTransition();
                break;
            case R.id.fab_enter_number:
                // Each menu choice first closes the menu with its animation, guarded against a
                // null menu.
                if (famMenu != null)
                    famMenu.close(true);
                startActivity(new Intent(this, AddNameWhiteActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;
            case R.id.fab_from_his:
                if (famMenu != null)
                    famMenu.close(true);
                // The call log and contacts choices open the same screen. The addtitle extra
                // carries its title text, and blocktype names the source: calllog here and
                // contacts below.
                Intent historyIntent = new Intent(this, AddContactsWhiteActivity.class);
                historyIntent.putExtra("addtitle",getString(R.string.Recent_calls_or_texts));
                historyIntent.putExtra("blocktype","calllog");
                startActivity(historyIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.fab_from_contacts:
                // If the permission is already held, the picker opens at once. Otherwise the
                // Action passed to the request repeats the same steps and also counts a
                // contactsPermissionsGetCount analytics event.
                if (PermissionHelper.hasContactsPermission(this)) {
                    if (famMenu != null)
                        famMenu.close(true);

                    Intent contactsIntent = new Intent(this, AddContactsWhiteActivity.class);
                    contactsIntent.putExtra("addtitle",getString(R.string.Choose_from_contacts));
                    contactsIntent.putExtra("blocktype","contacts");
                    startActivity(contactsIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {
                    PermissionHelper.requestContactsPermission(this, new com.yanzhenjie.permission.Action<List<String>>() {
                        @Override
                        public void onAction(List<String> list) {
                            // The application instance is the analytics context here, not this
                            // activity.
                            MobclickAgent.onEvent(AmericaApplication.getInstance(), "contactsPermissionsGetCount");
                            if (famMenu != null)
                                famMenu.close(true);

                            // Inside the anonymous Action, DisturbCustomActivity.this is needed
                            // because this refers to the callback.
                            Intent contactsIntent = new Intent(DisturbCustomActivity.this, AddContactsWhiteActivity.class);
                            contactsIntent.putExtra("addtitle",getString(R.string.Choose_from_contacts));
                            contactsIntent.putExtra("blocktype","contacts");
                            startActivity(contactsIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        }
                    });
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver set up in initView so that it stops reloading a destroyed
        // screen.
        if (localReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);

    }
}
