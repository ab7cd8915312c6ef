/*
 * Holds how long one page was shown and turns it into a JSON object string for the page buffer.
 * Stay time is derived, not set: setStayTs subtracts the stored entry time from the leave time it
 * is given, so setEnterTs must be called first. String getters return "null" for unset fields.
 * toString writes page, stayTs, imgid, tempid, activeid and enterTs.
 */
package com.ixdetro.pictalk.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func 页面停留统计
 * 
 */
public class PageAnalysis {

    /**
     * PageAnalysis.toString():
     * 
     * {
        "page":"click",
        "stayTs":57603,
        imgid:
        tempid:
        "activeid":"default",
        enterTs:
        }
     * 
     */
    
    
	String page;
	long stayTs;
	String imgid;
	String tempid;
	String activeid;
	long enterTs;
	
	public String getPage() {
	    if(page == null){
	        return "null";
	    }
        return page;
    }
    public void setPage(String page) {
        this.page = page;
    }
    public long getStayTs() {
        return stayTs;
    }
    /**
     * Order matters: with enterTs 1000 and leaveTs 58603 this stores 57603. If setEnterTs has not
     * been called, enterTs is 0 and stayTs equals the whole leave time.
     */
    public void setStayTs(long leaveTs) {
        this.stayTs = leaveTs - enterTs;
    }
    public String getImgid() {
        if(imgid == null){
            return "null";
        }
        return imgid;
    }
    public void setImgid(String imgid) {
        this.imgid = imgid;
    }
    public String getTempid() {
        if(tempid == null){
            return "null";
        }
        return tempid;
    }
    public void setTempid(String tempid) {
        this.tempid = tempid;
    }
    public String getActiveid() {
        if(activeid == null){
            return "null";
        }
        return activeid;
    }
    public void setActiveid(String activeid) {
        this.activeid = activeid;
    }
    public long getEnterTs() {
        return enterTs;
    }
    public void setEnterTs(long enterTs) {
        this.enterTs = enterTs;
    }
     
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("page", getPage());
            json.put("stayTs",getStayTs());
            json.put("imgid",getImgid());
            json.put("tempid",getTempid());
            json.put("activeid",getActiveid());
            json.put("enterTs",getEnterTs());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json.toString();
    }
}
