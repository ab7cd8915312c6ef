/*
 * Holds one feast-day theme entry as a plain serializable bean: each field is private and is
 * reached only through its own getter and setter, with no validation and no derived state. It
 * describes three images side by side, each as a URL plus an X/Y size pair: the add-image picture
 * (pic, picsize_X/Y), the large background (ban, bansize_X/Y) and the thumbnail (thumbURL,
 * thumb_X/Y). Callers fill it field by field, so a field that is never set keeps the Java default
 * of null, 0 or false. Only getBan changes its value on the way out.
 */
package com.ixdetro.pictalk.model;

import java.io.Serializable;

public class FeastDay implements Serializable {

	/**
	 * A fixed version id lets serialized instances stay readable after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 4780889078542772259L;
	private String _id;
	private String title;// 添加图像的标题
	private int skip;// 是否跳转 0是不跳
	private String surl;// 跳转URL
	private String pic;// 添加图像的图片URL
	private int number;// 节日所有参加人数
	private boolean fore; // 节日是否为前景图标
	/**
	 * The end time is kept as a raw string, and no parsing or date check happens here, so its
	 * format is whatever the caller sets.
	 */
	private String day; // 节日结束时间
	private int hot; // 节日的状态
	private String tag; // 前景节日的标签
	private String sword;// 底部文字
	private String ban;// 背景大图地址
	private int dcs; // 排序号
	private String desc; // 节日描述
	/**
	 * Sizes are plain ints with no unit conversion, and nothing assigns a default, so 0 means the
	 * size was never set.
	 */
	private int picsize_X; // 添加图像图片的Ｘ大小
	private int picsize_Y; // 添加图像图片的Ｙ大小
	private int bansize_X; // 背景大图的X的大小
	private int bansize_Y; // 背景大图的Y的大小
    private String thumbURL; // 缩略图
	private int thumb_X; // 缩略图的X
	private int thumb_Y; // 缩略图的Y
	private boolean news;//最新主题
	private boolean topic;//热门主题

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isFore() {
		return fore;
	}

	public void setFore(boolean fore) {
		this.fore = fore;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSword() {
		return sword;
	}

	public void setSword(String sword) {
		this.sword = sword;
	}

	/**
	 * Concatenating with an empty string means an unset background comes back as the
	 * four-character text "null", not a null reference. For example, ban null gives "null", and
	 * ban "a.png" gives "a.png".
	 */
	public String getBan() {
		return ""+ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public int getDcs() {
		return dcs;
	}

	public void setDcs(int dcs) {
		this.dcs = dcs;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getPicsize_X() {
		return picsize_X;
	}

	public void setPicsize_X(int picsize_X) {
		this.picsize_X = picsize_X;
	}

	public int getPicsize_Y() {
		return picsize_Y;
	}

	public void setPicsize_Y(int picsize_Y) {
		this.picsize_Y = picsize_Y;
	}

	public int getBansize_X() {
		return bansize_X;
	}

	public void setBansize_X(int bansize_X) {
		this.bansize_X = bansize_X;
	}

	public int getBansize_Y() {
		return bansize_Y;
	}

	public void setBansize_Y(int bansize_Y) {
		this.bansize_Y = bansize_Y;
	}

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public boolean isTopic() {
		return topic;
	}

	public void setTopic(boolean topic) {
		this.topic = topic;
	}

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	public int getThumb_X() {
		return thumb_X;
	}

	public void setThumb_X(int thumb_X) {
		this.thumb_X = thumb_X;
	}

	public int getThumb_Y() {
		return thumb_Y;
	}

	public void setThumb_Y(int thumb_Y) {
		this.thumb_Y = thumb_Y;
	}
}
