/*
 * Loads every blacklist row on AsyncTask.THREAD_POOL_EXECUTOR and delivers the list to a
 * BlockListCallback on the main thread. Any exception during the DAO query is printed and becomes
 * a null list, so listeners must handle null as well as an empty list.
 */
package com.prisazo.phonenumberlookup.blocklist;

import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.database.BlockCallDao;

import java.util.ArrayList;

public class BlockListLoader {

    /**
     * 加载所有黑名单（异步）
     */
    public static void loadBlockList(BlockListCallback listener) {
        BlockListTask task = new BlockListTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class BlockListTask extends AsyncTask<String, Void, ArrayList<BlockCall>> {

        BlockListCallback listener;

        BlockListTask(BlockListCallback listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<BlockCall> doInBackground(String... strings) {
            return queryBlockList(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<BlockCall> blockCalls) {
            deliverResult(blockCalls);
        }

        /**
         * The cast to ArrayList fails at run time if the DAO returns another List type; that
         * ClassCastException is caught here and null is delivered.
         */
        protected ArrayList<BlockCall> queryBlockList(String... string) {
            try {
                // 查询所有黑名单
                return (ArrayList<BlockCall>) BlockCallDao.getInstance().getBlockCalls();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        protected void deliverResult(ArrayList<BlockCall> blockCalls) {
            super.onPostExecute(blockCalls);
            if (listener != null) {
                listener.onBlockListLoaded(blockCalls);
            }
        }
    }
}
