/*
 * Holds one user-action event and turns it into a JSON object string for the event buffer. Its
 * getters replace a null field with the text "null", except page and clientTs, which toString
 * passes on unchanged.
 */
package com.ixdetro.pictalk.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func　事件统计
 */
public class EventAnalysis {
	
	String event;
	String page;
	String imgid;
	String tempid;
	String activeid;
	String value;
	/**
	 * Kept as text because setClientTs turns the milliseconds into a decimal string, e.g. 42
	 * becomes "42".
	 */
	String clientTs;

	public String getEvent() {
		if(event==null){
			return "null";
		}
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getPage() {

		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getImgid() {
		if(imgid==null){
			return "null";
		}
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getTempid() {
		if(tempid==null){
			return "null";
		}
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}

	public String getActiveid() {
		if(activeid==null){
			return "null";
		}
		return activeid;
	}

	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}

	public String getValue() {
		if(value==null){
			return "null";
		}
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getClientTs() {
		return clientTs;
	}

	public void setClientTs(long clientTs) {
		this.clientTs = "" + clientTs;
	}

	@Override
	public String toString() {
		// Writes event, page, imgid, tempid, activeid, value and clientTs. org.json drops a key
		// whose value is null, so an unset page or timestamp leaves that key out.
		JSONObject json = new JSONObject();

		try {
			json.put("event", getEvent());
			json.put("page", getPage());
			json.put("imgid", getImgid());
			json.put("tempid", getTempid());
			json.put("activeid",getActiveid());
			json.put("value",getValue());
			json.put("clientTs",getClientTs());
		} catch (JSONException e) {
			e.printStackTrace();
		}
			return json.toString();
	}

}
