/*
 * Loads a contact photo for a number. A cached bitmap in BitmapMemoryCache is passed to the
 * callback at once on the caller's thread. Otherwise a task on the thread pool reads the photo
 * through ContactChecker and caches it. It then reports on the main thread, with null when no
 * photo exists or loading throws.
 */
package com.prisazo.phonenumberlookup.contact;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.cache.BitmapMemoryCache;
import com.prisazo.phonenumberlookup.helper.ContactChecker;

public class PhotoLoader {

    public static void loadPhoto(String number, BitmapCallback callback) {
        if (BitmapMemoryCache.getInstance().getBitmap(number) != null) {
            if (callback != null) {
                callback.onBitmapLoaded(number, BitmapMemoryCache.getInstance().getBitmap(number));
            }
        } else {
            // Concurrent calls for the same uncached number each start their own task.
            BitmapLoadTask loadTask = new BitmapLoadTask(number, callback);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        private BitmapCallback callback;
        private String number;

        BitmapLoadTask(String number, BitmapCallback callback) {
            this.callback = callback;
            this.number = number;
        }

        @Override
        protected Bitmap doInBackground(String... queries) {
            return loadBitmap(queries);
        }

        protected Bitmap loadBitmap(String[] args) {
            // The cache is checked again because another task may have stored this number while
            // this one waited in the pool.
            if (BitmapMemoryCache.getInstance().getBitmap(number) != null) {
                return BitmapMemoryCache.getInstance().getBitmap(number);
            }
            try {
                Bitmap bitmap = ContactChecker.getContactPhoto(AmericaApplication.getInstance(), number);
                if (bitmap != null) {
                    // Only non-null photos are cached, so a number without a photo is looked up
                    // again on every call.
                    BitmapMemoryCache.getInstance().putBitmap(number, bitmap);
                    return bitmap;
                }
            } catch (Exception e) {
                // Any exception is printed and turned into a null result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        protected void deliverBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null callback still leaves any loaded photo in the cache.
            if (callback != null) {
                callback.onBitmapLoaded(number, bitmap);
            }
        }
    }
}
