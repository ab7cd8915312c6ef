/*
 * Declares the data side of an image file: its database id, modification date, name, temporary and
 * final paths, raw bytes, orientation, category and download URL. ImageFile implements it together
 * with IImageFileBehavior, which declares the operations.
 */
package com.ixdetro.pictalk.model;

import java.io.File;

/**
 * 图片基本信息
 */
public interface IImageFileBO {

	public Long get_id();

	public void set_id(Long _id);
	
	public int getDate_modified();

	public void setDate_modified(int date);

	public String getName();

	/**
	 * @return 临时文件路径
	 */
	public String getTmpPath();

	/**
	 * 
	 * @return 文件的最终保存路径
	 */
	public String getPath();

    public void setPath(String path);

	public File getFile();

	public boolean isExist();

	public void setExist(boolean exist);

	public byte[] getByte();

	public void setByte(byte[] b);

	/**
	 * The directory that holds the file; getDirName returns only its last path segment.
	 */
	public String getDirPath();

	public String getDirName();

	public int getOrientation();

	public void setOrientation(int orientation);

	public String getCategory();

	public void setCategory(String category);
	
	public String getImageId();

	public String getMemoryCacheName();
	
	/**
	 * 下载链接
	 */
	public void setDownUrl(String url);
	 
	public String getDownUrl();

	
}
