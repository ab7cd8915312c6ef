/*
 * Shows a two-column, paged grid of official DIY images for one feast day, and opens a full viewer
 * when an image is tapped. onCreate reads the feast day from the arguments, and initView builds
 * square tile sizes and an adapter around allDiyImages. initData and the load-more listener both
 * call loadGFDiyData, which appends each page to that shared list and moves the SKIP/tag paging
 * state. initListener uses adapt and listView, so it needs initView to have run first.
 */
package com.ixdetro.pictalk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.adapt.FeastDayDiyGridAdapt;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.ui.LoadMoreListView;
import com.ixdetro.pictalk.ui.RecyclingImageView;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * [FeastDay GF DiyList  组件 ]
 */
public class FeastDayOfficalListFragment extends AbstractFragment<MainActivity> {

	/* Button */
	private Button mainLeft,mainRight;
	
	/* TextView */
	private TextView mainTitle;
	/* ListView */
	private LoadMoreListView listView;
	
	/* Option */
	private FeastDayDiyGridAdapt<DiyImage> adapt;
	
	/* Constant */
	private final static int LIMIT       = 36;
	/* data */
	private FeastDay feastDay;
	/**
	 * Offset of the next page to request. It moves forward by LIMIT only after a full page
	 * arrives, so a short last page leaves it unchanged.
	 */
	private int SKIP = 0;
	/**
	 * One list is shared by the adapter, the paging callback that appends to it, and the click
	 * handler that passes it to the viewer.
	 */
	private ArrayList<DiyImage> allDiyImages = new ArrayList<DiyImage>();
	/**
	 * Side length in pixels of each square tile. It also sets the size the image fetcher decodes
	 * to.
	 */
	private int newDiyWH = 0;
	private LinearLayout.LayoutParams newDiyViewLeftLayoutParams  = null;
	private LinearLayout.LayoutParams newDiyViewRightLayoutParams = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The feast day is read before super.onCreate, so later callbacks can use it. With no
		// arguments it stays null.
		Bundle bd = getArguments();
		if(bd != null)
		   this.feastDay = (FeastDay)bd.getSerializable("bundle_key");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		View convertView = inflater.inflate(R.layout.ft_fd_detail, container, false);
		return convertView;
	}
	
	@Override
	public void initView(View view) {
		initTopBarView(view);
		
		// There are two tiles per row and three 10dp gaps. For example, if displayW is 1080 and
		// dip2px gives 30, the tile side is (1080-90)/2 = 495.
		newDiyWH = (displayW - CommonUtil.dip2px(context,10)*3)/2;
		newDiyViewLeftLayoutParams = new LinearLayout.LayoutParams(newDiyWH, newDiyWH);
		newDiyViewRightLayoutParams= new LinearLayout.LayoutParams(newDiyWH, newDiyWH);
		newDiyViewRightLayoutParams.setMargins(CommonUtil.dip2px(context,10), 0, 0, 0);
		/* Layout */
		listView = (LoadMoreListView)view.findViewById(R.id.ffd_listview);
		// The anonymous subclass only supplies the row layout. Binding is delegated to the
		// ImageLoadListener set in initListener.
		adapt = new FeastDayDiyGridAdapt<DiyImage>(context, allDiyImages){
			@Override
			public int getItemViewID() {
				return R.layout.ft_fd_detail_item_forofficial;
			}
		};
		listView.setAdapter(adapt);
		
		
	}
	@Override
	public void initData() {
		// The first request starts at SKIP 0.
		loadGFDiyData(SKIP,LIMIT);
	}
	
	
	private void initTopBarView(View view) {
		// The bar views come from the shared top-bar layout. mainRight is looked up but left as
		// the layout defines it.
		mainLeft   = (Button) view.findViewById(R.id.main_ib_left);		mainRight  = (Button) view.findViewById(R.id.main_ib_right);			mainTitle = (TextView) view.findViewById(R.id.main_title);
		    mainLeft.setBackgroundResource(R.drawable.topbar_back);
		    mainTitle.setText(R.string.offical);
		
		    // The cast expects the back button's parent to be a RelativeLayout. The button is then
		    // resized to 46x40 dp.
		    RelativeLayout.LayoutParams paramsback = (RelativeLayout.LayoutParams) mainLeft.getLayoutParams();
	        paramsback.width=CommonUtil.dip2px(getActivity(),46);
	        paramsback.height=CommonUtil.dip2px(getActivity(),40);
        
	}
	@Override
	public void initListener() {
		/* 主页面监听 */
		mainLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMainActivity().popTopFragment();
			}
		});
		/* ImageLoad Listener */
		adapt.setImageLoadListener(new FeastDayDiyGridAdapt.ImageLoadListener<DiyImage>() {
			@Override
			public void load(DiyImage imageInfoLeft,DiyImage imageInfoRight,
					RecyclingImageView imageViewLeft,RecyclingImageView imageViewRight) {
				
				// The layout params are reapplied on every bind, so each tile matches newDiyWH.
				// The right tile keeps its 10dp left margin.
				imageViewLeft.setLayoutParams(newDiyViewLeftLayoutParams);
				imageViewRight.setLayoutParams(newDiyViewRightLayoutParams);
				
				if(imageInfoLeft != null){
					ImageFile imageFileLeft = new ImageFile(getMainActivity().getCacheDirPath(),
							         		String.valueOf(imageInfoLeft.getThumb().hashCode())); 
					imageFileLeft.setImageWH(newDiyWH, newDiyWH);
					imageFileLeft.setDownUrl(imageInfoLeft.getThumb());
					getMainActivity().getmImageFetcher().loadImage(imageFileLeft, imageViewLeft);
					   setImageListener(imageInfoLeft, imageViewLeft);
				 }
				// When there is no right item, the right tile is hidden instead of being left
				// empty.
				if(imageViewRight != null){
					if(imageInfoRight != null){
					ImageFile imageFileRight = new ImageFile(getMainActivity().getCacheDirPath(),
							         		String.valueOf(imageInfoRight.getThumb().hashCode())); 
					imageFileRight.setImageWH(newDiyWH, newDiyWH);
					imageFileRight.setDownUrl(imageInfoRight.getThumb());
					getMainActivity().getmImageFetcher().loadImage(imageFileRight, imageViewRight);
						   setImageListener(imageInfoRight, imageViewRight);
					}else{
						imageViewRight.setVisibility(View.GONE);
					}
				 }
			}
		});
		/* LoadMore Listener */
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The tag "false" means a short page has arrived. Further load-more requests then
				// just close the spinner without making a network call.
				if(listView.getTag() != null && listView.getTag().equals("false")){
					listView.onLoadMoreComplete();
				}else{
					loadGFDiyData(SKIP,LIMIT);
				}
			}
		});
	}
	
	private void loadGFDiyData(int skip,int limit) {
		// The URL template is filled with the feast day id, the field SKIP and LIMIT.
		getMainActivity().getClient().get(context,
				String.format(C.URL.DIY_OFFICAL_LIST(),feastDay.get_id(),SKIP,LIMIT),
				new JsonHttpResponseHandler<ArrayList<DiyImage>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, ArrayList<DiyImage> response) {
						if (response != null) {
							   allDiyImages.addAll(response);
							   adapt.notifyDataSetChanged();
							   int now = response.size();
							   // For example, with pages of 36 and then 20, SKIP becomes 36, and
							   // the second page sets the end tag while SKIP stays at 36.
							   if(LIMIT  > now){
								  listView.setTag("false");
							   }else{
								  SKIP = SKIP + LIMIT;
							   }
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable e, String rawData,
							ArrayList<DiyImage> errorResponse) {
					}
					
					@Override
					protected ArrayList<DiyImage> parseResponse(String responseBody)throws Throwable {
				         return JsonResolve.getOfficialImageInfos(responseBody);
					}
					   @Override
					   public void onFinish() {
						    // The load-more state is closed when the request ends. onFailure does
						    // nothing, so this is the only cleanup after an error.
						    listView.onLoadMoreComplete();
						super.onFinish();
					}
				});
	}
	
	
	private void setImageListener(final DiyImage image,ImageView imageView){
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = context.getString(R.string.offical);
				Bundle bd    = new Bundle();
				bd.putSerializable("bundle_key", image);
				bd.putSerializable("Image_Datas", allDiyImages);
				// The viewer gets the whole list plus the tapped position so it can page through
				// the images. indexOf returns the first equal element.
				bd.putInt("current_indx", allDiyImages.indexOf(image));
				Fragment fragment = new ShowOfficialFragment(title);
				         fragment.setArguments(bd);
				getMainActivity().addFragment(fragment);
			}
		});
	}
	
	
	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}
	@Override
	public String getDid() {
		// This returns an empty string rather than null when no feast day was passed.
		return feastDay != null ? feastDay.get_id() :"";
	}
	@Override
	public String getTemPlateID() {
		return null;
	}
	@Override
	public String getImageID() {
		return null;
	}
	@Override
	public String getPageName() {
		return "official_list";
	}
	
	
	
}
