/*
 * Shows an array of color integers as list items, each an image view whose background is a rounded
 * rectangle filled with that color. The corner radius is converted from 5 dp to pixels once, in
 * the constructor. Recycled items reuse their image view through a holder stored as the tag.
 */
package com.ixdetro.pictalk.adapt;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.util.CommonUtil;

public class HlvColorArrayAdapter extends ArrayAdapter<Integer> {

	private LayoutInflater mInflater;
	private int corner;

	public HlvColorArrayAdapter(Context context, Integer[] values) {
		super(context, R.layout.hlv_color_item, values);

		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.corner=CommonUtil.dip2px(context, 5.0F);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hlv_color_item, parent,
					false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.hlv_color_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A fresh drawable is made on every bind: the Integer at this position is the fill, and
		// every item gets the same precomputed radius.
		GradientDrawable gd=new GradientDrawable();
		gd.setColor(getItem(position));//颜色填充  
		gd.setCornerRadius(corner);//设置弧度  
		holder.imageView.setBackgroundDrawable(gd);
		return convertView;
	}

	private static class Holder {
		public ImageView imageView;
	}
}
