package com.prisazo.phonenumberlookup.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.prisazo.phonenumberlookup.activity.HangupActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.dialogs.AppDialogs;
import com.prisazo.phonenumberlookup.callfilter.CallFilter;
import com.prisazo.phonenumberlookup.callfilter.CheckResultCallback;
import com.prisazo.phonenumberlookup.callfilter.LatestCallLogLoader;
import com.prisazo.phonenumberlookup.calllog.lookup.CallLogCallback;
import com.prisazo.phonenumberlookup.calllog.lookup.CallLogLoader;
import com.prisazo.phonenumberlookup.lookup.BeanCallback;
import com.prisazo.phonenumberlookup.lookup.ContactLookup;
import com.prisazo.phonenumberlookup.weekinfo.NumberQuery;
import com.prisazo.phonenumberlookup.window.BlockWindow;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallEnder;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.NotificationHelper;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Runs one action per call state sent in the start intent, then stops itself once that action's
 * checks finish.
 */
public class PhoneSceneService extends Service {
    private int sceneType;
    private String phoneNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        if(Logger.enabled) Logger.log("wbb","来电操作服务onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Scene 0 or a missing extra means nothing is done; codes 1 to 6 are dispatched in
        // handleScene.
        sceneType = intent.getIntExtra("telephonering_sence", 0);
        phoneNumber = intent.getStringExtra("telephonering_num");
        if(Logger.enabled) Logger.log("wbb","来电操作服务");
        if (sceneType != 0) {
            handleScene(sceneType, phoneNumber);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private long lastEventTime = 0L;

    private void handleScene(int sceneType, final String phoneNumber) {
        // Clears the stored scene before dispatch; the argument still carries the value being
        // handled.
        this.sceneType = 0;
        switch (sceneType) {
            case 1: // incoming call ringing
                handleIncomingCall(getApplicationContext(), phoneNumber);
                MobclickAgent.onEvent(this, "incomingcount");
                MobclickAgent.onEvent(this, "incomingAndOutgoingAllCount");
                break;
            case 2: // outgoing call
                if(Logger.enabled) Logger.log("wbb","去电摘机");
                handleOutgoingCall(getApplicationContext(), phoneNumber);
                MobclickAgent.onEvent(this, "incomingAndOutgoingAllCount");
                MobclickAgent.onEvent(this, "outgoingAllCount");
                break;
            case 3: // call ended
                handleEndCall(getApplicationContext(), phoneNumber);
                // Call ended is the only scene that always stops the service.
                stopSelf();
                break;
            case 4: // unanswered call
                handleUnansweredCall(getApplicationContext(), phoneNumber);
                break;
            case 5: // call hung up
                 handleInitiativeHangup(getApplicationContext(), phoneNumber);

                break;
            case 6:
                handleEmptyNumber(getApplicationContext(), phoneNumber);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Three checks run in order, each only if the previous one did not block: NumberQuery, then
     * CallFilter.checkIncoming, then checkNumber with type 1. The first one that blocks applies
     * its rule or shows the block window, then stops the service; if none blocks, the service
     * keeps running.
     */
    private void handleIncomingCall(final Context context, final String number) {
        if (Logger.enabled) {
            Logger.log("searchNumber", "检测到来电");
        }
        NumberQuery.query(number, new CheckResultCallback() {
            @Override
            public void onCheckResult(boolean block, boolean isContact) {
                if (block) {
                    CallFilter.applyBlockModeRule(context);
                    NotificationHelper.showBlockedNotification(context, number);
                    stopSelf();
                } else {
                    CallFilter.checkIncoming(number, new CheckResultCallback() {
                        @Override
                        public void onCheckResult(boolean block, boolean isContact) {
                            if (block) {
                                CallFilter.applyCallScreenRule(context);
                                NotificationHelper.showBlockedNotification(context, number);
                                stopSelf();
                            } else {
                                CallFilter.checkNumber(number, 1, new CheckResultCallback() {
                                    @Override
                                    public void onCheckResult(boolean block, boolean isContact) {
                                        if (block) {
                                            BlockWindow.getInstance().show(number, 1);
                                            stopSelf();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        //来电没网络
        if (!AppUtils.isNetworkConnected(context)) {
            // Counted as soon as the lookup starts, not after it returns.
            MobclickAgent.onEvent(context, "incomingNoNetwork");
        }
    }
    /**
     * A null number stops at once; type 2 marks the call as outgoing for checkNumber and the block
     * window.
     */
    private void handleOutgoingCall(final Context context, final String number) {
        if(Logger.enabled) Logger.log("wbb", "去电干的事情： " + number);
        if (number == null) {
            stopSelf();
            return;
        }
        CallFilter.checkNumber(number, 2, new CheckResultCallback() {
            @Override
            public void onCheckResult(boolean block, boolean isContact) {
                if (block) {
                    BlockWindow.getInstance().show(number, 2);
                    stopSelf();
                }
            }
        });
    }

    private void handleEndCall(Context context, String number) {
        int method = PrefStore.getBlockMethod();
        int mode = BlockModePrefs.getBlockMode();
        // The ringer is unmuted if either the block method or the block mode is 1, so a silenced
        // ring does not carry past the call.
        if (method == 1 || mode == 1) {
            CallSilencer.unmuteRinger(context);
        }

        BlockWindow.getInstance().dismiss();
    }

    /**
     * Order matters: window and ringer are restored first, a failed call end is reported once by
     * clearing its flag, and a call the filter rejected resets allowCall, reloads the latest call
     * log and stops without any dialog.
     */
    private void handleUnansweredCall(final Context context, final String number) {
        BlockWindow.getInstance().dismiss();
        if (PrefStore.getBlockMethod() == 1 || BlockModePrefs.getBlockMode() == 1) {
            CallSilencer.unmuteRinger(context);
        }

        if (CallEnder.callEndFailed) {
            AppDialogs.showEndCallFailureDialog(context);
            CallEnder.callEndFailed = false;
        }
        if (!CallFilter.allowCall) {
            CallFilter.allowCall = true;
            LatestCallLogLoader.scheduleLatestCallLoad(0, null);
            stopSelf();
            return;
        }
        // The missed-call dialog needs both the preference and a checkNumber result of disBlock
        // for this number.
        if (PrefStore.isShowDialogForUnanswer()){
            CallFilter.checkNumber(number, 1, new CheckResultCallback() {

                @Override
                public void onCheckResult(boolean disBlock, boolean isContact) {
                    if(Logger.enabled) Logger.log("wbb", "未接挂断isblock: " + disBlock);
                    if (disBlock) {
                        CallLogLoader.load(number, new CallLogCallback() {
                            @Override
                            public void onCallLogLoaded(ArrayList<CallLogBean> typeList) {
                                if(Logger.enabled) Logger.log("wbb", "来电未接onResult");
                                if (typeList != null) {
                                    if(Logger.enabled) Logger.log("wbb", "来电未接onResult" + typeList.size());
                                    // More than one log entry opens the list dialog; exactly one
                                    // opens the single-entry dialog, skipped if that entry is
                                    // null; an empty list shows nothing.
                                    if (typeList.size() > 1) {
                                        Intent intent = new Intent(context, HangupActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArrayList("HangupList", typeList);
                                        bundle.putString("hanguptype", "unAnswerHangupList");
                                        intent.putExtras(bundle);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        MobclickAgent.onEvent(context, "MissedCallsDialogShow");
                                    } else if (typeList.size() > 0) {
                                        final CallLogBean customType = typeList.get(0);
                                        if (customType != null) {
                                            if(Logger.enabled) Logger.log("wbb", "展示一条数据弹窗: " + customType);
                                            Intent intent = new Intent(context, HangupActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("Hangup", customType);
                                            bundle.putString("hanguptype", "unAnswerHangup");
                                            intent.putExtras(bundle);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            MobclickAgent.onEvent(context, "MissedCallsDialogShow");
                                        }
                                    }
                                    // The notification count is the number of loaded entries, for
                                    // example three entries show 3.
                                    if (typeList.size() > 0) {
                                        NotificationHelper.showMissedCallNotification(context, number, typeList.size());
                                    }
                                }
                                // Stops whether or not a list was loaded.
                                stopSelf();
                            }
                        });
                    }else{
                        stopSelf();
                    }
                }
            });
        }
    }

    /**
     * Same ordering as the unanswered case, but the dialog follows any passing check, with no
     * preference toggle.
     */
    private void handleInitiativeHangup(final Context context, final String number) {
        BlockWindow.getInstance().dismiss();
        if (PrefStore.getBlockMethod() == 1 || BlockModePrefs.getBlockMode() == 1) {
            CallSilencer.unmuteRinger(context);
        }
        if (CallEnder.callEndFailed) {
            // Here the flag is cleared before the dialog, so an exception from the dialog still
            // leaves it reset.
            CallEnder.callEndFailed = false;
            AppDialogs.showEndCallFailureDialog(context);
        }
        if (!CallFilter.allowCall) {
            CallFilter.allowCall = true;
            LatestCallLogLoader.scheduleLatestCallLoad(0, null);
            stopSelf();
            return;
        }
        CallFilter.checkNumber(number, 1, new CheckResultCallback() {
            @Override
            public void onCheckResult(boolean disBlock, boolean isContact) {
                if (disBlock) {
                    ContactLookup.lookupContact(number, new BeanCallback() {
                        @Override
                        public void onBeanLoaded(CallLogBean bean) {
                            if (bean != null) {
                                Intent intent = new Intent(context, HangupActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Hangup", bean);
                                bundle.putString("hanguptype", "initiativeHangup");
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                // No contact found: a bean holding only the number is shown
                                // instead, so the dialog always opens.
                                CallLogBean cusTomType = new CallLogBean();
                                cusTomType.setNumber(number);
                                Intent intent = new Intent(context, HangupActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Hangup", cusTomType);
                                bundle.putString("hanguptype", "initiativeHangup");
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            stopSelf();
                        }
                    });

                }else{
                    stopSelf();
                }
            }
        });
    }

    private void handleEmptyNumber(Context context, String number) {
        // Dismisses the block window; a null number also stops the service.
        BlockWindow.getInstance().dismiss();
        if (number == null) {
            stopSelf();
            return;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
