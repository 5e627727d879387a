/*
 * Decides what happens to a call. The two apply methods either silence the ringer or end the call,
 * depending on a stored setting. checkIncoming and checkNumber each run a decision on
 * AsyncTask.THREAD_POOL_EXECUTOR. They report it through CheckResultCallback on the main thread,
 * together with whether the number is a saved contact. checkIncoming walks the blocking rules in a
 * fixed order and stops at the first match, while checkNumber decides whether a popup should show.
 * The static allowCall flag is set to false by the apply methods when they end a call, and nothing
 * here sets it back to true.
 */
package com.prisazo.phonenumberlookup.callfilter;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.SearchContacts;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.database.SearchContactsDao;
import com.prisazo.phonenumberlookup.helper.CallEnder;
import com.prisazo.phonenumberlookup.helper.ContactChecker;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.CallSilencer;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;

import java.util.ArrayList;

/**
 * 来电过滤器
 */
public class CallFilter {
    public static boolean allowCall = true;

    /**
     * 应用来电拦截规则
     */
    public static void applyCallScreenRule(Context context) {
        int blockMethod = PrefStore.getBlockMethod();
        // Value 1 mutes the ringer; every other value ends the call.
        if (blockMethod == 1) {
            // 屏蔽铃声
            CallSilencer.muteRinger(context);
        } else {
            // 挂断来电
            allowCall = false;
            CallEnder.endPhoneCall(context);
        }
    }

    /**
     * Makes the same silence-or-end choice, but reads BlockModePrefs instead of PrefStore, so the
     * two settings can differ.
     */
    public static void applyBlockModeRule(Context context) {
        int blockMode = BlockModePrefs.getBlockMode();
        if (blockMode == 1) {
            CallSilencer.muteRinger(context);
        } else {
            // allowCall is cleared before endPhoneCall, so it already reads false while the call
            // is being ended.
            allowCall = false;
            CallEnder.endPhoneCall(context);
        }
    }

    /**
     * 检查来电号码是否需要拦截（异步）
     * @param incomingNumber 来电号码
     * @param listener 回调监听器
     */
    public static void checkIncoming(String incomingNumber, CheckResultCallback listener) {
        // The number goes into the task's constructor, not into execute(), so doInBackground's
        // varargs are empty.
        IncomingCheckTask task = new IncomingCheckTask(incomingNumber, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A number counts as foreign only when it has an explicit international prefix, + or 00,
     * followed by digits that do not start with the local code; any number without such a prefix
     * is local. With local code "1", "+441632" leaves "441632", which is foreign, while "001202"
     * leaves "1202", which is not. Any exception, such as a null number, gives false.
     */
    public static boolean isForeignNumber(Context context, String incomingNumber) {
        try {
            String localCc = CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getCountry_code();
            if (Logger.enabled) {
                Logger.log("customblock", "本地cc=" + localCc);
            }
            if (incomingNumber.startsWith("+")) {
                String code = incomingNumber.substring(1);
                if (!code.startsWith(localCc)) {
                    return true;
                }
            } else if (incomingNumber.startsWith("00")) {
                String prefixNumber = incomingNumber.substring(2);
                if (Logger.enabled) {
                    Logger.log("customblock", "以00开头" + incomingNumber + "-->" + prefixNumber);
                }
                if (!prefixNumber.startsWith(localCc)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 来电号码（异步）
     */
    private static class IncomingCheckTask extends AsyncTask<String, Void, Boolean> {

        private String number;
        private CheckResultCallback listener;
        /**
         * Set in doInBackground and read in deliverResult, so onCheckResult reports it whichever
         * rule ended the check; stays false for a null number.
         */
        private boolean isContact;

        IncomingCheckTask(String number, CheckResultCallback listener) {
            this.number = number;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return shouldBlockIncoming(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        /**
         * Rules run in this order and the first that matches returns true: reported spam, hidden
         * number, international, non-contact, exact blacklist entry, prefix, contains, then
         * ends-with. Each PrefStore toggle gates only its own rule, while the four blacklist rules
         * always run for a non-null number. The result is false if none match.
         */
        protected Boolean shouldBlockIncoming(String... string) {

            if (number != null) {
                isContact = ContactChecker.isContact(AmericaApplication.getInstance(), number);
            }

            // 本地号码信息有类型标签和举报数时拦截
            if (number != null && PrefStore.isOpenSpammersBlock()) {
                SearchContacts contact = SearchContactsDao.getInstance().getContactByOldNumber(number);
                if (contact != null) {
                    String typeLabel = contact.getType_label();
                    String reportCount = contact.getReport_count();
                    if (Logger.enabled) {
                        Logger.log("blockcheck", "typeLabel: " + typeLabel);
                        Logger.log("blockcheck", "reportCount: " + reportCount);
                    }
                    // Both fields must be non-empty: a label with a report count of "3" blocks,
                    // but a label with an empty count does not.
                    if (typeLabel != null && !"".equals(typeLabel) && reportCount != null && !"".equals(reportCount)) {
                        return true;
                    }
                }
            }

            // 拦截隐藏号码
            if ((number == null || "".equals(number) || number.isEmpty()) && PrefStore.isOpenHideBlock()) {
                return true;
            }

            //拦截国际号码
            if (number != null && isForeignNumber(AmericaApplication.getInstance(), number) && PrefStore.isOpenInternationalBlock()) {
                return true;
            }

            if (Logger.enabled) {
                Logger.log("blockcheck", "判断联系人: " + isContact);
            }

            //拦截没有存入通讯录里的号码
            if (PermissionHelper.hasContactsPermission(AmericaApplication.getInstance()) && !isContact && PrefStore.isOpenUnContactsBlock()) {
                return true;
            }

            // 与黑名单号码比较判断是否拦截
            if (number != null) {
                // The DAO returns only rows that match this suffix, which keeps the candidate set
                // small. PhoneNumberUtils.compare then makes the final, formatting-tolerant match.
                String suffix = CallSilencer.getLastFourDigits(number);

                ArrayList<BlockCall> blockCalls = BlockCallDao.getInstance().getBlockCallsByNumberSuffix(suffix);
                String blockNumber = null;
                if (blockCalls != null && blockCalls.size() > 0) {
                    for (BlockCall block : blockCalls) {
                        blockNumber = block.getNumber();
                        if (Logger.enabled) {
                            Logger.log("blockcheck", "phoneNumer: " + blockNumber);
                        }
                        if (blockNumber != null && PhoneNumberUtils.compare(blockNumber, number)) {
                            if (Logger.enabled) {
                                Logger.log("blockcheck", "phoneNumerCompare: " + blockNumber);
                                Logger.log("blockcheck", "phoneCompare: " + number);
                            }
                            return true;
                        }
                    }
                }
            }

            if (number != null) {
                //根据号码开头判断是否属于拦截的号码
                ArrayList<BlockCall> blockCalls = BlockCallDao.getInstance().getPrefixBlockCalls();
                String blockNumber = null;
                if (blockCalls != null && blockCalls.size() > 0) {
                    for (BlockCall block : blockCalls) {
                        blockNumber = block.getNumber();
                        if (blockNumber != null && number.startsWith(blockNumber)) {
                            return true;
                        }
                    }
                }
            }

            if (number != null) {
                //根据包含类型判断是否属于拦截的号码
                ArrayList<BlockCall> blockCalls = BlockCallDao.getInstance().getBlockCallsByType(10003);
                String blockNumber = null;
                if (blockCalls != null && !blockCalls.isEmpty() && blockCalls.size() > 0) {
                    for (int i = 0; i < blockCalls.size(); i++) {
                        blockNumber = blockCalls.get(i).getNumber();
                        // The search skips the first and last character of the incoming number.
                        // For "5551234" it searches "55123", so a rule "123" matches but "555" and
                        // "234" do not. A one-character number is never checked.
                        if (number.length() > 1 && number.substring(1, number.length() - 1).contains(blockNumber)) {
                            if (Logger.enabled) {
                                Logger.log("customblock", number + "包含" + blockNumber);
                            }
                            return true;
                        }
                    }
                }
            }

            if (number != null) {
                //是以什么结尾判断是否属于拦截的号码
                ArrayList<BlockCall> blockCalls = BlockCallDao.getInstance().getBlockCallsByType(10004);
                String blockNumber = null;
                if (blockCalls != null && !blockCalls.isEmpty() && blockCalls.size() > 0) {
                    for (int i = 0; i < blockCalls.size(); i++) {
                        blockNumber = blockCalls.get(i).getNumber();
                        if (Logger.enabled) {
                            Logger.log("blockcheck", "mNumber: " + blockNumber);
                        }
                        // Ends-with rules also compare against the raw incoming number; for
                        // example, a rule "0000" matches "5550000".
                        if (number.endsWith(blockNumber)) {
                            if (Logger.enabled) {
                                Logger.log("customblock", number + "是以" + blockNumber + "结尾的");
                            }
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Sends isContact along with the decision, so a caller can still treat contacts
         * differently when the result is false.
         */
        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCheckResult(result, isContact);
            }
        }
    }

    /** 判断号码是否满足弹窗显示条件（异步）
     * @param number 来电号码
     * @param mode 呼入或呼出（CALL_STATE_RINGING，CALL_STATE_OFFHOOK）
     * @param listener 回调监听器
     */
    public static void checkNumber(String number, int mode, CheckResultCallback listener) {
        NumberCheckTask task = new NumberCheckTask(number, mode, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 来电号码（异步）
     */
    private static class NumberCheckTask extends AsyncTask<String, Void, Boolean> {

        private String number;
        private CheckResultCallback listener;
        private int mode;
        private boolean isContact;

        NumberCheckTask(String number, int direction, CheckResultCallback listener) {
            this.number = number;
            this.listener = listener;
            this.mode = direction;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return shouldShowPopup(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        /**
         * Starts from showing the popup and turns it off for an unknown number, an outgoing call
         * or a contact, each only when its setting is off. For example, an outgoing call to a
         * contact returns false when outgoing popups are on but contact popups are off.
         */
        protected Boolean shouldShowPopup(String... string) {
            boolean contact = false;
            // Without contacts permission no number counts as a contact, so the contacts setting
            // cannot suppress the popup.
            if (PermissionHelper.hasContactsPermission(AmericaApplication.getInstance())) {
                contact = ContactChecker.isContact(AmericaApplication.getInstance(), number);
                isContact = contact;
            }
            boolean unknown = number == null || "".equals(number) || number.isEmpty();
            if (unknown && !PrefStore.isShowDialogForUnknown()) {
                // 未知号码且未开启
                return false;
            }
            // mode is compared only with CALL_STATE_OFFHOOK; any other value, such as
            // CALL_STATE_RINGING, skips this check.
            if (mode == TelephonyManager.CALL_STATE_OFFHOOK && !PrefStore.isShowDialogForOutgoing()) {
                // 呼出电话且未开启
                return false;
            }
            if (contact && !PrefStore.isShowDialogForContacts()) {
                // 联系人且未开启
                return false;
            }
            return true;
        }

        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCheckResult(result, isContact);
            }
        }
    }
}
