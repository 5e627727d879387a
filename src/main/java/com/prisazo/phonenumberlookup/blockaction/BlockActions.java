/*
 * Runs blacklist writes off the main thread. Each public static method wraps its input in a
 * one-shot AsyncTask and starts it on AsyncTask.THREAD_POOL_EXECUTOR. The task calls BlockCallDao
 * in doInBackground, and onPostExecute hands a Boolean to the optional BlockResultCallback on the
 * main thread. Calls return at once, so callers learn the outcome only through the callback.
 * Several calls may run in parallel with no ordering between them.
 */
package com.prisazo.phonenumberlookup.blockaction;

import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.database.BlockCallDao;
import com.prisazo.phonenumberlookup.helper.CountryInfo;

import java.util.ArrayList;

public class BlockActions {

    /**
     * 将号码加入黑名单（异步）
     */
    public static void insertBlockCall(BlockCall blockCall, BlockResultCallback listener) {
        InsertBlockTask task = new InsertBlockTask(blockCall, listener);
        // The pool executor lets this insert run alongside other pending tasks instead of queuing
        // behind them on AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 将号码移出黑名单（异步）; true when a row was deleted
     */
    public static void removeBlockCall(String number, BlockResultCallback listener) {
        // The number travels as the execute argument and is read back as strings[0] inside
        // RemoveBlockTask.
        new RemoveBlockTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    /**
     * 将选中的号码加入黑名单（异步）
     */
    public static void blockSelected(ArrayList<CallLogBean> selectedCalls, BlockResultCallback listener) {
        BlockSelectedTask task = new BlockSelectedTask(selectedCalls, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns each checked call log entry into a BlockCall and saves it. The task keeps the caller's
     * list reference, so changes made to that list before doInBackground runs are seen.
     */
    private static class BlockSelectedTask extends AsyncTask<String, Void, Boolean> {

        private BlockResultCallback listener;
        private ArrayList<CallLogBean> selectedCalls;

        BlockSelectedTask(ArrayList<CallLogBean> selectedCalls, BlockResultCallback listener) {
            this.listener = listener;
            this.selectedCalls = selectedCalls;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // No execute arguments are passed and blockSelectedNumbers does not read them; its
            // real input is the selectedCalls field.
            return blockSelectedNumbers(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        /**
         * Only entries whose check flag is set are saved; null entries are skipped. False when
         * saving throws.
         */
        protected Boolean blockSelectedNumbers(String... string) {
            try {
                // A null or empty list saves nothing and still reports true, as does a list in
                // which no entry is checked.
                if (selectedCalls != null && selectedCalls.size() > 0) {
                    // The country calling code is looked up once, before the loop, and stamped on
                    // every row saved by this call.
                    String countryCallingCode = CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getCountry_code();
                    for (CallLogBean selected : selectedCalls) {
                        if (selected == null) {
                            continue;
                        }
                        if (selected.isCheck()) {
                            // Formatting is stripped and any spaces removed, so "(555) 123-4567"
                            // is stored as "5551234567".
                            String number = PhoneNumberUtils.stripSeparators(selected.getNumber());
                            if (number.contains(" ")) {
                                number = number.replaceAll(" ", "");
                            }
                            BlockCall blockCall = new BlockCall();
                            blockCall.setName(selected.getName());
                            blockCall.setNumber(number);
                            blockCall.setFormatnumber(selected.getFormat_tel_number());
                            blockCall.setCc(countryCallingCode);
                            blockCall.setType(10001);
                            // The DAO's return value is not used; only an exception turns the
                            // result to false, and rows saved before the exception stay saved.
                            BlockCallDao.getInstance().addBlockCall(blockCall);
                        }
                    }
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Reached from onPostExecute on the main thread; with a null listener the result is
         * dropped.
         */
        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Saves one prepared BlockCall exactly as given: unlike BlockSelectedTask it does not strip
     * the number or set the country code or type.
     */
    private static class InsertBlockTask extends AsyncTask<String, Void, Boolean> {

        private BlockResultCallback listener;
        private BlockCall blockCall;

        InsertBlockTask(BlockCall blockCall, BlockResultCallback listener) {
            this.listener = listener;
            this.blockCall = blockCall;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return insertBlock(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        protected Boolean insertBlock(String... string) {
            try {
                // The result is whatever the DAO reports for the insert; false when it throws.
                return BlockCallDao.getInstance().addBlockCall(blockCall);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Passes the DAO's removal result straight to the listener from onPostExecute, without a
     * separate deliverResult step.
     */
    private static class RemoveBlockTask extends AsyncTask<String, Void, Boolean> {

        private BlockResultCallback listener;

        RemoveBlockTask(BlockResultCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only the first execute argument is read; removeBlockCall always passes exactly one.
            return BlockCallDao.getInstance().removeBlockCall(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean removed) {
            if (listener != null) {
                listener.onResult(removed);
            }
        }
    }
}
