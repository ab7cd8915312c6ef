/*
 * Shows a paged two-column grid of DIY templates, either for one feast day or, when no feast day
 * was passed, a general list. Tapping a template downloads its image bytes with PicTalkLoadTask,
 * stores them on the application object, and starts MakeDiyActivity for a result. When that
 * activity returns FINISH_SELF, this fragment pops itself. loadDiyTemplateData is shared by
 * initData and the load-more listener, and it appends to allDiyImages and updates SKIP and the
 * listView end tag.
 */
package com.ixdetro.pictalk.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.ixdetro.pictalk.activity.MakeDiyActivity;
import com.ixdetro.pictalk.adapt.FeastDayDiyGridAdapt;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.task.PicTalkLoadTask;
import com.ixdetro.pictalk.ui.LoadMoreListView;
import com.ixdetro.pictalk.ui.RecyclingImageView;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * [FeastDay Temlate List 组件]
 */
public class FeastDayTemplateListFragment extends AbstractFragment<MainActivity> {

	/** 结果码：关闭本页面 */
	public final static int FINISH_SELF = 2;
	/* Request Code */
	private final static int REQUEST_CODE = 1;
	
	/* Button */
	private Button mainLeft,mainRight;
	
	/* TextView */
	private TextView mainTitle;
	
	/* ListView */
	protected LoadMoreListView listView;
	
	/* Option */
	private FeastDayDiyGridAdapt<FeastDayTemplate> adapt;
	
	/* Constant */
	private final static int LIMIT       = 36;
	
	/* data */
	private FeastDay feastDay;
	/**
	 * Offset of the next page. After each response it is reset to the number of templates held so
	 * far.
	 */
	private int SKIP = 0;
	
	/**
	 * This list backs the adapter and grows in place as each page is appended.
	 */
	private ArrayList<FeastDayTemplate> allDiyImages = new ArrayList<FeastDayTemplate>();
	/**
	 * Side length in pixels of each square tile, computed in initView from the screen width.
	 */
	private int newDiyWH = 0;
	private LinearLayout.LayoutParams newDiyViewLeftLayoutParams  = null;
	private LinearLayout.LayoutParams newDiyViewRightLayoutParams = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bd = getArguments();
		if(bd != null){
		   // A missing bundle or key leaves feastDay null. loadDiyTemplateData then switches to
		   // the general template list.
		   feastDay = (FeastDay)bd.getSerializable("bundle_key");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		View convertView = inflater.inflate(R.layout.ft_fd_template, container, false);
		return convertView;
	}
	
	@Override
	public void initView(View view) {
		initTopBarView(view);
		// For example, if displayW is 1080 and 10dp is 30px, each tile is (1080-90)/2 = 495px,
		// leaving room for three gaps.
		newDiyWH = (displayW - CommonUtil.dip2px(context,10)*3)/2;
		newDiyViewLeftLayoutParams = new LinearLayout.LayoutParams(newDiyWH, newDiyWH);
		newDiyViewRightLayoutParams= new LinearLayout.LayoutParams(newDiyWH, newDiyWH);
		newDiyViewRightLayoutParams.setMargins(CommonUtil.dip2px(context,10), 0, 0, 0);
		/* Layout */
		listView = (LoadMoreListView)view.findViewById(R.id.ffd_listview);
		// The adapter is created here but attached to the list only in initData, after the first
		// request has been started.
		adapt = new FeastDayDiyGridAdapt<FeastDayTemplate>(context, allDiyImages){
			@Override
			public int getItemViewID() {
				return R.layout.ft_fd_template_item;
			}
		};
	}
	@Override
	public void initData() {
		loadDiyTemplateData();
		listView.setAdapter(adapt);
	}
	
	private void initTopBarView(View view) {
		mainLeft   = (Button) view.findViewById(R.id.main_ib_left);		mainRight  = (Button) view.findViewById(R.id.main_ib_right);			mainTitle = (TextView) view.findViewById(R.id.main_title);
		    // The right bar button is hidden on this screen.
		    mainRight.setVisibility(View.GONE);
			mainTitle.setText(R.string.selecttemplate);
			
		    mainLeft.setBackgroundResource(R.drawable.topbar_back);
		    
		 // The cast expects the back button's parent to be a RelativeLayout. Its size is set to
		 // 46x40 dp.
		 RelativeLayout.LayoutParams paramsback = (RelativeLayout.LayoutParams) mainLeft.getLayoutParams();
	        paramsback.width=CommonUtil.dip2px(getActivity(),46);
	        paramsback.height=CommonUtil.dip2px(getActivity(),40); 
	}
	private void loadDiyTemplateData() {
		String serviceURL;
		// Without a feast day, the general-template URL takes only SKIP and LIMIT. The feast-day
		// URL takes the id as well.
		if(feastDay == null){
		    serviceURL = String.format(C.URL.DIY_GeneralTEMPLATE_LIST(),SKIP,LIMIT);
		}else{
			serviceURL = String.format(C.URL.DIY_TEMPLATE_LIST(),feastDay.get_id(),SKIP,LIMIT);
		}
		getMainActivity().getClient().get(context,serviceURL,
				new JsonHttpResponseHandler<ArrayList<FeastDayTemplate>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, ArrayList<FeastDayTemplate> response) {
						if (response != null) {
							   allDiyImages.addAll(response);
							   adapt.notifyDataSetChanged();
							   int now = response.size();
							   // A page shorter than LIMIT marks the end of the data, and later
							   // load-more calls skip the request.
							   if(LIMIT  > now){
								  listView.setTag("false");
							   }
							   // Using the list size keeps SKIP equal to the count loaded. For
							   // example, after pages of 36 and then 10, SKIP goes 36 and then 46.
							   SKIP = allDiyImages.size();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable e, String rawData,
							ArrayList<FeastDayTemplate> errorResponse) {
					}
					@Override
					protected ArrayList<FeastDayTemplate> parseResponse(String responseBody)throws Throwable {
				        return JsonResolve.getFeastDayTemplateImage(responseBody);
					}
					   @Override
					   public void onFinish() {
						    // The load-more state is released when the request ends. onFailure
						    // adds nothing, so a failed page can be retried by another load-more.
						    listView.onLoadMoreComplete();
						super.onFinish();
					}
				});
	}
	
	@Override
	public void initListener() {
		/* ImageLoad Listener */
		adapt.setImageLoadListener(new FeastDayDiyGridAdapt.ImageLoadListener<FeastDayTemplate>() {
			@Override
			public void load(FeastDayTemplate imageInfoLeft,FeastDayTemplate imageInfoRight,
					RecyclingImageView imageViewLeft,RecyclingImageView imageViewRight) {
				
				// Rows are rebound as the list scrolls, so tile sizes and margins are set again on
				// every bind.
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
				// When the right item is null, the right tile is set to GONE.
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
				// The tag "false" comes from a short page and stops further requests.
				if(listView.getTag() != null && listView.getTag().equals("false")){
					listView.onLoadMoreComplete();
				}else{
					loadDiyTemplateData();
				}
			}
		});
		/* BUTTON EVENT */
		mainLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().popTopFragment();
			}
		});
		
	}
	
	private void setImageListener(final FeastDayTemplate image,ImageView imageView){
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is given this template, and its result is the template's image bytes. A
				// null result means nothing is opened.
				new PicTalkLoadTask(getMainActivity(),image){
					@Override
					protected void onPostExecute(byte[] result) {
						if (result != null) {
							 // The bytes travel through the application object, not the Intent.
							 // Only the template itself goes in the extras.
							 getMainActivity().getApp().setGetPicTalkImageByte(result);
							 Intent intent = new Intent(context,MakeDiyActivity.class);
							        Bundle bd = new Bundle();
							        bd.putSerializable("templateData", image);
							        intent.putExtras(bd);
							 // REQUEST_CODE ties the result back to onActivityResult below.
							 startActivityForResult(intent, REQUEST_CODE);
						}
						super.onPostExecute(result);
					}
				}.execute(new FeastDayTemplate[0]);
			}
		});
	}
	
	@Override
	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}
	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 设置完之后抓取回调值 */
		if(requestCode == REQUEST_CODE){
			// Only FINISH_SELF closes this list. Any other result code leaves it on screen.
			switch (resultCode) {
			case FINISH_SELF:
				getMainActivity().popTopFragment();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getDid() {
		// This returns an empty string rather than null when no feast day was given.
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
		return "template_list";
	}
}
