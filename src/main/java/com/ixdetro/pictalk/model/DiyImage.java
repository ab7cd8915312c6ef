/*
 * Adds a rank and a view count to the FeastDayTemplate fields; both can only be set here.
 */
package com.ixdetro.pictalk.model;

/**
 * One user-made (DIY) image from the server lists: the template fields plus its rank and view
 * count. Serializable through FeastDayTemplate, so it can travel in a Bundle.
 */
public class DiyImage extends FeastDayTemplate {
	/**
	 * Fixed, so data serialized from an instance still deserializes after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = -3276810853429181546L;
	private int rank;// 排序
	private int view;// 浏览次数

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setView(int view) {
		this.view = view;
	}
}
