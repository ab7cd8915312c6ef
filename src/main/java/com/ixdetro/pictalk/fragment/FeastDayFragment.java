/*
 * Shows a paged list of feast days whose header is a horizontal strip of topic thumbnails, and
 * opens a detail or template screen when an entry is tapped. initView finds the list view only
 * once; on later calls it reloads the strip images into the views it kept and refreshes the
 * adapter. initData runs once: it builds the adapter with image-sizing and click callbacks, hooks
 * load-more, and requests the first page. loadData fetches LIMIT items from offset SKIP. The first
 * page also supplies the topic items, so the header is built and added before the adapter is set.
 */
package com.ixdetro.pictalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.adapt.FeasetDayListViewAdapt;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.ui.LoadMoreListView;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;

import java.util.ArrayList;

public class FeastDayFragment extends AbstractFragment<MainActivity> {
	private static final int LIMIT = 30;// 每次加载数量
	/**
	 * Offset of the next page. It is set to the number of items already held after each successful
	 * load, and 0 marks that the header is not built yet.
	 */
	private int SKIP = 0;// 跳过的帐数
	/**
	 * Makes initData's setup and first request happen once per fragment instance, even if the view
	 * is recreated.
	 */
	private boolean isFirst = true;
	private View rootView = null;
	private LoadMoreListView mainListView = null;
	private ArrayList<FeastDay> feastDays = new ArrayList<FeastDay>();
	private FeasetDayListViewAdapt adapt;
	private ArrayList<FeastDay> topFeastDays = new ArrayList<FeastDay>();
	private LinearLayout headview_layout;
	private HorizontalScrollView head_ScrollView;
	/**
	 * Filled in the same order as topFeastDays, so index i in both refers to the same topic;
	 * refreshTopicImage relies on this pairing.
	 */
	private ArrayList<ImageView> topicImageVIews = new ArrayList<ImageView>();

	public ArrayList<FeastDay> getTopFeastDays() {
		return topFeastDays;
	}

	public FeastDayFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.ft_fd_index, container, false);
		return view;
	}

	@Override
	public void initView(View view) {
		// A kept list view means the fragment's view is being shown again. In that case only the
		// images are reloaded and no new request is made.
		if (mainListView == null) {
			mainListView = (LoadMoreListView) view.findViewById(R.id.listview);
		} else {
			if (head_ScrollView != null) {
				refreshTopicImage();
				adapt.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 刷新滚动图片
	 */
	private void refreshTopicImage() {
		// Runs over the image views, not over topFeastDays, so only topics that already have a
		// header view are reloaded.
		for (int i = 0; i < topicImageVIews.size(); i++) {
			FeastDay feastDay = topFeastDays.get(i);
			ImageView imageView = topicImageVIews.get(i);
			// The cache file is named by the hashCode of the thumbnail URL, so the same URL maps
			// to the same cached file here, in the header builder and in the list.
			ImageFile imageFile = new ImageFile(getMainActivity()
					.getCacheDirPath(), ""
					+ topFeastDays.get(i).getThumbURL().hashCode());
			imageFile.setImageWH(feastDay.getThumb_X(), feastDay.getThumb_Y());
			imageFile.setDownUrl(feastDay.getThumbURL());
			getMainActivity().getmImageFetcher().loadImage(imageFile, imageView);
		}
	}

	private View createListHeaderView(ArrayList<FeastDay> datas) {
		LayoutInflater ll = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = ll.inflate(R.layout.header_view, null);
		head_ScrollView = (HorizontalScrollView) view
				.findViewById(R.id.header_scrollview);
		headview_layout = (LinearLayout) view
				.findViewById(R.id.content_linearlayout);
		int padding = CommonUtil.dip2px(context, 10.0f);
		// Fits four thumbnails with five gaps across the screen; for example, displayW 1080 and
		// padding 30 give (1080 - 150) / 4 = 232.
		float TopicItemW = (displayW - padding * 5) / 4;
		for (int i = 0; i < datas.size(); i++) {
			FeastDay feastDay = datas.get(i);
			View headerviewitem_inflater = ll.inflate(
					R.layout.header_view_item, null);
			View headitem = headerviewitem_inflater
					.findViewById(R.id.headerviewitem_layout);
			TextView textView = (TextView) headerviewitem_inflater
					.findViewById(R.id.headerviewitem_text);
			textView.setText(feastDay.getTitle());
			ImageView imageView = (ImageView) headerviewitem_inflater
					.findViewById(R.id.headerviewitem_image);
			// Scales the thumbnail to the item width and keeps its aspect ratio. A 464x300
			// thumbnail with width 232 gives scal 2 and a height of 150.
			float scal = ((float) feastDay.getThumb_X()) / TopicItemW;// 计算缩放比例
			float TopicItemH = ((float) feastDay.getThumb_Y()) / scal;
			imageView.getLayoutParams().width = (int) TopicItemW;
			imageView.getLayoutParams().height = (int) TopicItemH;
			textView.getLayoutParams().width = (int) TopicItemW;
			// The last item gets no right padding, so the strip ends without a trailing gap.
			if (i == datas.size() - 1) {
				headitem.setPadding(0, padding, 0, 0);
			} else {
				headitem.setPadding(0, padding, padding, 0);
			}
			ImageFile imageFile = new ImageFile(getMainActivity()
					.getCacheDirPath(), ""
					+ feastDay.getThumbURL().hashCode());
			imageFile.setImageWH((int) TopicItemW, (int) TopicItemH);
			imageFile.setDownUrl(feastDay.getThumbURL());
			getMainActivity().getmImageFetcher().loadImage(imageFile, imageView);
			setViewOnClickListener(i, imageView);
			topicImageVIews.add(imageView);
			headview_layout.addView(headitem);
		}
		return head_ScrollView;
	}

	@Override
	public void initListener() {
	}

	private void setViewOnClickListener(final int index, ImageView imageView) {
		// The listener reads topFeastDays at click time by the captured index. It also clears the
		// active feast day before opening the template list.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_key",
						topFeastDays.get(index));
				Fragment fragment = new FeastDayTemplateListFragment();
				fragment.setArguments(bundle);
				getMainActivity().addFragment(fragment);
				getMainActivity().getApp().setActiveFeastDay(null);
			}
		});
	}

	@Override
	public void initData() {
		if (isFirst) {
			isFirst = false;
			adapt = new FeasetDayListViewAdapt(context, feastDays);
			adapt.setImageLoadListener(new FeasetDayListViewAdapt.ImageLoadListener() {

				@Override
				public void load(FeastDay item, ImageView imageView) {
					ImageFile imageFile = new ImageFile(getMainActivity()
							.getCacheDirPath(), "" + item.getPic().hashCode());
					// The picture is fitted to the screen width less 20dp and keeps its aspect
					// ratio. For example, 1080 - 60 = 1020, and a 510x400 picture gets scal 2 and
					// a height of 800.
					int tempW = displayW
							- CommonUtil.dip2px(getActivity(), 20.0f);
					float scal = ((float) tempW) / item.getPicsize_X();
					int picShowW = tempW;
					int picShowH = (int) (item.getPicsize_Y() * scal);
					// The cast requires the item image's parent to be a FrameLayout; any other
					// parent would throw ClassCastException here.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView
							.getLayoutParams();
					layoutParams.width = picShowW;
					layoutParams.height = picShowH;
					imageView.setLayoutParams(layoutParams);
					imageFile.setImageWH(picShowW, picShowH);
					imageFile.setDownUrl(item.getPic());
					getMainActivity().getmImageFetcher().loadImage(imageFile,
							imageView);
				}

				@Override
				public void onclick(FeastDay item) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bundle_key", item);
					Fragment fragment = new FeastDayDetailFragment();
					fragment.setArguments(bundle);
					getMainActivity().addFragment(fragment);
					// Unlike the header click, this records the tapped item as the active feast
					// day.
					getMainActivity().getApp().setActiveFeastDay(item);
				}
			});
			
			mainListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// The "false" tag is set once a short page arrives. Later scrolls to the end
					// then finish the loading state at once, with no request.
					if (mainListView.getTag() != null && mainListView.getTag().equals("false")) {
						mainListView.onLoadMoreComplete();
					} else {
						loadData();
					}
				}
			});
			loadData();
		}
	}

	private void setListViewAdapter() {
		mainListView.setAdapter(adapt);
	}

	private void loadTopicData() {
		String datasURL = String.format(C.URL.DIY_TOPIC_LIST(), 0, LIMIT);
		getAsyncHttpClient().get(context, datasURL,
				new JsonHttpResponseHandler<ArrayList<FeastDay>>() {
					@Override
					protected ArrayList<FeastDay> parseResponse(
							String responseBody) throws Throwable {
						ArrayList<FeastDay> topFeastDays = JsonResolve
								.getFeastDays(responseBody);
						return topFeastDays;
					}

					@Override
					public void onSuccess(int i,
							org.apache.http.Header[] headers,
							String rawJsonResponse,
							ArrayList<FeastDay> response) {
						topFeastDays.addAll(response);
						createListHeaderView(topFeastDays);
						mainListView.addHeaderView(head_ScrollView);
					}

					@Override
					public void onFailure(
							int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable,
							String rawJsonData,
							ArrayList<FeastDay> errorResponse) {

					}
				});
	}

	private void loadData() {
		getAsyncHttpClient().get(context,
				String.format(C.URL.DIY_DAY_LIST(), SKIP, LIMIT),
				new JsonHttpResponseHandler<ArrayList<FeastDay>>() {
					@Override
					protected ArrayList<FeastDay> parseResponse(
							String responseBody) throws Throwable {
						ArrayList<FeastDay> feastDay = JsonResolve
								.getFeastDays(responseBody);
						return feastDay;
					}

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							String rawJsonResponse,
							ArrayList<FeastDay> response) {
						// Only the first page builds the header, from the topic items in the same
						// response. addHeaderView comes before setAdapter, which older ListView
						// versions require.
						if (SKIP == 0) {
							ArrayList<FeastDay> arrayList = JsonResolve
									.getTopicFeastDays(rawJsonResponse);
							topFeastDays.addAll(arrayList);
							createListHeaderView(topFeastDays);
							mainListView.addHeaderView(head_ScrollView);
							setListViewAdapter();
						}
						if (response != null) {
							feastDays.addAll(response);
							adapt.notifyDataSetChanged();
							// A page shorter than LIMIT means the server has no more items. For
							// example, 12 items with LIMIT 30 mark the end.
							if (LIMIT > response.size()) {
								// 记住已经加到尾部了
								mainListView.setTag("false");
							}
							// The next request starts after every item now held.
							SKIP = feastDays.size();
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, String rawJsonData,
							ArrayList<FeastDay> errorResponse) {
						throwable.printStackTrace();
					}

					@Override
					public void onFinish() {
						// Clears the list's loading indicator once the request is over, so that
						// load-more can fire again.
						mainListView.onLoadMoreComplete();
						super.onFinish();
					}
				});
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		// Shares the activity's HTTP client instead of creating one per fragment.
		return getMainActivity().getClient();
	}

	@Override
	public MainActivity getMainActivity() {
		// getActivity() returns null while the fragment is not attached, so callers using this
		// after detach would get null.
		return (MainActivity) getActivity();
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
		return "news_list";
	}

	@Override
	public String getDid() {
		return "";
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
