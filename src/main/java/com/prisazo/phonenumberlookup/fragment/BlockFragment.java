/*
 * Shows the user's block list in a vertical list, or an empty-state layout when there are no
 * entries. A floating menu opens dialogs for adding numbers by typing, from recent calls, from
 * contacts or as a series, and a separate button opens settings. The view is inflated once and
 * kept in rootView across onCreateView calls, so setup and the first load run only on the first
 * call. A local broadcast receiver registered during setup reloads the list on every block-data
 * update, and it stays registered until onDestroy. onAttach must run before setup, because setup
 * uses the activity field for context.
 */
package com.prisazo.phonenumberlookup.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.activity.SettingActivity;
import com.prisazo.phonenumberlookup.adapter.block.BlockListAdapter;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.blocklist.BlockListCallback;
import com.prisazo.phonenumberlookup.blocklist.BlockListLoader;
import com.prisazo.phonenumberlookup.dialogs.BlockDialogs;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.receivers.LocalBroadcastReceiver;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class BlockFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept after onDestroyView so that the next onCreateView hands back the same views and adapter
     * instead of inflating them again.
     */
    private View rootView;//缓存Fragment view
    /**
     * Set in onAttach and used as the context for views, dialogs, broadcasts and the settings
     * intent.
     */
    private MainActivity activity;
    private FloatingActionMenu menu;
    private RecyclerView recyclerView;
    private BlockListAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Registered in initViews and unregistered in onDestroy, so it outlives each detached view and
     * still reloads the adapter while the fragment is off screen.
     */
    private LocalBroadcastReceiver receiver;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //加一个判断，防止rootView被重新创建，每次切换到此Fragment都会走onCreateView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_block, container, false);
            initViews();
            // Runs only on first creation; later reloads come from the broadcast receiver set up
            // in initViews.
            loadBlockList();
        }
        return rootView;
    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.block_title);
        ImageView blockSetting = (ImageView) rootView.findViewById(R.id.block_setting);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.block_rlv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.block_null_ll);
        emptyText = (TextView) rootView.findViewById(R.id.block_null_tv);
        menu = (FloatingActionMenu) rootView.findViewById(R.id.block_switch_fam);
        FloatingActionButton blockDial = (FloatingActionButton) rootView.findViewById(R.id.fab_enter_number);
        FloatingActionButton blockRecents = (FloatingActionButton) rootView.findViewById(R.id.fab_from_his);
        FloatingActionButton blockContacts = (FloatingActionButton) rootView.findViewById(R.id.fab_from_contacts);
        FloatingActionButton blockSeries = (FloatingActionButton) rootView.findViewById(R.id.fab_custom_num);

        //设置字体
        Typeface face = FontUtil.getTypeface();
        title.setTypeface(face, Typeface.BOLD);
        emptyText.setTypeface(face);

        // Gives the icon-only menu a spoken label for accessibility services.
        menu.setContentDescription(activity.getString(R.string.add_to_block_list));
        blockSeries.setOnClickListener(this);
        blockDial.setOnClickListener(this);
        blockRecents.setOnClickListener(this);
        blockContacts.setOnClickListener(this);
        blockSetting.setOnClickListener(this);
        menu.setClosedOnTouchOutside(true);

        // Every matching broadcast triggers a full reload, with no delay or merging of bursts.
        receiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.IntentCallback() {
            @Override
            public void onIntentReceived(Intent intent) {
                loadBlockList();
            }
        });
        // Local broadcasts reach only receivers in this process, and the action string must match
        // the one senders use for block-data changes.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(BroadcastActions.blockDataUpdateAction));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a full layout pass on updates.
        recyclerView.setHasFixedSize(true);
        adapter = new BlockListAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void loadBlockList() {
        // The loader answers through the callback. A non-empty result goes to the adapter with the
        // flag true and the list is shown. Null or an empty list only shows the empty layout and
        // hides the list, without handing anything to the adapter.
        BlockListLoader.loadBlockList(new BlockListCallback() {
            @Override
            public void onBlockListLoaded(ArrayList<BlockCall> items) {
                if (items != null && items.size() > 0) {
                    adapter.addItems(items, true);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A view can have only one parent, so detaching the cached rootView here lets it be added
        // to the new container the next time onCreateView returns it.
        super.onDestroyView();
        //从父组件中移除rootView，以便下次重新添加
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the host is MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends an analytics event each time the fragment becomes visible to the user, and none
        // when it is hidden.
        if (isVisibleToUser) {
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "blockFragmentShowCount");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            // Uses the activity set in onAttach; receiver is non-null only if initViews ran.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each menu button closes the menu with animation before opening
        // its dialog, so the menu is not left open behind the dialog.
        switch (v.getId()) {
            case R.id.block_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.fab_enter_number:
                if (menu != null) {
                    menu.close(true);
                }
                BlockDialogs.showAddNumberBlockDialog(activity);
                break;
            case R.id.fab_from_his:
                if (menu != null) {
                    menu.close(true);
                }
                //从通话记录选择
                BlockDialogs.showChooseBlockDialog(activity, 2);
                break;
            case R.id.fab_from_contacts:
                //打开联系人列表
                if (!PermissionHelper.hasContactsPermission(activity)) {
                    PermissionHelper.requestContactsPermission(activity, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> list) {
                            MobclickAgent.onEvent(AmericaApplication.getInstance(), "contactsPermissionsGetCount");
                            if (menu != null) {
                                menu.close(true);
                            }
                            BlockDialogs.showChooseBlockDialog(activity, 1);
                        }
                    });
                } else {
                    if (menu != null) {
                        menu.close(true);
                    }
                    BlockDialogs.showChooseBlockDialog(activity, 1);
                }
                break;
            case R.id.fab_custom_num:
                if (menu != null) {
                    menu.close(true);
                }
                BlockDialogs.showSeriesBlockDialog(activity);
                break;
            default:
                break;
        }
    }

}
