/*
 * Shows the device call log in a filterable list, with a search bar, voice search, a drawer button
 * and a filter popup. Loads go through an asynchronous CallLogQueryHandler sorted by date
 * descending. Its callbacks store the full result in callLogs, and refreshCallLogs renders it
 * according to filterType: directly, through a sort/filter task, or after deleting the logs. While
 * overlay drawing is not allowed, a header item with layout type 10002 sits at the top, and
 * removeHeaderItem takes it out once drawing is allowed. Call log changes and blocked-data
 * broadcasts schedule reloads through a shared Handler and loading flag, so a burst of events
 * yields one query.
 */
package com.prisazo.phonenumberlookup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.activity.search.SearchActivity;
import com.prisazo.phonenumberlookup.adapter.CallLogAdapter;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.calllog2.CallLogListener;
import com.prisazo.phonenumberlookup.calllog2.CallLogQueryCallback;
import com.prisazo.phonenumberlookup.calllog2.CallLogQueryHandler;
import com.prisazo.phonenumberlookup.calllog2.CallLogTasks;
import com.prisazo.phonenumberlookup.dedup.CallLogMergeCallback;
import com.prisazo.phonenumberlookup.dedup.CallLogMerger;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallLogUris;
import com.prisazo.phonenumberlookup.helper.DensityUtil;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;
import com.prisazo.phonenumberlookup.receivers.LocalBroadcastReceiver;
import com.prisazo.phonenumberlookup.view.SearchInputView;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Call Log Fragment
 */
@SuppressWarnings("all")
public class CallLogFragment extends Fragment implements View.OnClickListener {

    /**
     * Reused across onCreateView calls, so the views, the adapter and the listeners are set up
     * only once per fragment instance.
     */
    private View rootView;//缓存Fragment view
    private AppBarLayout appBarLayout;
    private CardView cardView;
    private ImageView menuButton; // menu
    private SearchInputView searchInput; // 搜索标题栏
    private ImageView voiceSearchButton; // 语音搜索
    private ImageView selectButton; // 选择
    private RecyclerView recyclerView; // 最新通话记录list
    private CallLogAdapter adapter;
    private LocalBroadcastReceiver receiver;
    private TextView emptyText;
    private PopupWindow popupWindow;

    /**
     * Set in onAttach; the cast requires the host to be MainActivity, and every load, dialog and
     * registration uses it.
     */
    private MainActivity activity;
    /**
     * Set by the filter popup to 0 through 5. Value 0 shows callLogs as is, 5 deletes the logs and
     * resets to 0, and any other value is passed to CallLogTasks.sortAndDeliver.
     */
    public int filterType;
    /**
     * The last full query result, including any header that onCallLogsCounted put in front. Each
     * filter choice re-renders from it without querying again.
     */
    public ArrayList<CallLogBean> callLogs;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With call permissions, the load, overlay dialog, observer and receiver start now.
        // Otherwise the same four steps run in the callback passed to the permission request, so a
        // change to one branch must be made in both.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_calllog, container, false);
            initViews();
            if (PermissionHelper.hasCallPermissions(activity)) {
                loadCallLogs();
                AppDialogs.showOverlayPermissionDialog(activity);
                registerObserver(activity);
                registerCallLogReceiver();
                if (adapter != null) {
                    adapter.simEnabled = CallLogUris.isDualSimSupported(activity);
                }
            } else {
                PermissionHelper.requestCallPermissions(activity, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        loadCallLogs();
                        AppDialogs.showOverlayPermissionDialog(activity);
                        registerObserver(activity);
                        registerCallLogReceiver();
                        if (adapter != null) {
                            adapter.simEnabled = CallLogUris.isDualSimSupported(activity);
                        }
                    }
                });
            }
        }
        return rootView;
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.calllog_applayout);
        cardView = (CardView) rootView.findViewById(R.id.calllog_cardview);
        menuButton = (ImageView) rootView.findViewById(R.id.calllog_menu);
        searchInput = (SearchInputView) rootView.findViewById(R.id.search_bar_text);
        voiceSearchButton = (ImageView) rootView.findViewById(R.id.calllog_voice_search);
        selectButton = (ImageView) rootView.findViewById(R.id.calllog_select);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.calllog_rlv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        emptyText = (TextView) rootView.findViewById(R.id.calllog_null);
        Typeface face = FontUtil.getTypeface();
        emptyText.setTypeface(face);
        adapter = new CallLogAdapter(activity);
        recyclerView.setAdapter(adapter);
        searchInput.setOnClickListener(this);
        voiceSearchButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        // Opens or closes the host's drawer; a tap after detach does nothing.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.toggleDrawer();
                }
            }
        });
    }

    private void loadCallLogs() {
        // Each call builds a new handler and starts one asynchronous query. Results come back
        // through the two callbacks below, and both of them can replace callLogs.
        CallLogQueryHandler handler = new CallLogQueryHandler(activity.getContentResolver(), new CallLogQueryCallback() {
            @Override
            public void onCallLogsCounted(@NonNull ArrayList<CallLogBean> logs, HashMap<String, Integer> tempIdCounts) {
                // Null or an empty list goes to the else branch, which empties the list.
                if (logs != null && logs.size() > 0) {
                    // Returns without touching callLogs if the adapter has not been created yet.
                    if (adapter == null) return;
                    if (emptyText != null) {
                        emptyText.setVisibility(View.GONE);
                    }

                    // Android 5.0 以上版本，检查通知管理权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A header item with layout type 10002 goes in front while overlay drawing
                        // is not allowed. It is skipped when the new list's first item already has
                        // that type, so a list delivered again does not stack a second header.
                        if (!(PermissionHelper.canDrawOverlays()) && logs.get(0).getLayoutType() != 10002) {
                            CallLogBean callLogBean = new CallLogBean();
                            callLogBean.setLayoutType(10002);
                            logs.add(0, callLogBean);
                        }
                    }

                    // 最终刷新的数据集 callLogs
                    callLogs = logs;
                    if (tempIdCounts != null) {
                        adapter.setTempIdCounts(tempIdCounts);
                    }

                    // Renders through the current filterType, so a filter the user picked still
                    // applies after a reload.
                    refreshCallLogs();
                } else { //没有通话记录
                    // With no call logs, the shown list and callLogs are emptied, the header is put
                    // in front when needed, and the empty text is shown.
                    if (adapter != null) {
                        // callLogs becomes the empty result, so a later filter choice works on no
                        // data rather than on older logs.
                        callLogs = logs;
                        adapter.clear();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!(PermissionHelper.canDrawOverlays())) {
                                CallLogBean callLogBean = new CallLogBean();
                                callLogBean.setLayoutType(10002);
                                adapter.prependItem(callLogBean, false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (emptyText != null) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onCallLogsLoaded(@Nullable ArrayList<CallLogBean> logs) {
                if (logs != null && logs.size() > 0) {
                    callLogs = logs;
                    refreshCallLogs();

                    CallLogMerger.merge(logs, activity.getCallLogs(), new CallLogMergeCallback() {
                        @Override
                        public void onMerged(@NonNull ArrayList<CallLogBean> mergedCallLogs) {
                            // 只保存到activity，不刷新adapter
                            activity.setCallLogs(mergedCallLogs);
                        }
                    });
                }
            }
        });
        // Token 0 and no cookie. A null projection asks for all columns and a null selection for
        // all rows, ordered by the date column, newest first.
        handler.startQuery(0, null, CallLogUris.getCallLogUri(), null, null, null, "date DESC");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "calllogFragmentShowCount");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //从父组件中移除rootView，以便下次重新添加
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Created on the thread that constructs the fragment, which must have a Looper. The observer
     * and the delayed reloads run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Shared by the observer and the receiver. It is true from the moment a reload is scheduled
     * until its runnable starts, and events that arrive in between are dropped. Example: a change
     * at 0 ms schedules a reload at 1000 ms, a broadcast at 300 ms is ignored, and at 1000 ms the
     * flag clears just before loadCallLogs runs.
     */
    private boolean loading = false; // 是否已安排重新加载
    /**
     * Registered by registerObserver; each notification schedules at most one reload, 1000 ms
     * later.
     */
    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (Logger.enabled) Logger.log("wbb", "当通话记录改变时，执行该方法: " + selfChange);
            if (!loading) {
                loading = true;
                // 避免重复加载
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (Logger.enabled) Logger.log("wbb", "加载数据");
                        loadCallLogs();
                    }
                }, 1000);
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Also reacts to changes this app makes to the observed URI itself.
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is unregistered only while call permissions are held. An exception is
        // printed and not rethrown, and an exception in the first step skips the receiver step.
        try {
            if (observer != null && activity != null && PermissionHelper.hasCallPermissions(activity)) {
                activity.getContentResolver().unregisterContentObserver(observer);
            }
            if (activity != null && receiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the type is 10002, the platform is Lollipop or newer, overlay drawing is
     * now allowed, the adapter has items, and the first item is that header.
     */
    public void removeHeaderItem(int layoutType) {
        if (layoutType == 10002 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PermissionHelper.canDrawOverlays() && adapter != null && adapter.getItems() != null) {
            ArrayList<CallLogBean> logs = adapter.getItems();
            if (logs.size() > 0) {
                CallLogBean first = logs.get(0);
                if (first != null && first.getLayoutType() == 10002) {
                    adapter.removeItem(0);
                    adapter.notifyItemRemoved(0);
                    // Rebinds the remaining rows from position 0 so they are redrawn at their
                    // shifted positions.
                    adapter.notifyItemRangeChanged(0, logs.size());

                    if (callLogs != null && callLogs.size() > 0 && callLogs.get(0).getLayoutType() == 10002) {
                        // Drops the header from callLogs too, where onCallLogsCounted put it, so
                        // going back to filter 0 does not bring it back.
                        callLogs.remove(0);
                    }
                    // The analytics event is sent only when the application's enabled flag is
                    // already false, and the flag is left false either way.
                    if (!AmericaApplication.getInstance().enabled) {
                        if (Logger.enabled) Logger.log("wbb", "开启通知管理权限次数");
                        MobclickAgent.onEvent(AmericaApplication.getInstance(), "openNotificationManagerCount");
                    }
                    AmericaApplication.getInstance().enabled = false;
                }
            }
        }
    }

    /**
     * true also watches every URI below CallLog.Calls.CONTENT_URI; onChange is delivered on
     * handler.
     */
    private void registerObserver(Activity activity) {
        activity.getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, observer);
    }

    /**
     * Uses the same loading flag as the observer but an 800 ms delay, so whichever event comes
     * first decides when the single reload runs.
     */
    private void registerCallLogReceiver() {
        receiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.IntentCallback() {
            @Override
            public void onIntentReceived(Intent intent) {
                if (Logger.enabled) Logger.log("wbb", "注册监听拦截数据更新");
                if (!loading) {
                    loading = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            if (Logger.enabled) Logger.log("wbb", "拦截数据 加载数据");
                            // 重新加载数据
                            loadCallLogs();
                        }
                    }, 800);
                }
            }
        });
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(BroadcastActions.blockedDataUpdateAction));
    }

    /**
     * Does nothing for filter 0 when callLogs or adapter is null. For filter 0 it hands callLogs
     * to the adapter with the flag true, header included, and hides the empty text.
     */
    public void refreshCallLogs() {
        if (filterType == 0) {
            if (callLogs != null && adapter != null) {
                adapter.addItems(callLogs, true);
                adapter.notifyDataSetChanged();
                if (emptyText != null) {
                    emptyText.setVisibility(View.GONE);
                }
            }
        } else if (filterType == 5) {
            // A one-off: later reloads show the list again instead of deleting it again.
            filterType = 0;
            // The delivered list is not used. Once the delete reports back, the adapter is
            // emptied, only the header is added back when needed, and the empty text is shown.
            CallLogTasks.deleteCallLogs(new CallLogListener() {
                @Override
                public void onCallLogsReady(@NonNull ArrayList<CallLogBean> callLogs) {
                    if (adapter != null) {
                        adapter.clear();
                        // 添加通知管理权限头部
                        if (adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!(PermissionHelper.canDrawOverlays())) {
                                CallLogBean callLogBean = new CallLogBean();
                                callLogBean.setLayoutType(10002);
                                adapter.prependItem(callLogBean, false);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        if (emptyText != null) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            // Passes the full list and the filter value. A null or empty result is replaced by a
            // new empty list, shows the no-call-logs toast and the empty text, and still gets the
            // header when needed.
            CallLogTasks.sortAndDeliver(callLogs, filterType, new CallLogListener() {
                @Override
                public void onCallLogsReady(@NonNull ArrayList<CallLogBean> callLogBeans) {
                    if (adapter != null) {
                        if (callLogBeans != null && callLogBeans.size() > 0) {
                            if (emptyText != null) {
                                emptyText.setVisibility(View.GONE);
                            }
                        } else {
                            callLogBeans = new ArrayList<>();
                            Toast.makeText(AmericaApplication.getInstance(), AmericaApplication.getInstance().getResources().getString(R.string.no_calllogs), Toast.LENGTH_SHORT).show();
                            if (emptyText != null) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }

                        // 添加通知管理权限头部
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // No check for an existing header is needed here, since the header
                            // goes into the list built for this call.
                            if (!(PermissionHelper.canDrawOverlays())) {
                                CallLogBean callLogBean = new CallLogBean();
                                callLogBean.setLayoutType(10002);
                                callLogBeans.add(0, callLogBean);
                            }
                        }

                        adapter.addItems(callLogBeans, true);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Handles the search bar, voice search, filter button and the six popup items, which all
        // register this fragment as listener.
        switch (v.getId()) {
            // 搜索
            case R.id.search_bar_text:
                startActivity(new Intent(activity, SearchActivity.class));
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            // 分类过滤
            case R.id.calllog_select:
                // The popup is built on the first tap only and reused on later taps.
                if (popupWindow == null) {
                    showFilterPopup(FontUtil.getTypeface());
                }
                if (popupWindow != null) {
                    // 适配RTL
                    if (AppUtils.isRtl(activity))
                        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 5, DensityUtil.dp2px(activity, 14.0F) + 25);
                    else
                        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 5, DensityUtil.dp2px(activity, 14.0F) + 25);
                }
                break;

            // 语音搜索
            case R.id.calllog_voice_search:
                AppUtils.startVoiceInput(activity, 10002);
                break;

            // Each filter item sets its value (0 all, 1 incoming, 2 outgoing, 3 missed, 4 blocked,
            // 5 delete all), re-renders from callLogs without a new query, then dismisses the
            // popup.
            case R.id.main_item_select_all:
                filterType = 0;
                refreshCallLogs();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.main_item_select_incoming:
                filterType = 1;
                refreshCallLogs();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.main_item_select_outgoing:
                filterType = 2;
                refreshCallLogs();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.main_item_select_missed:
                filterType = 3;
                refreshCallLogs();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.main_item_select_blocked:
                filterType = 4;
                refreshCallLogs();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.main_item_select_delete_all:
                filterType = 5;
                refreshCallLogs();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;

        }


    }

    // 创建PopupWindow用于显示通话记录分类
    private void showFilterPopup(Typeface fontFace) {
        // Inflated with no parent, since the PopupWindow sets the size of this view itself.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popuwindow_main, null);
        // 设置按钮的点击事件
        TextView allItem = (TextView) contentView.findViewById(R.id.main_item_select_all);
        TextView incomingItem = (TextView) contentView.findViewById(R.id.main_item_select_incoming);
        TextView outgoingItem = (TextView) contentView.findViewById(R.id.main_item_select_outgoing);
        TextView missedItem = (TextView) contentView.findViewById(R.id.main_item_select_missed);
        TextView blockedItem = (TextView) contentView.findViewById(R.id.main_item_select_blocked);
        TextView deleteAllItem = (TextView) contentView.findViewById(R.id.main_item_select_delete_all);
        allItem.setTypeface(fontFace);
        incomingItem.setTypeface(fontFace);
        outgoingItem.setTypeface(fontFace);
        missedItem.setTypeface(fontFace);
        blockedItem.setTypeface(fontFace);
        deleteAllItem.setTypeface(fontFace);
        // All six items send their clicks to this fragment's onClick, which tells them apart by
        // view id.
        allItem.setOnClickListener(this);
        incomingItem.setOnClickListener(this);
        outgoingItem.setOnClickListener(this);
        missedItem.setOnClickListener(this);
        blockedItem.setOnClickListener(this);
        deleteAllItem.setOnClickListener(this);

        // 设置好参数之后再show
        popupWindow = new PopupWindow(contentView);
        // Half the display width, so a 1080 px wide display gives a 540 px popup; the height wraps
        // the items.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        popupWindow.setWidth(width / 2);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        popupWindow.setFocusable(true);
        // 设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.pop_style);
        // 透明背景
        // A background drawable lets a focusable popup close on an outside touch or a back press
        // on older platform versions. Being transparent, it keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
