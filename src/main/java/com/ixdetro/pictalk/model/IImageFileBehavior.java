/*
 * Declares the operations on an image file: writing its bytes to disk now or in the background,
 * moving a temporary file into place, adding or removing it in the media database, and building
 * names and URLs.
 */
package com.ixdetro.pictalk.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片基本操作
 */
public  interface IImageFileBehavior {

	/**
	 * 释放图片数据
	 */
	public void destory();

	/**
	 * 
	 * @return 文件是否存在
	 */
	public boolean checkFile();

	public int saveDest(Context c);
	
	public int saveDestAsync(final Context c);

	public boolean saveTmpToDest(Context c);

	public boolean deleteInDb(Context c);

	public long insertInDb(Context c);
	
	public boolean isRotate();

	public String getShorName();

	public boolean deleteInSdCard();

	public String getWallpaperUrl(String url, int width, int height);

	public Bitmap getOriginalBitmap(Context c);
	
	String addString(String... objs);
}
