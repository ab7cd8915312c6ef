package com.ixdetro.pictalk.model;

import java.util.ArrayList;

/**
 * Holds two lists of DiyImage. Both start empty rather than null. The getters return the live
 * lists, so a caller that changes them changes this object.
 */
public class ActiveFeastDay {
	
	private ArrayList<DiyImage> officiaList;//officia官推
	private ArrayList<DiyImage> allList;
	
	public ActiveFeastDay(){
		officiaList = new ArrayList<DiyImage>();
		allList =  new ArrayList<DiyImage>();
	}

	/**
	 * @return the officiaList
	 */
	public ArrayList<DiyImage> getOfficiaList() {
		return officiaList;
	}

	/**
	 * @param officiaList the officiaList to set
	 */
	public void setOfficiaList(ArrayList<DiyImage> officiaList) {
		this.officiaList = officiaList;
	}

	/**
	 * @return the allList
	 */
	public ArrayList<DiyImage> getAllList() {
		return allList;
	}

	/**
	 * @param allList the allList to set
	 */
	public void setAllList(ArrayList<DiyImage> allList) {
		this.allList = allList;
	}
	
	
	
	
}
