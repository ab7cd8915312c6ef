/*
 * Lays out a list of items two to a row. Each row holds a left and a right RecyclingImageView,
 * inflated from a layout that a subclass picks through getItemViewID. For row n, getView takes
 * items 2n and 2n+1, resets both image views, and passes the pair to an optional listener that
 * loads them. On the last row of an odd-length list the right item is null. Recycled rows reuse
 * their views through a holder stored as the tag.
 */
package com.ixdetro.pictalk.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.ui.RecyclingImageView;

import java.util.ArrayList;

public abstract class FeastDayDiyGridAdapt<T> extends BaseAdapter {
	private ArrayList<T> imageInfos=new ArrayList<T>();
	private LayoutInflater inflator; 
	/**
	 * tbRight is null when the row has no second item, and the listener then receives imgRight
	 * without an item for it.
	 */
	public interface ImageLoadListener<T>{
		public void load(T tbLeft,T tbRight,RecyclingImageView imgLeft,RecyclingImageView imgRight);
	}
	private ImageLoadListener<T> listener;
	public FeastDayDiyGridAdapt(Context context,ArrayList<T> imageInfos){
		this.imageInfos=imageInfos;
		inflator= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setImageLoadListener(ImageLoadListener<T> listener){
		this.listener=listener;
	}

	// two items per row
	@Override
	public int getCount() {
		int size=imageInfos.size();
		// Rounds up: 4 items give 2 rows, 5 items give 2+1 = 3.
		if(size%2==0){
			return size/2;
		}else{
			return size/2+1;
		}
	}

	@Override
	public Object getItem(int position) {
		// A row holds two items, so no single item is returned for a position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final T imageInfoLeft=imageInfos.get(position*2);
		T imageInfoRight=null;
		// For 5 items, row 2 reads index 4 on the left; index 5 is past the end, so the right item
		// stays null.
		if(imageInfos.size()>position*2+1){
			imageInfoRight=imageInfos.get(position*2+1);
		}
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = inflator.inflate(getItemViewID(), parent,false);
			viewHolder.imgLeft=(RecyclingImageView)convertView.findViewById(R.id.img_left);
			viewHolder.imgRight=(RecyclingImageView)convertView.findViewById(R.id.img_right);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Visibility and image are reset on every bind, so a recycled row starts with both views
		// shown and empty, whatever its earlier bind left behind.
		viewHolder.imgLeft.setVisibility(View.VISIBLE);
		viewHolder.imgRight.setVisibility(View.VISIBLE);
		viewHolder.imgLeft.setImageDrawable(null);
		viewHolder.imgRight.setImageDrawable(null);
		if(listener!=null){
			listener.load(imageInfoLeft, imageInfoRight, viewHolder.imgLeft, viewHolder.imgRight);
		}
		return convertView;
	}

	static class ViewHolder {  
	    RecyclingImageView imgLeft,imgRight;  
	}
	
	/**
	 * The subclass supplies the row layout, which must contain img_left and img_right views that
	 * getView casts to RecyclingImageView.
	 */
	public abstract int getItemViewID();
}
