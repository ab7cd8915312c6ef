/*
 * Serializable bean for one template linked to a feast day, holding string ids and paths for a
 * thumbnail, a temporary save location and an origin. The fields are protected, so subclasses can
 * read and write them directly.
 */
package com.ixdetro.pictalk.model;

import java.io.Serializable;

public class FeastDayTemplate implements Serializable {
	private static final long serialVersionUID = 4152822779242823605L;
	protected String did;
	protected String thumb;
	protected String tempSavePath;
	protected String origin;
	protected String _id;
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getTempSavePath() {
		return tempSavePath;
	}
	public void setTempSavePath(String tempSavePath) {
		this.tempSavePath = tempSavePath;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	/**
	 * Like FeastDay.getBan, this returns the text "null" rather than null when thumb was never
	 * set.
	 */
	public String getThumb() {
		return ""+thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
}
