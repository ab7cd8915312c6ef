package com.ixdetro.pictalk.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.pictalk.task.AsyncTaskNew;

/**
 * Holds the image cache and runs cache maintenance work on a background task.
 */
public class ImagesWorker {
    protected static final String TAG = "ImageWorker";
    protected static final int FADE_IN_TIME = 100;

    protected ImageCacheParams mImageCacheParams;
    protected boolean mFadeInBitmap = true;
    protected boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;
    protected final Object mPauseWorkLock = new Object();

    protected Resources mResources;

    protected ImageCache mImageCache;
    protected Bitmap mLoadingBitmap;

    protected enum MESSAGES {
        ClearAllCache, ClearMemoryCache, ClearDisCache, ClearSoftRefCache, FlushDisCache, CloseDisCache, InitDisCache
    }

    public ImagesWorker() {
    }

    protected ImagesWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Adds an ImageCache to this ImageWorker to handle disk and memory
     * bitmap hits caching for bitmaps from the memory and disk cache.
     * 
     * @param cacheParams
     *            The cache parameters to use for the image cache.
     */
    public void addImageCache(ImageCacheParams cacheParams) {
        mImageCacheParams = cacheParams;
        mImageCache = ImageCache.getInstance(mImageCacheParams);
        // Queued through executeSerial like every other message here, so the disk cache init is
        // requested before any later clear, flush or close from this worker.
        new CacheAsyncTask().executeSerial(MESSAGES.InitDisCache);
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Set the image that should be used for ImageView when a image processing is in progress.
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    /**
     * Set the image that should be used for ImageView when a image processing is in progress.
     */
    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * If set to true, the image will fade-in once it has been loaded by the background thread.
     */
    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Also releases any thread blocked on the pause lock so it can notice the exit flag
        // instead of staying parked.
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            // Waiters are woken only on unpause. Setting pause to true needs no signal, because
            // waiters re-check mPauseWork.
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Initializes the disk cache; run from a background task so that disk
     * access stays off the main thread.
     */
    private void initDiskCacheInternal() {
        // Each message may run before addImageCache or after CloseDisCache, so every handler
        // ignores a null cache.
        if (mImageCache != null) {
            mImageCache.initDiskCache();
        }
    }

    private void clearAllCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    private void clearDisCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearDiskCache();
        }
    }

    private void clearMemoryCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearMemoryCache();
        }
    }

    private void clearSoftMemoryInternal() {
        if (mImageCache != null) {
            mImageCache.clearSoftBitmap();
        }
    }

    private void flushDisCacheInternal() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    private void closeDisCacheInternal() {
        if (mImageCache != null) {
            mImageCache.close();
            // After a close, every later message does nothing until addImageCache installs a cache
            // again.
            mImageCache = null;
        }
    }

    /**
     * clear all cache
     */
    public void clearCache() {
        new CacheAsyncTask().executeSerial(MESSAGES.ClearAllCache);
    }

    public void clearMemoryCache() {
        new CacheAsyncTask().executeSerial(MESSAGES.ClearMemoryCache);
    }

    public void flushCache() {
        new CacheAsyncTask().executeSerial(MESSAGES.FlushDisCache);
    }

    public void closeCache() {
        new CacheAsyncTask().executeSerial(MESSAGES.CloseDisCache);
    }

    public void clearSoftBitmapCache() {
        new CacheAsyncTask().executeSerial(MESSAGES.ClearSoftRefCache);
    }

    public void clearDisCache() {
        new CacheAsyncTask().executeSerial(MESSAGES.ClearDisCache);
    }

    /**
     * Runs one maintenance message against the enclosing worker's mImageCache, off the main
     * thread.
     */
    protected class CacheAsyncTask extends AsyncTaskNew<MESSAGES, Void, Void> {

        @Override
        protected Void doInBackground(MESSAGES... params) {
            // Only the first argument is read; any extra messages passed in are ignored.
            switch (params[0]) {
                case ClearAllCache:
                    clearAllCacheInternal();
                    break;
                case ClearDisCache:
                    clearDisCacheInternal();
                    break;
                case ClearMemoryCache:
                    clearMemoryCacheInternal();
                    break;
                case ClearSoftRefCache:
                    clearSoftMemoryInternal();
                    break;
                case FlushDisCache:
                    flushDisCacheInternal();
                    break;
                case CloseDisCache:
                    closeDisCacheInternal();
                    break;
                case InitDisCache:
                    initDiskCacheInternal();
                    break;
                default:
                    break;
            }
            return null;
        }

    }

}
