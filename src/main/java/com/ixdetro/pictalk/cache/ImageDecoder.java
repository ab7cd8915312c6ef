/*
 * Decodes an image in two passes over fresh streams. The first pass reads only the dimensions into
 * the options. The second decodes pixels at a sample size computed from them, and EXACTLY then
 * stretches the result to the target size.
 */
package com.ixdetro.pictalk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.pictalk.model.ImageSize;
import com.ixdetro.pictalk.util.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image from the streams getStream gives, sampled down to a target size. getStream is
 * called twice per decode (bounds, then pixels), so each call must open a new stream.
 */
public abstract class ImageDecoder {

    public enum ImageScaleType {
        /** the result has exactly the target width and height */
        EXACTLY
    }

    /**
     * Opens a new stream of the image; decode closes it.
     */
    public abstract InputStream getStream() throws IOException;

    /**
     * @throws IOException when the stream cannot be opened or read, or holds no image
     */
    public Bitmap decode(ImageSize targetSize, ImageScaleType scaleType) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: decodeStream fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        InputStream is = getStream();
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }

        // The same options object carries the bounds into calculateInSampleSize and the sample
        // size into the second pass.
        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, targetSize.getWidth(), targetSize.getHeight());
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        is = getStream();
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
        if (bitmap == null) {
            throw new IOException("Image can't be decoded");
        }

        // Stretching ignores the aspect ratio: a decoded 250x125 bitmap with a 200x200 target
        // becomes 200x200. A null scaleType keeps the sampled size.
        if (scaleType == ImageScaleType.EXACTLY
                && (bitmap.getWidth() != targetSize.getWidth() || bitmap.getHeight() != targetSize.getHeight())) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetSize.getWidth(), targetSize.getHeight(), true);
            // createScaledBitmap may return the source itself, and recycling it then would ruin
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}
