/*
 * Mutable data holder for one font entry; every field starts null until a setter runs.
 */
package com.ixdetro.pictalk.model;

/**
 * One downloadable font. An empty instance (all null) stands for the system font.
 */
public class TypefaceInfo {
	private String _id;
	private String name;// 字体文件名
	private String font;// 字体文件下载地址
	private String pic;// 字体预览图地址

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
