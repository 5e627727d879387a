/*
 * Keeps decoded bitmaps in memory keyed by photo id, evicting the least recently used ones once
 * their total size passes an eighth of the heap limit; every caller shares one lazily created
 * instance.
 */
package com.prisazo.phonenumberlookup.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache {

    private static BitmapMemoryCache instance;
    private final int memoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Budget in kilobytes; for example, a 256 MB heap limit gives 262144 KB, so the cache holds at
     * most 32768 KB of bitmaps.
     */
    private final int maxSize = memoryKb / 8;
    /**
     * sizeOf counts each bitmap in kilobytes, so maxSize caps the kilobytes held.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    public static BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    private BitmapMemoryCache() {
    }

    public Bitmap getBitmap(String photoId) {
        return cache.get(photoId);
    }

    public void putBitmap(String photoId, Bitmap bitmap) {
        cache.put(photoId, bitmap);
    }
}
