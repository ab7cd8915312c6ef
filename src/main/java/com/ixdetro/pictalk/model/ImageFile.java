/*
 * Represents one image on disk as a directory plus a file name, and carries its bytes,
 * orientation, display size and database id so it can be written out and registered with Android's
 * MediaStore. getPath joins the directory and name, and the file operations getFile, checkFile,
 * saveDest, saveTmpToDest and deleteInSdCard all go through that path. saveDest writes the bytes
 * given to setByte, either directly or on a new thread through saveDestAsync. Both saveDest and
 * saveTmpToDest call insertInDb once the file is in place, so the gallery sees it. insertInDb
 * returns the new id without storing it, so deleteInDb relies on the caller having set _id.
 */
package com.ixdetro.pictalk.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class ImageFile implements IImageFileBO, IImageFileBehavior,
		Serializable {

	private static final long serialVersionUID = 1L;
	private int orientation = 0;
	private int date_modified = 0;
	private long _id = 0;
	private String dirPath;
	private String name;
	private String downUrl;
	
	/**
	 * Raw image data that saveDest writes out; destory sets it back to null to release the memory.
	 */
	private byte[] _byte = null;
	private boolean exist = false;
	private String cacheName = null;
	private int imageW = 0;
	private int imageH =0;
	private Bitmap.CompressFormat  compressFormat = null;
	/**
	 * For a file not yet on disk, so exist starts as false.
	 */
	public ImageFile(String path,String name) {
		this(path,name,false);
	}


	private ImageFile(String path,String name,boolean exist) {
		this.dirPath = path;
		this.name = name;
		this.exist = exist;
	}

	/**
	 * Built from an existing File, so exist starts as true; a File with no parent gives a null
	 * dirPath.
	 */
	public ImageFile(File f) {
		this(f.getParent(), f.getName(),true);
	}
///////////////////////////////////////////////////
	@Override
	public Long get_id() {
		return _id;
	}

	@Override
	public void set_id(Long _id) {
		this._id = _id;
	}

	@Override
	public int getDate_modified() {
		return date_modified;
	}

	@Override
	public void setDate_modified(int date) {
		this.date_modified = date;

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isExist() {
		return exist;
	}

	@Override
	public void setExist(boolean exist) {
		this.exist = exist;
	}

	@Override
	public byte[] getByte() {
		return _byte;
	}

	@Override
	public void setByte(byte[] _byte) {
		this._byte = _byte;
	}
	@Override
	public String getTmpPath(){
		// Returns null when the storage manager has no temp directory. For example, temp dir "/t"
		// and name "a.jpg" give "/t/a.jpg".
		File tmp = StorageManager.getInstance().getTempDir();
		if (tmp!=null) {
			return addString(tmp.getAbsolutePath(),File.separator,getName());
		}
		return null;
	}
	public  String getPath(){
		// addString appends a null dirPath as the text "null", which makes the path "null/<name>".
		return addString(dirPath,File.separator,name);
	}
	
	public File getFile() {
		return new File(getPath());
	}

	public String getDirPath() {
		return dirPath;
	}
	@Override
	public String getDirName() {
		// For example, "/sdcard/pics" gives "pics", "pics" with no slash gives "pics", and null
		// gives an empty string.
		if (dirPath == null) return "";
		int open = dirPath.lastIndexOf("/");
		return ((open == -1) ? dirPath : dirPath.substring(open + 1));
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	public Bitmap getOriginalBitmap(Context c) {
		return null;
	}

	@Override
	public void setCategory(String category) {
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public String getImageId() {
		// Removes every ".jpg" in the name, not only a trailing one, and keeps other extensions:
		// "a.jpg" gives "a", while "a.png" stays "a.png".
		return this.name.replace(".jpg", "");
	}

	@Override
	public boolean checkFile() {
		File file = getFile();
		return file!=null && file.exists();
	}
	
	
	
	
	@Override
	public void setPath(String path) {
		// Not supported
	}


	@Override
	public boolean saveTmpToDest(Context c) {
	
		// An existing file at the destination is removed first, because File.renameTo can fail
		// when the target exists. The temp file is then moved in and registered in MediaStore.
		// Returns false when there is no temp dir, no temp file, or the rename fails.
		File dest = new File(getPath());
	
		if (dest.isFile() && dest.exists()) {
			dest.delete();
		}
		File tmp = getTmpPath()==null ? null : new File(getTmpPath());
		if (tmp!=null && tmp.exists()) {
			if (tmp.renameTo(dest)) {
				insertInDb(c);
			    return true;
			}
		}
		return false;
	}


	@Override
	public int saveDestAsync(final Context c) {
		// The thread discards the result of saveDest, including failure codes, so callers always
		// get C.OP.SUCC.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				saveDest(c);
			}
		});
		thread.start();
		// 后台保存，立即返回保存成功码
		return C.OP.SUCC;
	}
	
	
	@Override
	public int saveDest(Context c) {
		FileOutputStream dataOutput = null;
		try {
			StorageManager manager = StorageManager.getInstance();
			// Refuses the write unless free space is larger than the byte count. A null _byte
			// throws here, and the catch below turns that into C.OP.FAIL.
			if (manager.getSDAvailableStore()<=_byte.length) {
				// 空间不足
				return C.OP.OUTOF_SD_STORE;
				
			}
			File f = getFile();
			if (f==null) {
				// 无文件
				return 257;
			}
			
			if (!f.exists()) {
				f.createNewFile();
			}
			// FileOutputStream truncates an existing file, so the new bytes fully replace its old
			// content.
			dataOutput = new FileOutputStream(f);
			dataOutput.write(_byte);
			dataOutput.flush();
            // The file is registered only after the bytes are flushed, so the size insertInDb
            // reads from disk is the final one.
            insertInDb(c);
			// 保存成功
			return C.OP.SUCC;
			
		}catch (Exception e){
			LOG.e(e);
		} finally {
			try {
				if (null != dataOutput) {
					dataOutput.close();
				}
			} catch (IOException e) {
				LOG.e(e);
			}
		}
		// 保存失败
		return C.OP.FAIL;
	}
	@Override
	public String getWallpaperUrl(String url,int width,int heigth) {
		// Uses C.URL.WALLPAPER() when url is null, and returns the bare url when either size is 0.
		// For example, url "u", 480x800 and name "x.jpg" give "u?reso=480x800&imgid=x".
		if (url==null) url=C.URL.WALLPAPER();
		if (width==0 || heigth==0) return url;
		return addString(url, "?reso=",width+"","x",heigth+"","&imgid=", getImageId());
	}
	@Override
	public void setDownUrl(String url) {
		downUrl = url;
	}
	@Override
	public String getDownUrl() {
		return this.downUrl;
	}
	////////////////////////////////////////////////
	


	@Override
	public void destory() {
		_byte = null;
	}

	@Override
	public String addString(String... strs) {
		// A null array returns null, while StringBuffer appends null elements as the text "null".
		if (strs == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
		}
		return sb.toString();
	}

	@Override
	public boolean deleteInDb(Context c) {
		try {
			// Deletes the MediaStore row whose id is _id. It returns true whenever no exception
			// occurs, even if no row matched, as when _id is still 0.
			c.getContentResolver().delete(
					ContentUris.withAppendedId(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id),
					null, null);
			return true;
		} catch (Exception e) {
			LOG.e(e);
		}
		return false;
	}

	@Override
	public long insertInDb(Context c) {
		long id = 0;
		try {
			
			// DATE_ADDED is in seconds but DATE_TAKEN is in milliseconds. SIZE is read from the
			// file on disk, so this must run after the bytes are written. The MIME type is
			// image/jpeg whatever compressFormat says.
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Images.ImageColumns.TITLE, getName());
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, getName());
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED,
					System.currentTimeMillis() / 1000);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.DATA, getPath());
			values.put(MediaStore.Images.ImageColumns.SIZE, getFile().length());
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime());
			
			Uri uri = c.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			// Any failure, including a null uri from insert, is caught and leaves the returned id
			// at 0.
			id = ContentUris.parseId(uri);
		} catch (Exception e) {
			LOG.e(e);
		}
		return id;
	}

	@Override
	public boolean isRotate() {
		// Any angle that is not a multiple of 360 counts as rotated: 90 and -90 are, while 0 and
		// 720 are not.
		return orientation % 360 != 0;
	}

	@Override
	public String getShorName() {
		// Returns the text before the first dot: "a.b.jpg" gives "a", and a name that starts with
		// a dot gives an empty string.
		return getName().split("\\.")[0];
	}

	@Override
	public boolean deleteInSdCard() {
		File dest = getFile();
		if (dest != null && dest.exists()) {
			return dest.delete();
		}
		return false;
	}


	@Override
	public String getMemoryCacheName() {
		if (CommonUtil.checkSNull(cacheName)) {
			new Throwable("请设置图片高宽");
		}
		// The key mixes the path with the display size, so the same file shown at 100x100 and at
		// 200x200 gets two cache entries. The key is the decimal hash, which can be negative.
		int hashCode = String.format("%s_%s_%s", getPath(),getImageW(),getImageH()).hashCode();
		return "" + hashCode;
	}
	
	public int getImageW() {
		return imageW;
	}

	public void setImageW(int imageW) {
		this.imageW = imageW;
	}
	/**
	 * Sets both display dimensions that getMemoryCacheName uses, in one call.
	 */
	public void setImageWH(int w,int h){
		this.imageW = w;
		this.imageH = h;
	}
	
	public int getImageH() {
		return imageH;
	}

	public void setImageH(int imageH) {
		this.imageH = imageH;
	}
	
	public Bitmap.CompressFormat getCompressFormat() {
		return compressFormat;
	}

	public void setCompressFormat(Bitmap.CompressFormat outputFormat) {
		this.compressFormat = outputFormat;
	}
	public static class EntityContent{
		public static final int CONTENTLENGTH = 101;
		public static final int CURRENTPOSITION = 102;
	}
}
