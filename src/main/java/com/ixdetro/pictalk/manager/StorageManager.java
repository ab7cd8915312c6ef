/*
 * Sets up and hands out the app's folders and files on external storage, each built by appending a
 * C.DIR or C.FILE suffix to the root from getSdRoot. The single instance is created lazily, and
 * its constructor creates the folders and files once, logging and stopping at the first exception.
 * Most getters then recreate their folder if it is missing and return null when no storage is
 * mounted or their checks fail. It also clears cache files behind a marker file, deletes files and
 * folders, and reports free space per partition through StatFs.
 */
package com.ixdetro.pictalk.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManager {
    private static StorageManager instance = null;

    /**
     * The first check skips the lock once the instance exists; the second, under the class lock,
     * keeps two threads that both saw null from each building one.
     */
    public static StorageManager getInstance() {
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when getSdRoot returns null; any exception, such as createNewFile failing, is
     * logged and ends the remaining steps.
     */
    private StorageManager() {
        try {
            List<String> dirs = new ArrayList<String>();
            //先检查一下目录
            String sdRoot = getSdRoot();
            if (sdRoot != null) {
                dirs.add(sdRoot + C.DIR.ROOT);
                dirs.add(sdRoot + C.DIR.PICTALK);
                dirs.add(sdRoot + C.DIR.SPLASH);
                dirs.add(sdRoot + C.DIR.TEMP);
                dirs.add(sdRoot + C.DIR.CROP);
                dirs.add(sdRoot + C.DIR.CACHE);
                dirs.add(sdRoot + C.DIR.TYPEFACE);
                // mkdirs also creates missing parents, so the order of the list does not matter.
                for (String dir : dirs) {
                    File tmp = new File(dir);
                    if (!tmp.exists()) {
                        tmp.mkdirs();
                    }
                }
                //创建文件
                List<String> paths = new ArrayList<String>();
                paths.add(sdRoot + C.FILE.LOG);
                for (String path : paths) {
                    File file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                }
                // NOMEDIAL_DATA is created as an empty file, not a folder, and only if nothing
                // exists at that path yet.
                File file = new File(sdRoot + C.DIR.NOMEDIAL_DATA);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Clears the cache folder at most once per marker: when updatecache_v1 is absent from the
     * PicTalk folder, plain files in the cache folder are removed and the marker is created, so
     * later calls skip the clearing.
     */
    public void updateCache() {
        File fileCache = getCacheDir();
        if (fileCache != null) {
            try {
                File file = new File(getPicTalkDir() + File.separator + "updatecache_v1");
                if (file == null || !file.exists()) {
                    deleteDirChild(null, fileCache);
                    file.createNewFile();
                }
            } catch (Exception e) {
                LOG.e(e);
            }
            //然后删除自己
            fileCache.delete();
        }
    }

    /**
     * 删除文件图片
     */
    public void deleteFile(Context context, File fobj) {
        // Null or missing files are ignored, and the outcome of delete is not returned.
        if (fobj != null && fobj.exists()) {
            fobj.delete();
        }
    }

    /**
     * 删除文件夹及文件
     */
    public void deleteDir(Context context, File fobj) {
        // Children are cleared first because File.delete removes a directory only when it is
        // empty; deleteDirChild leaves subfolders, so a folder holding any stays.
        deleteDirChild(context, fobj);
        fobj.delete();
    }

    /**
     * 删除文件夹里面的文件
     */
    public void deleteDirChild(Context context, File fobj) {
        // 如果是目录 , 遍历下面的所有文件
        // 如果是普通文件 , 删除它
        if (fobj.exists() && fobj.isDirectory()) {
            // Only direct entries that are plain files are deleted; subdirectories and their
            // contents are left untouched, and a null or empty listing does nothing.
            File files[] = fobj.listFiles();

            if (files != null && files.length >= 1) {
                for (File f : files) {
                    if (f != null && f.isFile()) {
                        deleteFile(context, f);
                    }
                }
            }
        }
    }

    /**
     * True only in the MEDIA_MOUNTED state, so read-only mounts or a removed card count as no
     * storage.
     */
    public boolean hasSD() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public long getInternalAvailableStore() {
        return getAvailableStore(Environment.getDataDirectory().getAbsolutePath());
    }

    /**
     * Returns -1 when storage is not mounted or its root is not writable, which callers can tell
     * apart from a real zero.
     */
    public long getSDAvailableStore() {
        String sa = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sa)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir.canWrite()) {
                return getAvailableStore(Environment.getExternalStorageDirectory().getPath());
            }
        }
        return -1L;
    }

    /**
     * Free space is available blocks times block size; for example, 1000 blocks of 4096 bytes
     * gives 4,096,000 bytes, computed in long.
     */
    public long getAvailableStore(String filePath) {
        // 取得文件路径所在分区的信息
        StatFs statFs = new StatFs(filePath);
        // 获取block的SIZE
        long blocSize = statFs.getBlockSize();
        // 可使用的Block的数量
        long availaBlock = statFs.getAvailableBlocks();
        // 可以使用的存储空间
        long availableSpare = availaBlock * blocSize;
        return availableSpare;
    }

    /**
     * SD卡根目录，没有SD卡时返回null
     */
    public String getSdRoot() {
        // getExternalStorageDirectory is read only when hasSD is true.
        return hasSD() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    /**
     * Reports full when fewer than 32768 bytes (32 KiB) are free; with no storage it returns false
     * rather than full.
     */
    public boolean SDIsFull() {
        if (!hasSD()) {
            return false;
        }
        long l = getAvailableStore(getSdRoot());
        return l < 32768L;
    }

    /**
     * 取得sd根目录
     */
    public File getRootDir() {
        // Unlike the other folder getters, this one never creates the folder and returns null if
        // it is missing.
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.ROOT);
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            }
        }
        return null;
    }

    /**
     * app目录
     */
    public File getPicTalkDir() {
        // Recreates the folder if it has vanished since the constructor ran, then returns it only
        // if it now exists as a directory.
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.PICTALK);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            }
        }
        return null;
    }

    public File getTypeFaceDir() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.TYPEFACE);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 暂存图片地址
     */
    public File getTempDir() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.TEMP);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The temp and crop folders also require read and write access, so a folder that
            // exists but is locked yields null.
            if (file != null && file.exists() && file.isDirectory() && file.canWrite() && file.canRead()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 裁剪图片地址
     */
    public File getCropDir() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.CROP);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file != null && file.exists() && file.isDirectory() && file.canWrite() && file.canRead()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 闪图目录
     */
    public File getSplashDir() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.SPLASH);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 缓存目录
     */
    public File getCacheDir() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.CACHE);
            if (file != null && !file.exists()) {
                try {
                    // When mkdirs succeeds, the new folder is returned at once, without the
                    // writable check applied to an existing folder.
                    if (file.mkdirs())
                        return file;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file != null && file.exists() && file.isDirectory() && file.canWrite()) {
                return file;
            }
        }
        return null;
    }

    /**
     * LOG文件
     */
    public File getLogFile() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.FILE.LOG);
            // Needs the log file to already exist as a readable, writable file; it is never
            // created here.
            if (file != null && file.exists() && file.isFile() && file.canRead() && file.canWrite()) {
                return file;
            }
        }
        return null;
    }

    /**
     * LOGERR文件
     */
    public File getLogErrFile() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            // Returns a File for the path without checking or creating it, unlike getLogFile.
            return new File(sdRoot + C.FILE.LOG_ERR);
        }
        return null;
    }

    /**
     * SHARE文件
     */
    public File getShareFile() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            return new File(sdRoot + C.FILE.SHARE);
        }
        return null;
    }


    /**
     * 通过路径返回文件
     */
    public File getFileByPath(String path) {
        // A null path makes the File constructor throw, which is caught, so null comes back.
        File file = null;
        try {
            file = new File(path);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * http 缓存
     */
    public File getHttpCache() {
        String sdRoot = getSdRoot();
        if (sdRoot != null) {
            File file = new File(sdRoot + C.DIR.HTTPCACHE);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same create-then-verify pattern as getCacheDir, except a newly created folder must
            // also pass the writable check.
            if (file != null && file.exists() && file.isDirectory() && file.canWrite()) {
                return file;
            }
        }
        return null;
    }
}
