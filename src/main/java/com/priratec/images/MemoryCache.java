/*
 * Keeps decoded bitmaps in memory keyed by URL, through soft references that the garbage collector
 * may clear under memory pressure. Each call holds the synchronized map's lock.
 */
package com.priratec.images;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by URL, held softly so that the system can reclaim them.
 */
public final class MemoryCache {
    private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String url) {
        SoftReference<Bitmap> reference = cache.get(url);
        // Returns null both for a URL never stored and for a bitmap already reclaimed, so callers
        // must be ready to load it again.
        return reference == null ? null : reference.get();
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
