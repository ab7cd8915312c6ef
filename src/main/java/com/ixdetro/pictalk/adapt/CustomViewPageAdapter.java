/*
 * Supplies a ViewPager with one full-size image page per DiyImage in the current list. The pager
 * asks for each page when it needs it, and the page is then built, added to the container and
 * passed to an optional listener that fills it with the image. Near the end of the list the same
 * listener is also asked for more data. A page is torn down by clearing its drawable and removing
 * it from the container. getCount reads whichever list was last given, through the constructor or
 * setDataList.
 */
package com.ixdetro.pictalk.adapt;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.ui.RecyclingImageView;

import java.util.ArrayList;

public class CustomViewPageAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<DiyImage> dataList;
    /**
     * Callback set by the host: load fills a newly built page with its image, and loadMoreDatas is
     * called while pages near the end are being built.
     */
    public interface ImageLoadListener {
        public void load(DiyImage tb, ImageView imgView);
        public void loadMoreDatas();
    }
    
    /**
     * Stays null until set; while null, pages are added with no image and no more data is
     * requested.
     */
    private ImageLoadListener listener=null;

    public CustomViewPageAdapter(Context context, ArrayList<DiyImage> dataList) {
        this.context = context;
        this.dataList = dataList;
    }
    
    /**
     * Only the reference is replaced; nothing here tells the pager that the count has changed.
     */
    public void setDataList(ArrayList<DiyImage> dataList){
    	this.dataList =dataList;
    }
    
    public void setImageLoadListener(ImageLoadListener listener){
    	this.listener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // view to its key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	DiyImage tb = dataList.get(position);
        RecyclingImageView fd_img = new RecyclingImageView(context);

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fd_img.setLayoutParams(mParams);
        fd_img.setBackgroundResource(R.drawable.round_border_1dp);
        fd_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ViewPager) container).addView(fd_img);
        if(listener!=null){
        	listener.load(tb, fd_img);
        	// request more data when close to the end of the list
        	if(position+5>dataList.size()){
        		// With 20 images, positions 16 through 19 all satisfy position+5>20, so building
        		// any of those pages, even again after it was destroyed, asks for more data.
        		listener.loadMoreDatas();
        	}
        }
        return fd_img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclingImageView fd_img=(RecyclingImageView)object;
        // Clearing the drawable before removal drops the page's reference to the image it was
        // showing.
        fd_img.setImageDrawable(null);
        container.removeView(fd_img);
    }


}
