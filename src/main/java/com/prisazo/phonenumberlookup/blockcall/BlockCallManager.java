/*
 * Runs whitelist changes and lookups through DisturbWhiteDao on AsyncTask's shared thread pool,
 * then reports the outcome on the main thread. Each static entry point starts a new one-shot task.
 * In each task, doInBackground hands off to compute, and onPostExecute hands off to deliver, which
 * calls the callback only when one was given. Add and remove report a boolean success; load
 * reports the list.
 */
package com.prisazo.phonenumberlookup.blockcall;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.database.whitelist.DisturbWhiteDao;
import com.prisazo.phonenumberlookup.blocklist.BlockListCallback;

import java.util.ArrayList;

public class BlockCallManager {

    /**
     * The number goes in as the task's only execute argument and is read back as params[0]. The
     * other two tasks get their data through their constructors.
     */
    public static void removeFromWhiteList(String number,BlockCallback callback){
        new RemoveWhiteListTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,number);
    }

    public static void addToWhiteList(BlockCall call, final BlockCallback callback){
        // The BlockCall is captured by the constructor, so executeOnExecutor passes no params.
        new AddWhiteListTask(call, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadWhiteList(BlockListCallback callback) {
        new LoadWhiteListTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadWhiteListTask extends AsyncTask<String, Integer, ArrayList<BlockCall>> {

        BlockListCallback callback;

        @Override
        protected ArrayList<BlockCall> doInBackground(String... strings) {
            return compute(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<BlockCall> blockCalls) {
            deliver(blockCalls);
        }

        LoadWhiteListTask(BlockListCallback callback) {
            this.callback = callback;
        }

        protected ArrayList<BlockCall> compute(String... params) {
            try {
                // The cast sits inside the try, so a non-ArrayList result or any DAO exception
                // ends in the catch and the task returns null.
                return  (ArrayList<BlockCall>) DisturbWhiteDao.getInstance().getWhiteList();
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void deliver(ArrayList<BlockCall> blockCallArrayList) {
            super.onPostExecute(blockCallArrayList);
            if (null != callback) {
                // On failure the callback gets null rather than an empty list, so
                // onBlockListLoaded must handle null.
                callback.onBlockListLoaded(blockCallArrayList);
            }
        }
    }

    private static class AddWhiteListTask extends AsyncTask<String, Integer, Boolean> {
        private BlockCallback callback;
        private BlockCall call;

        @Override
        protected Boolean doInBackground(String... strings) {
            return compute(strings);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            deliver(isSuccess);
        }

        AddWhiteListTask(BlockCall blockCall, BlockCallback callback) {
            this.callback = callback;
            this.call = blockCall;
        }

        /**
         * An exception yields false, which is passed on to the callback.
         */
        protected Boolean compute(String... params) {
            try {
                // Any exception thrown by the DAO call, including one caused by a null call, falls
                // through to the false below.
                return  DisturbWhiteDao.getInstance().addToWhiteList(call);
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        protected void deliver(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (null != callback) {
                callback.onResult(isSuccess);
            }
        }
    }


    private static class RemoveWhiteListTask extends AsyncTask<String, Integer, Boolean> {

        BlockCallback callback;

        @Override
        protected Boolean doInBackground(String... strings) {
            return compute(strings);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            deliver(isSuccess);
        }

        RemoveWhiteListTask(BlockCallback callback) {
            this.callback = callback;
        }

        /**
         * An exception yields false, which is passed on to the callback.
         */
        protected Boolean compute(String... params) {
            try {
                // If the task were run with no arguments, params[0] would throw
                // ArrayIndexOutOfBoundsException, which is caught below and turned into false.
                String number = params[0];
                return DisturbWhiteDao.getInstance().removeFromWhiteList(number);
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        protected void deliver(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (null != callback) {
                callback.onResult(isSuccess);
            }
        }
    }

}
