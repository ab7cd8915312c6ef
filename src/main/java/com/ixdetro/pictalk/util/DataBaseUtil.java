/*
 * MediaStore helpers. One adds a saved image through ImageFile, one looks up a file's row by its
 * absolute path, and one closes a cursor that may be null.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixdetro.pictalk.model.ImageFile;

import java.io.File;

/**
 * 图库(MediaStore)相关操作
 */
public class DataBaseUtil {

    /**
     * 把保存好的jpg加入图库. Returns the new row id, 0 on failure.
     */
    public static long createContent(Context context, File file) {
        return new ImageFile(file).insertInDb(context);
    }

    /**
     * 查询图库中该文件的记录
     */
    public static Cursor getCursorByAlbumFile(Context context, File file) {
        // Only the _ID column is returned, for rows whose DATA equals the exact absolute path. The
        // caller owns the cursor and closes it, for example with closeCursor.
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
