/*
 * Binds a list of FeastDay entries to rows inflated from a layout, reusing recycled rows through a
 * holder stored as the row's tag. Each row shows the day, hot count, description and title, plus a
 * marker that is visible only for news entries. Loading the image and handling taps are left to an
 * optional listener. When no listener is set, the row's image stays cleared and this adapter binds
 * no click handler.
 */
package com.ixdetro.pictalk.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.model.FeastDay;

import java.util.ArrayList;

public class FeasetDayListViewAdapt extends BaseAdapter {
	private ArrayList<FeastDay> feastDays=new ArrayList<FeastDay>();
	private LayoutInflater inflator; 
	/**
	 * load fills a row's image for its entry; onclick receives the entry of a tapped row.
	 */
	public interface ImageLoadListener{
		public void load(FeastDay tb,ImageView imgView);
		public void onclick(FeastDay tb);
		
	}
	private ImageLoadListener listener;
	public FeasetDayListViewAdapt(Context context,ArrayList<FeastDay> feastDays){
		this.feastDays=feastDays;
		inflator= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setImageLoadListener(ImageLoadListener listener){
		this.listener=listener;
	}

	@Override
	public int getCount() {
		return feastDays.size();
	}

	@Override
	public Object getItem(int position) {
		return feastDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a row's id changes when entries before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeastDay feastDay=feastDays.get(position);
		ViewHolder viewHolder ;
		// With no recycled row, the layout is inflated and its child views are looked up once,
		// then kept in the tag for later binds.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = inflator.inflate(R.layout.feastday_item_new, parent,false);
			viewHolder.fd_date=(TextView)convertView.findViewById(R.id.fd_date);
			viewHolder.fd_hot=(TextView)convertView.findViewById(R.id.fd_hot);
			viewHolder.fd_desc=(TextView)convertView.findViewById(R.id.fd_desc);
			viewHolder.fd_img=(ImageView)convertView.findViewById(R.id.fd_img);
			viewHolder.fd_new=(ImageView)convertView.findViewById(R.id.fd_new);
			viewHolder.fd_title=(TextView)convertView.findViewById(R.id.fd_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Clearing the image first keeps a recycled row from showing the previous entry's picture
		// until the listener loads the new one.
		viewHolder.fd_img.setImageDrawable(null);
		// Both branches set visibility so that a recycled row does not keep the marker from an
		// earlier entry.
		if(feastDay.isNews()){
			viewHolder.fd_new.setVisibility(View.VISIBLE);
		}else{
			viewHolder.fd_new.setVisibility(View.GONE);
		}
		viewHolder.fd_date.setText(feastDay.getDay());
		// Formatting with %s turns whatever getHot returns into its string form, so the
		// CharSequence overload of setText is used.
		viewHolder.fd_hot.setText(String.format("%s", feastDay.getHot()));
		viewHolder.fd_desc.setText(feastDay.getDesc());
		viewHolder.fd_title.setText(feastDay.getTitle());
		if(listener!=null){
			listener.load(feastDay, viewHolder.fd_img);
			// A new handler is attached on every bind and replaces the one from the row's earlier
			// entry; it captures this row's final feastDay.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					listener.onclick(feastDay);
				}
			});
		}
		return convertView;
	}
	static class ViewHolder {  
	    TextView fd_date,fd_hot,fd_desc,fd_title; 
	    ImageView fd_img,fd_new;  
	}   

}
