/*
 * Shares one process-wide LRU cache of bitmaps keyed by string, with its size bounded in bytes.
 */
package com.payu.assetprovider.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class ImageCache {
    public static final ImageCache INSTANCE = new ImageCache();
    public static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * An eighth of the heap limit, counted in bytes because sizeOf returns each bitmap's byte
     * count; e.g. a 256 MiB heap gives a 32 MiB cache.
     */
    public static final int cacheSize = maxMemory / 8;
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
}
