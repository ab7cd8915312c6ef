/*
 * Shows official user-made images in a list of two-column rows of square thumbnails, fetched page
 * by page; tapping one opens a gallery of the whole loaded list at that image. initView computes
 * the square size and layout params and attaches the adapter once; initListener then sets the
 * per-row image loader and the load-more hook. initData does nothing, so the first request comes
 * from OnDisplay and happens only while SKIP is 0. setSKIP resets paging and the held images.
 */
package com.ixdetro.pictalk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.adapt.FeastDayDiyGridAdapt;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.ui.LoadMoreListView;
import com.ixdetro.pictalk.ui.RecyclingImageView;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;

import java.util.ArrayList;

public class FeastDayListFragment extends AbstractFragment<MainActivity> {
	private static final int LIMIT = 36;// 每次加载数量
	/**
	 * Offset of the next request; after each page it equals the count of images held.
	 */
	private int SKIP = 0;// 跳过的帐数
	private View rootView = null;
	private LoadMoreListView listView = null;
	private ArrayList<DiyImage> allDiyImages = new ArrayList<DiyImage>();
	private FeastDayDiyGridAdapt<DiyImage> adapt;
	private int newDiyWH = 0;
	private LinearLayout.LayoutParams newDiyViewLeftLayoutParams = null;
	private LinearLayout.LayoutParams newDiyViewRightLayoutParams = null;

	public FeastDayListFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * 设置起步位置
	 */
	public void setSKIP(int skip) {
		// Restarts paging from the given offset and drops the images held (the grid told at once)
		// and the end mark. With 0, the next OnDisplay fetches again.
		SKIP = skip;
		// adapt and listView are created in initView, so calling setSKIP before that throws
		// NullPointerException.
		allDiyImages.clear();
		adapt.notifyDataSetChanged();
		listView.setTag(null);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.list_view, container, false);
		return rootView;
	}

	@Override
	public void initView(View view) {
		if (listView == null) {
			// Two squares with three 10dp gaps fill the screen width; displayW 1080 and 30px gaps
			// give (1080 - 90) / 2 = 495.
			newDiyWH = (displayW - CommonUtil.dip2px(context, 10.0f) * 3) / 2;
			newDiyViewLeftLayoutParams = new LinearLayout.LayoutParams(newDiyWH,newDiyWH);
			newDiyViewRightLayoutParams = new LinearLayout.LayoutParams(newDiyWH, newDiyWH);
			// Only the right square gets a left margin, which forms the gap between the two
			// columns.
			newDiyViewRightLayoutParams.setMargins(
					CommonUtil.dip2px(context, 10.0f), 0, 0, 0);
			listView = (LoadMoreListView) view.findViewById(R.id.listview);
			adapt = new FeastDayDiyGridAdapt<DiyImage>(context, allDiyImages) {
				@Override
				public int getItemViewID() {
					return R.layout.ft_fd_works_items;
				}
			};
			listView.setAdapter(adapt);
		}
	}

	@Override
	public void initData() {
	}

	public void OnDisplay() {
		// 加载数据
		if (SKIP == 0) {
			loadGFDiyData();
		}
	}

	@Override
	public void initListener() {
		adapt.setImageLoadListener(new FeastDayDiyGridAdapt.ImageLoadListener<DiyImage>() {
			@Override
			public void load(final DiyImage imageInfoLeft,
					final DiyImage imageInfoRight,
					RecyclingImageView imageViewLeft,
					RecyclingImageView imageViewRight) {
				// The same two LayoutParams objects are reused for every row, so each row's
				// squares get identical size and margin.
				imageViewLeft.setLayoutParams(newDiyViewLeftLayoutParams);
				imageViewRight.setLayoutParams(newDiyViewRightLayoutParams);

				if (imageInfoLeft != null) {
					ImageFile imageLeftFile = new ImageFile(
							getMainActivity().getCacheDirPath(),
							"" + imageInfoLeft.getThumb().hashCode());
					imageLeftFile.setImageWH(newDiyWH, newDiyWH);
					imageLeftFile.setDownUrl(imageInfoLeft.getThumb());
					getMainActivity().getmImageFetcher().loadImage(
							imageLeftFile, imageViewLeft);
					setImageListener(imageInfoLeft, imageViewLeft);
				}
				// 加载右边图片
				if (imageViewRight != null && imageInfoRight != null) {
					ImageFile imageRightFile = new ImageFile(
							getMainActivity().getCacheDirPath(),
							"" + imageInfoRight.getThumb().hashCode());
					imageRightFile.setImageWH(newDiyWH, newDiyWH);
					imageRightFile.setDownUrl(imageInfoRight.getThumb());
					getMainActivity().getmImageFetcher().loadImage(
							imageRightFile, imageViewRight);
					setImageListener(imageInfoRight, imageViewRight);
				} else if (imageViewRight != null) {
					imageViewRight.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (listView.getTag() != null
						&& listView.getTag().equals("false")) {
					listView.onLoadMoreComplete();
				} else {
					// Uses the current SKIP. Load-more therefore continues from the last page, and
					// once the "false" end tag is set it only finishes the loading state.
					loadGFDiyData();
				}
			}
		});
	}

	private void loadGFDiyData() {
		getMainActivity().getClient().get(context,
				String.format(C.URL.DIY_GeneralIMG_LIST(), SKIP, LIMIT),
				new JsonHttpResponseHandler<ArrayList<DiyImage>>() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							String rawJsonResponse,
							ArrayList<DiyImage> response) {
						// 加载自编辑图片回调
						if (response != null) {
							allDiyImages.addAll(response);
							adapt.notifyDataSetChanged();
							int feastDaysSize = response.size();
							// A page shorter than LIMIT, for example 20 of 36, marks the end of
							// the data.
							if (LIMIT > feastDaysSize) {
								// 记住已经加到尾部了
								listView.setTag("false");
							}
							SKIP = allDiyImages.size();
						}
					}

					@Override
					protected ArrayList<DiyImage> parseResponse(
							String responseBody) throws Throwable {
						return JsonResolve.getOfficialImageInfos(responseBody);
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, String rawJsonData,
							ArrayList<DiyImage> errorResponse) {
					}

					@Override
					public void onFinish() {
						// Clears the loading indicator once the request is over, so the list can
						// ask for more again.
						listView.onLoadMoreComplete();
						super.onFinish();
					}
				});
	}

	private void setImageListener(final DiyImage item,
			ImageView recyclingImageView) {
		recyclingImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().getApp().setActiveFeastDay(null);
				String title = context.getString(R.string.show_title);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_key", item);
				bundle.putSerializable("Image_Datas", allDiyImages);
				// indexOf uses equals, so if the list holds duplicates the gallery opens at the
				// first match. The full list is passed along so the gallery can page through it.
				bundle.putInt("current_indx", allDiyImages.indexOf(item));
				ShowAllFragment showAllFragment = new ShowAllFragment(title);
				showAllFragment.setIsGeneral(true);
				showAllFragment.setArguments(bundle);
				getMainActivity().addFragment(showAllFragment);
			}
		});
	}

	@Override
	public MainActivity getMainActivity() {
		// Returns null while the fragment is detached from its activity.
		return (MainActivity) getActivity();
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}

	@Override
	public String getDid() {
		return "";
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
		// Returned as this screen's page name, distinct from the "news_list" name of the feast-day
		// list.
		return "finish_other_list";
	}

}
