/*
 * Keeps decoded bitmaps in two tiers for one worker: an LruCache bounded by the summed sizeOf
 * values, whose evicted entries fall into a soft-reference map, and a directory of compressed
 * files. getBitmapFromMemCache checks the LRU and then the soft map, moving a bitmap that is still
 * alive back into the LRU. Disk reads and writes get their File from getDiskCacheFile, which
 * blocks on mDiskCacheLock until initDiskCache or close has run. One of those two must therefore
 * be called, or disk callers wait until they are interrupted.
 */
package com.ixdetro.pictalk.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory and disk cache of bitmaps. Memory: an LRU cache sized in kilobytes, plus soft references
 * to the bitmaps it evicted. Disk: one image file per name in StorageManager's cache directory.
 * Every ImagesWorker gets its own instance, so closing one worker's cache leaves the others alone.
 */
public class ImageCache {
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Quality on the 0 to 100 scale of Bitmap.compress; lossless PNG ignores it.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    /**
     * Bounded in the units sizeOf returns; only assigned in the constructor.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Guarded by locking the map itself, since entryRemoved runs on whichever thread calls put or
     * evictAll. An entry is removed when it is looked up, whether or not its bitmap is still
     * alive.
     */
    private final Map<String, SoftReference<Bitmap>> mSoftBitmaps = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * null before initDiskCache, after close, or when StorageManager gives no cache directory;
     * getDiskCacheFile then returns null.
     */
    private File mDiskCacheDir;
    // Disk reads wait until initDiskCache (or close) has run.
    private boolean mDiskCacheStarting = true;
    private final Object mDiskCacheLock = new Object();

    /**
     * Creates a new cache for one worker; no state is shared between instances except the files
     * in the cache directory.
     */
    public static ImageCache getInstance(ImageCacheParams cacheParams) {
        return new ImageCache(cacheParams);
    }

    private ImageCache(ImageCacheParams cacheParams) {
        // LruCache rejects a maximum of 0 or less, so a memCacheSize of 0 (e.g. from
        // setMemCacheSizePercent(0)) is raised to 1.
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, cacheParams.memCacheSize)) {

            /**
             * Evicted bitmaps stay reachable through a soft reference until memory runs low.
             */
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // evicted is true only when the entry was dropped to make room or by evictAll. An
                // entry replaced by put under the same key, or removed, is not kept.
                if (evicted) {
                    synchronized (mSoftBitmaps) {
                        mSoftBitmaps.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }
            }

            /**
             * Size in kilobytes, at least 1.
             */
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A getBitmapSize of 1,920,000 counts as 1875. A value under 1024 would give 0,
                // and each entry must count at least 1, so the default 5120 still holds at most
                // 5120 entries.
                int size = BitmapUtil.getBitmapSize(value) / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    /**
     * Opens the disk cache: StorageManager's cache directory, or none without an SD card. Run off
     * the main thread.
     */
    public void initDiskCache() {
        // Both fields are set and waiters notified under the lock, so a woken getDiskCacheFile
        // sees the directory together with the cleared flag.
        synchronized (mDiskCacheLock) {
            mDiskCacheDir = StorageManager.getInstance().getCacheDir();
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        // Nulls are dropped here because LruCache.put rejects a null key or value.
        if (key == null || bitmap == null) {
            return;
        }
        // Putting can evict older entries, which entryRemoved sends to mSoftBitmaps.
        mMemoryCache.put(key, bitmap);
    }

    /**
     * Looks in the LRU cache, then among the evicted bitmaps still alive; null when neither has
     * it.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null) {
            synchronized (mSoftBitmaps) {
                // remove, not get: a cleared reference is discarded here, and a live bitmap is
                // about to move back into the LRU.
                SoftReference<Bitmap> reference = mSoftBitmaps.remove(key);
                if (reference != null) {
                    bitmap = reference.get();
                }
            }
            if (bitmap != null) {
                // Re-adding may evict other entries into the soft map; it runs outside the
                // mSoftBitmaps lock.
                mMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as the file name in the disk cache, in format (JPEG when null). Run off the
     * main thread.
     */
    public void addBitmapToDiskCache(String name, Bitmap bitmap, Bitmap.CompressFormat format) {
        // null while the disk cache is absent or closed, or when the waiting thread was
        // interrupted; nothing is written then.
        File file = getDiskCacheFile(name);
        if (file == null) {
            return;
        }
        OutputStream os = null;
        try {
            // An existing file with the same name is overwritten.
            os = new FileOutputStream(file);
            bitmap.compress(format == null ? DEFAULT_COMPRESS_FORMAT : format, DEFAULT_COMPRESS_QUALITY, os);
            os.flush();
        } catch (Exception e) {
            // Failures, including a null bitmap, are only logged; the caller is not told.
            LOG.e(e);
        } finally {
            CommonUtil.closeSilently(os);
        }
    }

    /**
     * Decodes the file name from the disk cache sampled to about reqWidth x reqHeight; null when it
     * is not there. Run off the main thread.
     */
    public Bitmap getBitmapFromDiskCache(String name, int reqWidth, int reqHeight) {
        File file = getDiskCacheFile(name);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapUtil.decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, reqHeight);
    }

    /**
     * Waits for initDiskCache; null when there is no disk cache (no SD card, or closed).
     */
    private File getDiskCacheFile(String name) {
        synchronized (mDiskCacheLock) {
            // The loop guards against spurious wakeups; only initDiskCache and close clear the
            // flag.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    // A cancelled load is interrupted: it then goes on without the disk cache.
                    return null;
                }
            }
            // name is used as given as a child of the directory; no file is created here.
            return mDiskCacheDir == null ? null : new File(mDiskCacheDir, name);
        }
    }

    /**
     * Clears memory and disk.
     */
    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    /**
     * Deletes every file in the cache directory.
     */
    public void clearDiskCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskCacheDir != null) {
                // The lock is held for the whole deletion, so concurrent getDiskCacheFile callers
                // wait until deleteDirChild returns.
                StorageManager.getInstance().deleteDirChild(null, mDiskCacheDir);
                LOG.d(this, "clearDiskCache", "disk cache cleared");
            }
        }
    }

    /**
     * Empties the LRU cache; its bitmaps move to the soft references.
     */
    public void clearMemoryCache() {
        mMemoryCache.evictAll();
        LOG.d(this, "clearMemoryCache", "memory cache cleared");
    }

    /**
     * Drops the soft references to evicted bitmaps.
     */
    public void clearSoftBitmap() {
        synchronized (mSoftBitmaps) {
            mSoftBitmaps.clear();
        }
    }

    /**
     * Every file is written and closed by addBitmapToDiskCache, so nothing is left to flush.
     */
    public void flush() {
    }

    /**
     * Closes the disk cache: later disk reads and writes of this instance do nothing.
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            // Clearing the flag as well wakes any waiting getDiskCacheFile with a null directory.
            // A later initDiskCache would open the directory again.
            mDiskCacheDir = null;
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }
}
