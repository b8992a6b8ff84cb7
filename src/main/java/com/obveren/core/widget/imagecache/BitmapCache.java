/*
 * Keeps decoded bitmaps in memory as a process-wide singleton, indexed three ways: by string key,
 * by the set of CachedImageView instances linked to each bitmap, and by the bitmap each view last
 * linked. put links a view to a bitmap under a key and unlinks the view from its previous bitmap.
 * evictUnused later drops every bitmap that no linked view is both showing and visible with: it
 * clears those views, removes the bitmap's keys and recycles it. Emptied view sets are pooled for
 * reuse by put, and trimIfLowMemory runs eviction only when a heap ratio passes a threshold.
 */
package com.obveren.core.widget.imagecache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class BitmapCache {
    private static BitmapCache sInstance;

    /**
     * Pool of view sets emptied by evictUnused; obtainSet takes from its head, so put does not
     * allocate a new HashSet for every new bitmap.
     */
    private LinkedList<Set> recycledSets = new LinkedList<>();

    public static BitmapCache getInstance() {
        // Lazy creation is not synchronized; its callers run on the main thread.
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    private HashMap<String, Bitmap> bitmapsByKey;
    /**
     * Reverse index that evictUnused walks to find the views that may still show a bitmap; a view
     * sits in only one set, because put removes it from its old bitmap's set first.
     */
    private HashMap<Bitmap, Set<CachedImageView>> viewsByBitmap;
    private HashMap<CachedImageView, Bitmap> bitmapByView;

    private BitmapCache() {
        bitmapsByKey = new HashMap<>(100);
        viewsByBitmap = new HashMap<>(100);
        bitmapByView = new HashMap<>(100);
    }

    //put和evictUnused都在主线程调用,它们操作的是相同的map
    public synchronized void put(CachedImageView view, String key, Bitmap bitmap) {
        Bitmap oldBitmap = bitmapByView.get(view);
        if (oldBitmap == bitmap) { //相同的图片，不需要更新
            return;
        }
        // The old set may become empty but stays in viewsByBitmap until evictUnused, where an
        // empty set counts as unused and its bitmap is recycled.
        if (oldBitmap != null) {
            Set<CachedImageView> views = viewsByBitmap.get(oldBitmap);
            if (views != null) {
                views.remove(view);
            }
        }
        // Several keys can map to the same bitmap; eviction removes all of them together.
        bitmapsByKey.put(key, bitmap);
        bitmapByView.put(view, bitmap);

        Set<CachedImageView> views = viewsByBitmap.get(bitmap);
        if (views == null) {
            views = obtainSet();
            viewsByBitmap.put(bitmap, views);
        }
        views.add(view);
    }

    public synchronized Bitmap get(String key) {
        return bitmapsByKey.get(key);
    }

    public synchronized void evictUnused() {
        LinkedList<Bitmap> unusedBitmaps = new LinkedList<>();
        // A bitmap survives only if at least one linked view currently displays that same instance
        // and is not invisible; a view that was later given another bitmap without put no longer
        // keeps the old one alive.
        for (Map.Entry<Bitmap, Set<CachedImageView>> entry : viewsByBitmap.entrySet()) {
            Bitmap bitmap = entry.getKey();
            boolean isUsed = false;
            for (CachedImageView view : entry.getValue()) {
                if (view.getCurBitmap() == bitmap && !view.isInvisible()) {
                    isUsed = true;
                    break;
                }
            }
            if (!isUsed) {
                unusedBitmaps.add(bitmap);
            }
        }
        // Keys are gathered first and removed afterwards, because removing during the entrySet
        // iteration would throw ConcurrentModificationException.
        LinkedList<String> keys = new LinkedList<>();
        for (Map.Entry<String, Bitmap> entry : bitmapsByKey.entrySet()) {
            if (unusedBitmaps.contains(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        for (String key : keys) {
            bitmapsByKey.remove(key);
        }


        // Views are unmapped before the bitmap is recycled, and the emptied set goes back to the
        // pool for obtainSet.
        for (Bitmap bitmap : unusedBitmaps) {
            Set<CachedImageView> views = viewsByBitmap.get(bitmap);
            for (CachedImageView view : viewsByBitmap.get(bitmap)) {
                // Views are cleared before the bitmap is recycled.
                view.setImageBitmap(null); //保证View不会引用回收的Bitmap
                bitmapByView.remove(view);
            }
            views.clear(); //view被gc
            recycledSets.add(views);
            viewsByBitmap.remove(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private Set obtainSet() {
        Set viewList = recycledSets.poll();
        if (viewList == null) {
            return new HashSet<CachedImageView>(1);
        }
        return viewList;
    }

    public void trimIfLowMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemInBytes = runtime.totalMemory();
        long maxHeapSizeInBytes = runtime.maxMemory();
        // Ratio of totalMemory to maxMemory; e.g. 200 MB of 256 MB gives about 0.78 and leaves the
        // cache alone, while 210 MB gives about 0.82 and triggers eviction.
        float usage = 1f * usedMemInBytes / maxHeapSizeInBytes;
        if (usage > 0.8) {
            BitmapCache.getInstance().evictUnused();
        }
    }
}
