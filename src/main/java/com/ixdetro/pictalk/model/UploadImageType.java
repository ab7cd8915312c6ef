/*
 * Lists the two upload kinds; toString returns each constant's lowercase text, "normal" or
 * "weixin".
 */
package com.ixdetro.pictalk.model;

public enum UploadImageType {
	
	Normal("normal"),Weixin("weixin");

	
	private String typeString;
	
	UploadImageType(String type){
		this.typeString = type;
	}
	
	@Override
	public String toString() {
		return typeString;
	}
	
}
