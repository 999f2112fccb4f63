package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley image loader shared by the screens that load through Volley, with an in-memory LRU
 * bitmap cache of 1/8 of the heap. init(Context) must run first (AppContext.onCreate).
 */
public class ImageCacheManager {

    private static ImageCacheManager instance;

    private final ImageLoader imageLoader;

    private ImageCacheManager(Context context) {
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        imageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
    }

    public static synchronized ImageCacheManager getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
