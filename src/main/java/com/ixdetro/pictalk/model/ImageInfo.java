/*
 * Plain bean for one image entry with an id, an aid, skip and hot ints, and one string for each
 * fixed pixel size named in the field names (160x120, 300x225, 480x320, 480x384). It does no
 * validation, so unset fields stay null or 0.
 */
package com.ixdetro.pictalk.model;

public class ImageInfo {
	private int skip;
	private String id;
	private int hot;
	private String aid;
	/**
	 * Each size has its own field, so adding a size needs a new field plus a getter and setter.
	 */
	private String wh_160x120;
	private String wh_300x225;
	private String wh_480x320;
	private String wh_480x384;
	
	public String getWh_480x384() {
		return wh_480x384;
	}
	public void setWh_480x384(String wh_480x384) {
		this.wh_480x384 = wh_480x384;
	}
	public int getSkip() {
		return skip;
	}
	public void setSkip(int skip) {
		this.skip = skip;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getWh_160x120() {
		return wh_160x120;
	}
	public void setWh_160x120(String wh_160x120) {
		this.wh_160x120 = wh_160x120;
	}
	public String getWh_300x225() {
		return wh_300x225;
	}
	public void setWh_300x225(String wh_300x225) {
		this.wh_300x225 = wh_300x225;
	}
	public String getWh_480x320() {
		return wh_480x320;
	}
	public void setWh_480x320(String wh_480x320) {
		this.wh_480x320 = wh_480x320;
	}
}
