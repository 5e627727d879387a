/*
 * Decides on a pool thread whether a call from a number should be blocked. The decision uses
 * BlockModePrefs switches, exemptions for contacts and the whitelist, and a chosen-weekday time
 * window. The answer goes to CheckResultCallback on the main thread, with the second argument
 * fixed at false.
 */
package com.prisazo.phonenumberlookup.weekinfo;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.database.whitelist.DisturbWhiteDao;
import com.prisazo.phonenumberlookup.database.whitelist.WeekDao;
import com.prisazo.phonenumberlookup.helper.ContactChecker;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.TimeUtils;
import com.prisazo.phonenumberlookup.helper.blockmode.BlockModePrefs;
import com.prisazo.phonenumberlookup.callfilter.CheckResultCallback;

public class NumberQuery {

    public static void query(String number, CheckResultCallback callback) {
        new NumberCheckTask(number, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Contacts are exempt only when the contact filter is on and the contacts permission is
     * granted. Otherwise the whitelist is checked, and only when that switch is on.
     */
    private static boolean isExempt(String number) {
        if (BlockModePrefs.isContactFilterOn()
                && PermissionHelper.hasContactsPermission(AmericaApplication.getInstance())
                && ContactChecker.isContact(AmericaApplication.getInstance(), number)) {
            return true;
        }

        return BlockModePrefs.isWhitelistOn()
                && DisturbWhiteDao.getInstance().isWhiteListed(number);
    }

    private static class NumberCheckTask extends AsyncTask<String, Integer, Boolean> {
        private String number;
        private CheckResultCallback callback;

        @Override
        protected Boolean doInBackground(String... params) {
            return compute(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliver(result);
        }

        NumberCheckTask(String number, CheckResultCallback callback) {
            this.number = number;
            this.callback = callback;
        }

        /**
         * The number comes from the constructor, and params are not read. The checks in order:
         * blocking off gives false, an exempt number gives false, no time filter gives true, today
         * not selected gives false. Otherwise the result is whether the current time lies between
         * the stored start and end hour and minute. For example, with blocking on, a number that
         * is neither contact nor whitelisted, the time filter on and today selected, the answer
         * depends only on isInTimeRange.
         */
        protected Boolean compute(String... params) {
            if (BlockModePrefs.isBlockOn()) {
                if (!isExempt(number)) {
                    if (BlockModePrefs.isTimeFilterOn()) {
                        if (WeekDao.getInstance().isTodaySelected()) {
                            return TimeUtils.isInTimeRange(BlockModePrefs.getStartHour(), BlockModePrefs.getStartMinute(), BlockModePrefs.getEndHour(), BlockModePrefs.getEndMinute());
                        } else {
                            return false;
                        }
                    } else {
                        return true; // 没有限制时间
                    }
                } else {
                    return false; // 联系人和白名单
                }
            } else {
                return false;
            }
        }

        protected void deliver(Boolean blocking) {
            super.onPostExecute(blocking);
            if (null != callback) {
                // The second argument is always false here.
                callback.onCheckResult(blocking, false);
            }
        }
    }
}
