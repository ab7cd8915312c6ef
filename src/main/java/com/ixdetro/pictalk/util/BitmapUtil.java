/*
 * Static helpers that decode images at a reduced sample size, scale or crop bitmaps into new ones,
 * lay one bitmap over another, and write JPEG files. Decoding runs in two passes. A bounds-only
 * pass fills outWidth and outHeight, calculateInSampleSize picks a power of two, and a second pass
 * decodes the pixels. getDefaultBitmapByImageFile chains these steps with the DisplayManager's
 * desired size, so its result is either near that size or, with crop, exactly that size.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.ixdetro.pictalk.cache.ImageCache;
import com.ixdetro.pictalk.manager.DisplayManager;
import com.ixdetro.pictalk.model.ImageFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片处理工具
 */
public class BitmapUtil {

    /**
     * Largest power of 2 that keeps both sides of the decoded image at least reqWidth x reqHeight.
     * A size of 0 or less means no sampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // For example, a 4000x3000 image requested at 1000x700 has halves of 2000x1500. At sample
        // 1 both halves fit, giving 2. At sample 2, 1000 and 750 still fit, giving 4. At sample 4,
        // 500 is below 1000, so 4 is returned and the decode is 1000x750.
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Testing against half the size stops the loop one doubling early, so neither side drops
        // below the request.
        final int halfWidth = options.outWidth / 2;
        final int halfHeight = options.outHeight / 2;
        while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the bytes sampled down to about reqWidth x reqHeight (never smaller). Null when the
     * bytes are not an image.
     *
     * @param cache not used for decoding; may be null
     */
    public static Bitmap decodeSampledBitmapFromByte(byte[] data, int reqWidth, int reqHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the header into outWidth and outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // inJustDecodeBounds must be cleared here, or the second decode would also return no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Same as decodeSampledBitmapFromByte, for a file. Null when the file is missing or not an
     * image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the source so it covers newWidth x newHeight and cuts off what sticks out on both
     * sides equally. For example 200x100 to 100x100 keeps the middle 100x100.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // The larger of the two ratios makes the scaled image cover the target on both axes. For
        // example, 100x400 to 200x200 gives max(2, 0.5) = 2, so the image is scaled to 200x800.
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Continuing that example, top is (200 - 800) / 2 = -300, so 300 rows fall off the canvas
        // above and below and the middle 200 remain.
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // getConfig can be null for some bitmaps; ARGB_8888 is used in that case.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, config);
        Canvas canvas = new Canvas(dest);
        // A null source rect draws the whole bitmap, stretched into targetRect.
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * Bytes held by the bitmap's pixels.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Row bytes include any per-row padding. For example, a 100x50 ARGB_8888 bitmap with
        // 400-byte rows gives 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to path. False on any failure.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // compress returns false when it could not encode, and that value is passed on. A
            // thrown exception becomes false after it is logged.
            boolean succ = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            return succ;
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            CommonUtil.closeSilently(os);
        }
        return false;
    }

    /**
     * Writes the bitmap as a JPEG 720 pixels wide (height scaled by the same factor) to path.
     */
    public static void saveBitmapToFileWhith720(Bitmap bitmap, int quality, String path) throws IOException {
        Bitmap saveBitmap = bitmap;
        if (bitmap.getWidth() != 720) {
            // For example, 1080x1920 gives round(1920 x 720 / 1080) = 1280, so the saved image is
            // 720x1280.
            int height = Math.round(bitmap.getHeight() * 720f / bitmap.getWidth());
            saveBitmap = Bitmap.createScaledBitmap(bitmap, 720, height, true);
        }
        OutputStream os = new FileOutputStream(path);
        try {
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
        } finally {
            os.close();
            // Only the scaled copy made here is recycled; the caller's bitmap is left for the
            // caller to release.
            if (saveBitmap != bitmap) {
                saveBitmap.recycle();
            }
        }
    }

    public static Bitmap getBitmapByResid(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Null when the file is missing or not an image.
     */
    public static Bitmap getBitmapByFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap zoom(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // The x and y factors are independent, so the aspect ratio changes when the target does
        // not match it. For example, 200x100 to 100x100 halves only the width.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws cover over the top left of base, in a new bitmap of base's size. Null when either is
     * null.
     */
    public static Bitmap combineBitmap(Bitmap base, Bitmap cover) {
        if (base == null || cover == null) {
            return null;
        }
        // The result is always ARGB_8888, and the second draw blends cover over base. Any part of
        // cover beyond base's size is cut off.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(cover, 0, 0, null);
        return result;
    }

    /**
     * True when width x height is a real size (above 0) and exactly the desired wallpaper size.
     */
    public static boolean MarchWH(Context context, int width, int height) {
        DisplayManager displayManager = DisplayManager.getInstance();
        // Sizes of 0 or less never match, so an unknown desired size of -1 is never reported as a
        // match.
        return width > 0 && height > 0
                && width == displayManager.getDesiredWidth(context) && height == displayManager.getDesiredHeight(context);
    }

    /**
     * Decodes the image file for the desired wallpaper size; with crop it is center-cropped to
     * exactly that size. Unknown desired sizes (-1) give the file at full size. Null when the file
     * cannot be decoded.
     */
    public static Bitmap getDefaultBitmapByImageFile(Context context, ImageFile imageFile, boolean crop) {
        DisplayManager displayManager = DisplayManager.getInstance();
        int width = displayManager.getDesiredWidth(context);
        int height = displayManager.getDesiredHeight(context);
        Bitmap bitmap = decodeSampledBitmapFromFile(imageFile.getPath(), width, height);
        // Cropping needs a real target size, so it is skipped when the sizes are unknown or the
        // decode returned null.
        if (crop && bitmap != null && width > 0 && height > 0) {
            Bitmap cropped = scaleCenterCrop(bitmap, width, height);
            // The sampled bitmap is recycled once the cropped copy exists, so only one of the two
            // keeps holding pixel memory.
            bitmap.recycle();
            bitmap = cropped;
        }
        return bitmap;
    }
}
