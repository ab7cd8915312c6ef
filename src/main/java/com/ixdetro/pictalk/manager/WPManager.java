/*
 * Checks whether an album has images, finds the default home app, and applies wallpapers through
 * the platform WallpaperManager from an ImageFile, raw bytes or a Bitmap. Each setter logs the id
 * and path and returns true only when the wallpaper call completes. Exceptions and
 * OutOfMemoryError are logged and turned into false, and any stream a setter opened is closed. The
 * single instance holds no state.
 */
package com.ixdetro.pictalk.manager;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.DataBaseUtil;
import com.ixdetro.pictalk.util.LOG;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WPManager {
    private static WPManager instance = null;

    /**
     * Lazily created, with a double check under the class lock.
     */
    public static WPManager getInstance() {
        if (instance == null) {
            synchronized (WPManager.class) {
                if (instance == null) {
                    instance = new WPManager();
                }
            }
        }
        return instance;
    }

    private WPManager() {
    }

    /**
     * True only when the cursor from getCursorByAlbumFile has at least one row; a null file, a
     * null cursor or any exception gives false, and the finally block closes the cursor on every
     * path.
     */
    public boolean hasWallpapers(Context context, File file) {
        if (file != null) {
            Cursor cursor = null;
            try {
                cursor = DataBaseUtil.getCursorByAlbumFile(context, file);
                if (cursor == null) return false;
                if (cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                LOG.e(e);
                return false;
            } finally {
                DataBaseUtil.closeCursor(cursor);
            }

        } else {
            return false;
        }
    }

    /**
     * Resolves which activity would handle the HOME intent and returns its package; if resolving
     * yields null, the resulting exception is caught and "unknown" is returned.
     */
    public String getCurrentLauncher(Context context) {
        //默认
        String currentHomePackage = "unknown";
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            currentHomePackage = res.activityInfo.packageName;
        } catch (Exception e) {
            LOG.e(e);
        }
        return currentHomePackage;
    }

    /**
     * 设置壁纸后回收图片
     */
    private boolean setWpRecycle(WallpaperManager wm, Bitmap croppedImage) throws IOException {
        // The bitmap is recycled right after setBitmap, so callers must not draw it again; a null
        // or already recycled bitmap gives false without touching the wallpaper.
        boolean res = false;
        if (croppedImage != null && !croppedImage.isRecycled()) {
            wm.setBitmap(croppedImage);
            croppedImage.recycle();
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 设置壁纸
     */
    public boolean setWallpaper(Context context, ImageFile imgfile) {
        boolean bool = false;
        if (imgfile != null) {
            LOG.i(this, "setWallpaper", "setting : " + imgfile.get_id() + " -> " + imgfile.getPath());
            InputStream wallpaperStream = null;
            try {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                if (wm == null) return bool;
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Only the dimensions are decoded, without allocating pixels, so the size check
                // stays cheap even for large images.
                op.inJustDecodeBounds = true;
                if (imgfile.isExist()) {
                    BitmapFactory.decodeFile(imgfile.getPath(), op);
                    // When BitmapUtil.MarchWH accepts the width and height, the file is streamed
                    // as is; otherwise a bitmap from BitmapUtil.getDefaultBitmapByImageFile is set
                    // and then recycled.
                    boolean march = BitmapUtil.MarchWH(context, op.outWidth, op.outHeight);
                    if (march) {
                        wallpaperStream = new FileInputStream(imgfile.getPath());
                        wm.setStream(wallpaperStream);
                        bool = true;
                    } else {
                        Bitmap croppedImage = BitmapUtil.getDefaultBitmapByImageFile(context, imgfile, true);
                        bool = setWpRecycle(wm, croppedImage);
                    }
                } else {
                    // When the image is not on disk, the in-memory bytes from getByte are used
                    // instead.
                    wallpaperStream = new ByteArrayInputStream(imgfile.getByte());
                    wm.setStream(wallpaperStream);
                    bool = true;
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding or setting requests a collection and
                // returns false rather than crashing.
                System.gc();
                LOG.e(e);
            } catch (Exception e) {
                LOG.e(e);
            } finally {
                // Closing here covers both the file stream and the byte stream, whatever branch
                // ran or error occurred.
                if (wallpaperStream != null) {
                    try {
                        wallpaperStream.close();
                    } catch (IOException e) {
                        LOG.e(e);
                    }
                }
            }
        }
        return bool;
    }

    /**
     * 设置壁纸
     */
    public boolean setWallpaper(Context context, byte bytes[], long imgId, String imgPath) {
        boolean bool = false;
        // Logged before the null check, so a call with null bytes is still logged and returns
        // false.
        LOG.i(this, "setWallpaper", "setting : " + imgId + " -> " + imgPath);
        if (bytes != null) {
            InputStream wallpaperStream = null;
            try {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                if (wm == null) return bool;
                wallpaperStream = new ByteArrayInputStream(bytes);
                wm.setStream(wallpaperStream);
                bool = true;
            } catch (OutOfMemoryError e) {
                System.gc();
                LOG.e(e);
            } catch (Exception e) {
                LOG.e(e);
            } finally {
                if (wallpaperStream != null) {
                    try {
                        wallpaperStream.close();
                    } catch (IOException e) {
                        LOG.e(e);
                    }
                }
            }
        }
        return bool;
    }

    /**
     * 直接设置图片
     */
    public boolean setWallpaper(Context context, Bitmap croppedImage, long imgId, String imgPath) {
        LOG.i(this, "setWallpaper", "setting : " + imgId + " -> " + imgPath);
        boolean res = false;
        // Unlike setWpRecycle, this does not recycle the bitmap, so the caller keeps ownership of
        // it.
        if (croppedImage != null && !croppedImage.isRecycled()) {
            try {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                if (wm == null) return res;
                wm.setBitmap(croppedImage);
                res = true;
            } catch (OutOfMemoryError e) {
                System.gc();
                LOG.e(e);
            } catch (Exception e) {
                LOG.e(e);
            }
        } else {
            res = false;
        }
        return res;
    }
}
