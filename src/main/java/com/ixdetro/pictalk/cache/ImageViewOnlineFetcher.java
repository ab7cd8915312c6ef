/*
 * Binds each ImageView to at most one loading task through an AsyncDrawable placeholder that
 * refers to the task weakly. loadImage serves memory hits at once. Otherwise BitmapWorkerTask
 * waits while work is paused, tries the disk cache, then downloads and decodes, and stores the
 * result in both caches. Before each step and before displaying, the task checks that the view's
 * drawable still points to it, so a view reused for another image is never overwritten by a stale
 * load.
 */
package com.ixdetro.pictalk.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.task.AsyncTaskNew;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.ImageDownUtil;

import java.lang.ref.WeakReference;

/**
 * Loads online images into ImageViews: from the memory cache at once, otherwise on a background
 * task from the disk cache or the network (ImageFile.getDownUrl()), decoded to the ImageFile's
 * width x height.
 */
public class ImageViewOnlineFetcher extends ImagesWorker {

    private Context mContext;

    // Used when an ImageFile has no size set.
    private int mImageWidth;
    private int mImageHeight;

    public ImageViewOnlineFetcher(Context context, int imageWidth, int imageHeight) {
        super(context);
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    /**
     * Shows the image in imageView. A memory cache hit is set at once; otherwise the loading image
     * is shown and a background task loads it. A newer request for the same view cancels the older
     * one.
     */
    public void loadImage(ImageFile imageFile, ImageView imageView) {
        Bitmap bitmap = null;
        ImageCache imageCache = getImageCache();
        if (imageCache != null) {
            // Memory entries are keyed by getMemoryCacheName, disk files by getName.
            bitmap = imageCache.getBitmapFromMemCache(imageFile.getMemoryCacheName());
        }
        if (bitmap != null) {
            // A hit replaces any AsyncDrawable, which unbinds a pending task: its
            // getAttachedImageView then returns null, so it sets nothing.
            imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
        } else if (cancelPotentialWork(imageFile, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageFile, imageView);
            // The placeholder is set before execute, so the task already finds itself bound to the
            // view at its first check.
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.execute();
        }
    }

    /**
     * Cancels the view's running task unless it loads the same image.
     *
     * @return false when the same image is already being loaded for this view
     */
    private static boolean cancelPotentialWork(ImageFile imageFile, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        // A finished task (e.g. a failed download) no longer blocks a new load of the same image.
        if (task != null && !task.finished) {
            // The same image is still loading: nothing new starts, and the existing placeholder
            // stays.
            if (task.imageFile.getMemoryCacheName().equals(imageFile.getMemoryCacheName())) {
                return false;
            }
            // true interrupts the loading thread; the cancelled task then delivers onCancelled
            // instead of onPostExecute.
            task.cancel(true);
        }
        return true;
    }

    /**
     * The task bound to the view through its AsyncDrawable, or null.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Sets the bitmap on the view, fading it in over the loading image when mFadeInBitmap.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(mResources, bitmap);
        if (mFadeInBitmap) {
            // Fades from the loading image, or from transparent when there is none, to the result.
            Drawable start = mLoadingBitmap != null ? new BitmapDrawable(mResources, mLoadingBitmap)
                    : new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable td = new TransitionDrawable(new Drawable[] { start, drawable });
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Loads one image for one view.
     */
    private class BitmapWorkerTask extends AsyncTaskNew<Void, Void, Bitmap> {
        private final ImageFile imageFile;
        /**
         * Weak, so a running task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Written on the main thread by finish, and read by cancelPotentialWork.
         */
        private volatile boolean finished = false;

        public BitmapWorkerTask(ImageFile imageFile, ImageView imageView) {
            this.imageFile = imageFile;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A size of 0 or less in the ImageFile falls back to the fetcher's size. For example,
            // getImageW() 0 with mImageWidth 480 requests 480 as the width.
            int width = imageFile.getImageW() > 0 ? imageFile.getImageW() : mImageWidth;
            int height = imageFile.getImageH() > 0 ? imageFile.getImageH() : mImageHeight;
            Bitmap bitmap = null;

            // Wait here while work is paused
            synchronized (mPauseWorkLock) {
                // cancel(true) sets the cancelled flag before it interrupts, so after the
                // swallowed InterruptedException the re-check ends the loop.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            // The cache may be closed meanwhile; then the image is loaded without it.
            ImageCache imageCache = getImageCache();

            // 磁盘缓存
            if (imageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                // Each step re-checks cancellation, view binding and early exit, so an abandoned
                // load stops before costly disk or network work.
                bitmap = imageCache.getBitmapFromDiskCache(imageFile.getName(), width, height);
            }

            // 网络下载
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                // Runs only on a disk miss. A null result leaves the bitmap null, and nothing is
                // cached.
                byte[] data = ImageDownUtil.getBytesByUrl(mContext, imageFile.getDownUrl(), this);
                if (data != null) {
                    bitmap = BitmapUtil.decodeSampledBitmapFromByte(data, width, height, imageCache);
                    if (bitmap != null && imageCache != null) {
                        // The disk file holds the decoded bitmap re-compressed in the ImageFile's
                        // format, not the downloaded bytes; later disk reads decode this copy.
                        imageCache.addBitmapToDiskCache(imageFile.getName(), bitmap, imageFile.getCompressFormat());
                    }
                }
            }

            if (bitmap != null && imageCache != null) {
                // Results from both disk and network go to memory, even when the view was rebound
                // meanwhile.
                imageCache.addBitmapToMemCache(imageFile.getMemoryCacheName(), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs only for tasks that were not cancelled. The view check below
            // skips a view that is now bound to another task.
            if (mExitTasksEarly) {
                return;
            }
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                setImageBitmap(imageView, bitmap);
            }
        }

        @Override
        protected void finish(Bitmap bitmap) {
            // Set before super.finish, so the task counts as done for cancelPotentialWork, also
            // after a failed load that returned null.
            finished = true;
            super.finish(bitmap);
        }

        /**
         * The view, while this task is still the one bound to it; otherwise null.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            // A reused view whose drawable now points to another task gives null, and so does a
            // collected view.
            if (this == getBitmapWorkerTask(imageView)) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * Placeholder drawable that binds the loading task to its view.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            // Weak, so the placeholder does not keep a finished task alive; once the task is
            // collected, the view counts as having no task.
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
