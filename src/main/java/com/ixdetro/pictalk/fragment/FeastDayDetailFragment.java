/*
 * Shows one feast day: its description, a banner scaled to the screen width, a strip of official
 * images and a two-column list of user DIY images that loads in pages. onCreate takes the FeastDay
 * from the arguments, initView builds the list with its header, initData starts the first page,
 * and initListener wires the top bar, the buttons and paging. Each page is appended to
 * allDiyImages, and SKIP and the list's "false" tag track where the next page starts and whether
 * more exist. onStart clears everything and reloads when the app's feast-day refresh flag is set.
 * Tapping an image opens a viewer with the whole list and the tapped item's index.
 */
package com.ixdetro.pictalk.fragment;

import android.graphics.Bitmap;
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
import com.ixdetro.pictalk.analysis.AnalysisEventManager;
import com.ixdetro.pictalk.analysis.SendUtil;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.manager.ShareManager;
import com.ixdetro.pictalk.model.ActiveFeastDay;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.task.CreateBitmapThumbTask;
import com.ixdetro.pictalk.ui.LoadMoreListView;
import com.ixdetro.pictalk.ui.RecyclingImageView;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 节日详情
 */
public class FeastDayDetailFragment extends AbstractFragment<MainActivity> {
	/**
	 * Page size sent with each request; a reply holding fewer items than this is taken as the last
	 * page.
	 */
	private static final int LIMIT = 36;

	/**
	 * Offset of the next page. It grows by LIMIT only after a full page, so pages of 36, 36 and 10
	 * items are requested at 0, 36 and 72, and the third one ends paging. onStart resets it to 0
	 * on refresh.
	 */
	private int SKIP = 0;		

	private TextView fdddetail;
	private RecyclingImageView ban;
	private LinearLayout ffd_gf_root;
	private RelativeLayout ffd_gf;
	private Button fdd_dodiy;
	private TextView ffd_showmore;

	/**
	 * Built over allDiyImages itself, so appending to that list and calling notifyDataSetChanged
	 * is how new pages appear.
	 */
	private FeastDayDiyGridAdapt<DiyImage> adapt;
	private LoadMoreListView listView ;

	/**
	 * Read from the "bundle_key" argument in onCreate; initData, the banner, the request URL and
	 * getDid all read it without a null check.
	 */
	private FeastDay feastDay;
	/**
	 * Every DIY image loaded so far, in arrival order; passed whole to ShowAllFragment when one is
	 * tapped.
	 */
	private ArrayList<DiyImage> allDiyImages=new ArrayList<DiyImage>();
	/**
	 * Official images from the first page; passed whole to ShowOfficialFragment when one is
	 * tapped.
	 */
	private ArrayList<DiyImage> officeDiyImages=new ArrayList<DiyImage>();
	private Button mainLeft;
	private Button mainRight;
	private TextView mainTitle;
	/**
	 * Side in pixels of each square list cell, set in initView and applied to both cells of every
	 * row.
	 */
	private int newDiyWH = 0;				
	private RelativeLayout.LayoutParams newDiyViewLeftLayoutParams = null;
	private RelativeLayout.LayoutParams newDiyViewRightLayoutParams = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		if(bundle!=null){
			feastDay=(FeastDay)bundle.getSerializable("bundle_key");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		View rootView=inflater.inflate(R.layout.ft_fd_detail, container,false);
		return rootView;
	}

	@Override
	public void initView(View view) {
		initTopBarView(view);
		// Screen width minus three 10dp gaps and one 5dp gap, halved for two columns; at 1080px
		// and density 3 this is (1080-90-15)/2 = 487.
		newDiyWH=(displayW-CommonUtil.dip2px(context, 10)*3-CommonUtil.dip2px(context, 5))/2;
		listView=(LoadMoreListView)view.findViewById(R.id.ffd_listview);
		View headView=inflater.inflate(R.layout.ft_fd_detail_head, null);
		
		adapt=new FeastDayDiyGridAdapt<DiyImage>(context, allDiyImages) {
			
			@Override
			public int getItemViewID() {
				return R.layout.ft_fd_detail_item;
			}
			
		};
		listView.addHeaderView(headView);
		listView.setAdapter(adapt);
		
		fdddetail=(TextView)view.findViewById(R.id.fdd_detail);
		ban=(RecyclingImageView)view.findViewById(R.id.fdd_ban);
		ffd_gf_root=(LinearLayout)view.findViewById(R.id.ffd_gf_root);
		ffd_gf=(RelativeLayout)view.findViewById(R.id.ffd_gf);
		fdd_dodiy=(Button)view.findViewById(R.id.fdd_dodiy);
		ffd_showmore=(TextView)view.findViewById(R.id.ffd_showmore);
	}

	@Override
	public void initData() {
		fdddetail.setText(feastDay.getDesc());
		initBanData();
		// The first page loaded here is fresh, so a reload asked for earlier is taken as done.
		getMainActivity().getApp().setFeastDayFRefresh(false);
		loadNewDiyData(SKIP,LIMIT);
	}

	private void initTopBarView(View view) {
		mainLeft=(Button)view.findViewById(R.id.main_ib_left);
		mainRight=(Button)view.findViewById(R.id.main_ib_right);
		mainTitle=(TextView)view.findViewById(R.id.main_title);
		mainLeft.setBackgroundResource(R.drawable.topbar_back);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mainLeft.getLayoutParams();
		params.width=CommonUtil.dip2px(getActivity(), 46.0f);
		params.height=CommonUtil.dip2px(getActivity(), 40.0f);
		RelativeLayout.LayoutParams paramsRight=(RelativeLayout.LayoutParams)mainRight.getLayoutParams();
		paramsRight.width=CommonUtil.dip2px(getActivity(), 46.0f);
		paramsRight.height=CommonUtil.dip2px(getActivity(), 40.0f);
		mainRight.setLayoutParams(paramsRight);
		mainTitle.setText(R.string.app_name);
		mainRight.setBackgroundResource(R.drawable.topbar_share);
	}

	private void initOffical(final ArrayList<DiyImage> response){
		// A null list changes nothing, and an empty list hides the strip; otherwise each image
		// becomes a square view added in order.
		if(response!=null){
			int size=response.size();
			if(size==0){
				ffd_gf.setVisibility(View.GONE);
			}else{
				officeDiyImages.addAll(response);
				ffd_gf.setVisibility(View.VISIBLE);
				// Three columns after 60dp of spacing; at 1080px and density 3 each side is
				// (1080-180)/3 = 300. Only the first view has no 10dp left margin.
				final int w=(displayW-CommonUtil.dip2px(context,60))/3;
				LinearLayout.LayoutParams fristParams=new LinearLayout.LayoutParams(w,w);
				LinearLayout.LayoutParams otherParams=new LinearLayout.LayoutParams(w,w);
				otherParams.setMargins(CommonUtil.dip2px(context,10),0, 0, 0);
				for(int i=0; i < size ;i++){
					ImageView imageView=new ImageView(context);
					if(i>0){
						imageView.setLayoutParams(otherParams);	
					}else{
						imageView.setLayoutParams(fristParams);
					}
					DiyImage imageInfo=response.get(i);
					// The cache file is named by the thumb URL's hash code, so the same URL maps
					// to the same cached file.
					ImageFile  imageFile=new ImageFile(getMainActivity().getCacheDirPath(),imageInfo.getThumb().hashCode()+"");
					imageFile.setImageWH(w, w);
					imageFile.setDownUrl(imageInfo.getThumb());
					getMainActivity().getmImageFetcher().loadImage(imageFile, imageView);
					setImageListener(imageInfo,imageView,DataType.Offical);
					ffd_gf_root.addView(imageView);
				}

			}
		}
	}

	private void initBanData() {
		ImageFile  imageFile=new ImageFile(getMainActivity().getCacheDirPath(),feastDay.getBan().hashCode()+"");
		// The banner keeps its aspect ratio at full width: a 750x300 banner on a 1080px screen
		// gives scale 1.44 and height 432.
		float scal=(float)displayW/feastDay.getBansize_X();
		int banW=displayW;
		int banH=(int) (feastDay.getBansize_Y()*scal);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(banW, banH);
		ban.setLayoutParams(params);
		imageFile.setImageWH(banW, banH);
		imageFile.setDownUrl(feastDay.getBan());
		getMainActivity().getmImageFetcher().loadImage(imageFile, ban);
	}

	private void loadNewDiyData(final int skip,final int limit) {
		// The URL takes the SKIP and LIMIT fields; the skip argument is used only to decide
		// whether to fill the official strip.
		getMainActivity().getClient().get(context, String.format(C.URL.DIY_IMG_LIST(), feastDay.get_id() ,SKIP, LIMIT),new JsonHttpResponseHandler<ActiveFeastDay>() {
			@Override
			protected ActiveFeastDay parseResponse(String responseBody)throws Throwable {
				return JsonResolve.getAllDiyImage(responseBody);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawResponse, ActiveFeastDay response) {
				if(response!=null){
					allDiyImages.addAll(response.getAllList());
					adapt.notifyDataSetChanged();
					final int now=response.getAllList().size();
					// A short page tags the list "false" and leaves SKIP unchanged, so onLoadMore
					// then ends without a request; a full page moves SKIP forward by LIMIT.
					if(LIMIT > now){
						listView.setTag("false");
					}else{
						SKIP=SKIP+LIMIT;
					}
					// Only the first page fills the official strip, so a later page does not add it again.
					if (skip==0 && response.getOfficiaList().size()>0) {
						initOffical(response.getOfficiaList());

					}
				}
			}

			// On failure the list, SKIP and the tag stay as they were, so the next load-more asks
			// for the same offset again.
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable e, String rawData, ActiveFeastDay errorResponse) {
			}
			@Override
			public void onFinish() {
				// Runs after success and after failure alike, so the list always leaves its
				// loading state.
				listView.onLoadMoreComplete();
				super.onFinish();
			}
		});
	}


	@Override
	public void initListener() {
		mainLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().popTopFragment();
			}
		});
		mainRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the banner as drawn on screen. If the drawing cache is null, nothing is
				// shared and no event is recorded. A thumbnail is made off the main thread, and
				// sharing starts in onPostExecute with that result.
				ban.setDrawingCacheEnabled(true);
				ban.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap cacheBitmap=ban.getDrawingCache();
				if(cacheBitmap!=null){
					new CreateBitmapThumbTask(context, cacheBitmap){
						@Override
						protected void onPostExecute(Bitmap bitmap) {
							super.onPostExecute(bitmap);
							ShareManager.getInstance().shareAll(getMainActivity(), bitmap, feastDay);
						}
					}.execute();

					// An empty id is recorded when feastDay is null.
					String id = "";
					if(feastDay!=null){
						id = feastDay.get_id();
					}
					AnalysisEventManager.setEventShareToPrefs(getMainActivity(), FeastDayDetailFragment.this, id, AnalysisEventManager.EVENT_KEY.share, AnalysisEventManager.EVENT_SHARE_VALUE.more);
					SendUtil.sendEvent(context, getAsyncHttpClient());
				}
				
			}
		});
		ffd_showmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("bundle_key",feastDay);
				Fragment fragment=new FeastDayOfficalListFragment();
				fragment.setArguments(bundle);
				getMainActivity().addFragment(fragment);			
				}
		});
		fdd_dodiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("bundle_key",feastDay);
				Fragment fragment=new FeastDayTemplateListFragment();
				fragment.setArguments(bundle);
				getMainActivity().addFragment(fragment);			
			}
		});
		adapt.setImageLoadListener(new FeastDayDiyGridAdapt.ImageLoadListener<DiyImage>() {

			@Override
			public void load(DiyImage imageInfoLeft,DiyImage imageInfoRight, RecyclingImageView imageViewLeft,
					RecyclingImageView imageViewRight) {
				// Both cells are set to the same square size before loading. For an odd count the
				// right cell of the last row has no item, so it is only resized.
				RelativeLayout.LayoutParams leftParam=(RelativeLayout.LayoutParams)imageViewLeft.getLayoutParams();
				RelativeLayout.LayoutParams rightParam=(RelativeLayout.LayoutParams)imageViewRight.getLayoutParams();
				rightParam.width=newDiyWH;
				rightParam.height=newDiyWH;
				leftParam.width=newDiyWH;
				leftParam.height=newDiyWH;
				imageViewLeft.setLayoutParams(leftParam);
				imageViewRight.setLayoutParams(rightParam);
				if(imageInfoLeft!=null){
					try {
						ImageFile  imageFileLeft=new ImageFile(getMainActivity().getCacheDirPath(),imageInfoLeft.getThumb().hashCode()+"");
						imageFileLeft.setImageWH(newDiyWH, newDiyWH);
						imageFileLeft.setDownUrl(imageInfoLeft.getThumb());	
						getMainActivity().getmImageFetcher().loadImage(imageFileLeft,imageViewLeft);
						setImageListener(imageInfoLeft,imageViewLeft,DataType.General);
					} catch (NullPointerException e) {
						MobclickAgent.reportError(context, String.format("Reqort------------------Activity=%s cachePatch=%s  Thumb=%s",getMainActivity(),getMainActivity().getCacheDirPath(),imageInfoLeft.getThumb()));
					}
					
				}
				if(imageViewRight!=null&&imageInfoRight!=null){
					ImageFile imageFileRight=new ImageFile(getMainActivity().getCacheDirPath(),imageInfoRight.getThumb().hashCode()+"");
					imageFileRight.setImageWH(newDiyWH, newDiyWH);
					imageFileRight.setDownUrl(imageInfoRight.getThumb());
					getMainActivity().getmImageFetcher().loadImage(imageFileRight, imageViewRight);
					setImageListener(imageInfoRight,imageViewRight,DataType.General);
				}
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The "false" tag is set by loadNewDiyData after a short page; with it present the
				// list is simply told loading is done.
				if(listView.getTag()!=null&&listView.getTag().equals("false")){
					listView.onLoadMoreComplete();
				}else{
					loadNewDiyData(SKIP, LIMIT);

					}

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setImageListener(final DiyImage image,ImageView imageView, final DataType type) {
		// The viewer gets the whole list plus the index from indexOf, which is the first equal
		// element, or -1 if the image is no longer in the list, for example after a refresh
		// cleared it.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle;
				String title = "";
				Fragment fragment;
				bundle=new Bundle();
				bundle.putSerializable("bundle_key",image);
				if (type == DataType.Offical) {
					title = context.getString(R.string.offical);
					fragment=new ShowOfficialFragment(title);
					bundle.putSerializable("Image_Datas", officeDiyImages);
					bundle.putInt("current_indx", officeDiyImages.indexOf(image));

				}else {
					title = context.getString(R.string.show_title);
					fragment=new ShowAllFragment(title);
					bundle.putSerializable("Image_Datas", allDiyImages);
					bundle.putInt("current_indx", allDiyImages.indexOf(image));
				}

				fragment.setArguments(bundle);
				getMainActivity().addFragment(fragment);
			}
		});

	}
	
	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) this.getActivity();
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}

	/**
	 * Analytics hooks: this page reports the feast day id, no template or image id, and the page
	 * name "news".
	 */
	@Override
	public String getDid() {
		return feastDay.get_id();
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
		return "news";
	}

	@Override
	public void onStart() {
		// On a refresh request the list (its view told at once), the official strip, offset and end
		// mark restart from zero. The flag is cleared even when no refresh ran, so the next start
		// does not reload.
		if (getMainActivity().getApp().isFeastDayFRefresh()) {
			// The adapter is told right after clearing, so the list never shows rows for items
			// that no longer exist.
			allDiyImages.clear();
			adapt.notifyDataSetChanged();
			officeDiyImages.clear();
			ffd_gf_root.removeAllViews();
			SKIP=0;
			listView.setTag(null);
			loadNewDiyData(SKIP, LIMIT);
		}
			getMainActivity().getApp().setFeastDayFRefresh(false);
		super.onStart();
	}
}
