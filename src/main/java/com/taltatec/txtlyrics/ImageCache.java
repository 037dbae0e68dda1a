/*
 * Keeps decoded photos keyed by asset path in one process-wide LRU cache sized in bytes. Once the
 * total passes an eighth of the maximum heap, the least recently used bitmaps are evicted.
 * getDrawable looks up a photo and, on a miss, starts the caller's load task, which writes its
 * result back through put.
 */
package com.taltatec.txtlyrics;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Decoded photos by asset path, in an eighth of the app's memory.
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Entries are sized in bytes to match the byte capacity above. For example, a 240
                // x 160 ARGB bitmap counts 240 × 160 × 4 = 153600.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * The cached drawable of the path, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // An AsyncTask can be executed only once, so each call needs a fresh task; on a hit
            // the task is left unstarted.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
