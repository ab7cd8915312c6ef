/*
 * Shows a square ViewPager of DiyImages, starting from a list and an index passed in the fragment
 * arguments, with a top bar that has back and download buttons. The list is also fetched from the
 * server in pages of LIMIT items. allDiyImages is the one list that the adapter shows, the loaders
 * append to and every "current image" lookup reads by pager position. SKIP, noMore and getDataing
 * together stop a fetch from running twice at once or going past the end. onCreate must fill the
 * list before initView builds the adapter, and initListener starts the first fetch after the
 * listeners are wired. Sharing is inherited from ShareFragment, which uses the image on the
 * current page.
 */
package com.ixdetro.pictalk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.adapt.CustomViewPageAdapter;
import com.ixdetro.pictalk.analysis.AnalysisEventManager;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.ActiveFeastDay;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.task.PicTalkLoadTask;
import com.ixdetro.pictalk.task.PicTalkSaveTask;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;

import java.util.ArrayList;

import org.apache.http.Header;

public class ShowAllFragment extends ShareFragment<MainActivity> {
    protected ViewPager viewPager;
    protected Button mainLeft, mainRight;
    protected TextView mainTitle;

    protected String titleString = null;
    /**
     * The number of items asked for per request; a reply shorter than this marks the end of the
     * list.
     */
    protected static final int LIMIT = 36;
    /**
     * noMore stays true once the end is detected; getDataing is true while a request is in flight,
     * so overlapping fetches are ignored.
     */
    protected boolean noMore = false, getDataing = false;
    /**
     * When true, loadImageDatas uses the general list URL, which is formatted without the did.
     */
    private boolean isGeneral = false;

    protected CustomViewPageAdapter customViewPageAdapter = null;
    int initIndex = 0;
    /**
     * The offset for the next fetch, kept equal to the number of images already held.
     */
    protected int SKIP = 0;

    private Toast mToast;


    /**
     * The same list object is handed to the adapter, so appending to it and then notifying the
     * adapter updates the pager.
     */
    protected ArrayList<DiyImage> allDiyImages = new ArrayList<DiyImage>();

    /**
     * Bitmap and title are left null; onCreate still needs arguments that hold the image list and
     * the start index.
     */
    public ShowAllFragment() {
        this(null, null);
    }

    public ShowAllFragment(Bitmap bitmap, String title) {
        super(bitmap);

        titleString = title;
    }

    public ShowAllFragment(String title) {
        this(null, title);
    }

    public void setIsGeneral(boolean is) {
        this.isGeneral = is;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments() must be non-null and contain "Image_Datas"; a missing list makes addAll
        // throw.
        initIndex = bundle.getInt("current_indx");
        ArrayList<DiyImage> bundleImageList = (ArrayList<DiyImage>) bundle.getSerializable("Image_Datas");
        this.allDiyImages.addAll(bundleImageList);
        // Starts the server paging after the images that were passed in. For example, 10 passed
        // images give SKIP 10, so the first request asks for 36 items from offset 10.
        SKIP = this.allDiyImages.size();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initTopBarView(View view) {
        mainLeft = (Button) view.findViewById(R.id.main_ib_left);
        mainRight = (Button) view.findViewById(R.id.main_ib_right);
        mainTitle = (TextView) view.findViewById(R.id.main_title);

        // The default title resource is replaced whenever a title was given to the constructor.
        mainTitle.setText(R.string.show_title);
        if (titleString != null) {
            mainTitle.setText(titleString);
        }

        mainLeft.setBackgroundResource(R.drawable.topbar_back);
        mainRight.setBackgroundResource(R.drawable.topbar_download);

        // Both top-bar buttons are sized to 46×40 dp, converted to pixels for this device.
        int buttonWidth = CommonUtil.dip2px(getActivity(), 46);
        int buttonHeight = CommonUtil.dip2px(getActivity(), 40);

        RelativeLayout.LayoutParams paramsback = (RelativeLayout.LayoutParams) mainLeft.getLayoutParams();
        paramsback.width = buttonWidth;
        paramsback.height = buttonHeight;

        RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) mainRight.getLayoutParams();
        paramsRight.width = buttonWidth;
        paramsRight.height = buttonHeight;
        mainRight.setLayoutParams(paramsRight);
    }

    @Override
    public void initView(View view) {
        initTopBarView(view);
        viewPager = (ViewPager) view.findViewById(R.id.show_all_imageviewpage);
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.width = displayW;
        // Width and height are both displayW, which makes the pager square and as wide as the
        // display.
        lp.height = displayW;
        viewPager.setLayoutParams(lp);

        customViewPageAdapter = new CustomViewPageAdapter(getActivity(), allDiyImages);
        customViewPageAdapter.setImageLoadListener(new CustomViewPageAdapter.ImageLoadListener() {
            @Override
            public void load(DiyImage diyImage, ImageView imageView) {
                // The cache file is named after the hashCode of the origin URL, so the same URL
                // always maps to the same cached file.
                ImageFile imageFile = new ImageFile(getMainActivity().getCacheDirPath(), "" + diyImage.getOrigin().hashCode());
                imageFile.setImageWH(displayW, displayW);
                imageFile.setDownUrl(diyImage.getOrigin());
                getMainActivity().getmImageFetcher().loadImage(imageFile, imageView);
            }

            @Override
            public void loadMoreDatas() {
                // The adapter can ask for more data itself; this goes through the same guarded
                // loader as the edge swipe.
                loadImageDatas();
            }
        });
        viewPager.setAdapter(customViewPageAdapter);
        // The start index is applied after the adapter is set, so the page at that index exists.
        viewPager.setCurrentItem(initIndex);
        // Sets up the inherited share buttons on this same view.
        super.initView(view);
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
                //保存当前的一张图片
                if (!StorageManager.getInstance().hasSD()) {//检查sd卡是否存在
                    // Without an SD card, only a toast is shown: nothing is downloaded and no
                    // analytics event is recorded.
                    Toast.makeText(ShowAllFragment.this.context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                } else {
                    // The image is taken now, so the file is named after it even if the pager moves on.
                    final DiyImage image = getCurrentDiyImageData();
                    new PicTalkLoadTask(getMainActivity(), image) {

                        @Override
                        protected void onPreExecute() {

                        }

                        @Override
                        protected void onPostExecute(byte[] result) {
                            if (result != null) {//下载成功
                                // The download is decoded toward 720×720 pixels and saved under
                                // the image's id.
                                Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromByte(result, 720, 720, null);
                                String fileName = image.get_id();

                                new PicTalkSaveTask(getMainActivity(), bitmap, fileName).execute();
                            }
                        }
                    }.execute(new FeastDayTemplate[0]);
                    // The download event is recorded as soon as the request starts, whether or not
                    // it later succeeds.
                    AnalysisEventManager.setEventUpDownToPrefs(getMainActivity(), ShowAllFragment.this, AnalysisEventManager.EVENT_KEY.down);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Any scroll-state change sets this flag, and a scroll callback with a non-zero pixel
            // offset clears it. Edge notices therefore fire only when a drag produces no movement,
            // as happens when the user drags past the first or last page.
            private boolean showNotice = false;

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                if (i2 != 0) {
                    showNotice = false;
                }
                // Dragging at the first page only reports that there is nothing more; no fetch is
                // made.
                if (i == 0 && showNotice) {
                    String string = context.getString(R.string.no_more);
                    showToast(string);
                } else if (i + 1 == customViewPageAdapter.getCount()
                        && showNotice) { // 加载更多
                    // At the last page the user either sees the end notice, or sees a loading
                    // notice while a fetch starts; repeated drags during a fetch are ignored
                    // inside loadImageDatas.
                    if (noMore) {
                        String string = context
                                .getString(R.string.no_more);
                        showToast(string);
                    } else {
                        String string = context
                                .getString(R.string.loading_desc);
                        showToast(string);
                        loadImageDatas();
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                addPageAnalytic();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                showNotice = true;
            }
        });

        // The share buttons are wired only after initView has run, and the first page fetch starts
        // once all listeners are in place.
        super.initListener();
        loadImageDatas();
    }

    @Override
    public void initData() {
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        // This client is also used by ShareFragment.onDestroy to send the queued analytics events.
        return getMainActivity().getClient();
    }

    @Override
    public MainActivity getMainActivity() {
        // getActivity() is null while the fragment is not attached, so callers that dereference
        // this need an attached fragment.
        return (MainActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.ft_fd_show, container, false);
    }


    @Override
    public String getTemPlateID() {
        return null;
    }

    @Override
    public String getImageID() {
        final DiyImage diyImage;
        if (viewPager == null) {
            // Before the pager exists, the start index stands in for the current page; an empty
            // list makes get throw.
            diyImage = this.allDiyImages.get(initIndex);
        } else {
            diyImage = this.allDiyImages.get(viewPager.getCurrentItem());
        }

        return diyImage.get_id();
    }

    @Override
    public String getPageName() {
        return "finish_other";
    }

    public String getServerURL() {
        return C.URL.DIY_IMG_LIST();
    }

    public String getGeneralServerURL() {
        return C.URL.DIY_GeneralIMG_LIST();
    }

    @Override
    public String getShareToWxSessionURL() {
        // The web link is the share base URL with the current image's id appended.
        return String.format("%s%s", C.URL.ShareDiyImageInWeb(), getImageID());
    }

    @Override
    public DiyImage getCurrentDiyImageData() {
        DiyImage diyImage = null;
        if (viewPager == null) {
            diyImage = this.allDiyImages.get(initIndex);
        } else {
            diyImage = this.allDiyImages.get(viewPager.getCurrentItem());
        }

        return diyImage == null ? null : diyImage;
    }

    @Override
    public String getDid() {

        // Falls back to an empty string when there is no current image, which also turns off the
        // did check in ShowOfficialFragment.loadImageDatas.
        return getCurrentDiyImageData() != null ? getCurrentDiyImageData().getDid() : "";
    }

    @Override
    public String getTempSavedPath() {
        // ShareFragment.addWXPlatform shares this file in preference to the bitmap when the path
        // is non-empty.
        DiyImage diyImage = allDiyImages.get(viewPager.getCurrentItem());

        return diyImage == null ? null : diyImage.getTempSavePath();
    }

    public void showToast(String text) {
        // One Toast is kept and reused, so repeated edge notices replace the text instead of
        // queuing separate toasts.
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 加载图片列表
     */
    protected void loadImageDatas() {
        // Requests are skipped after the end has been reached or while one is already running.
        if (!noMore && !getDataing) {
            String getDatasURL;
            if (this.isGeneral) {
                // The URL templates are filled in order: the general template takes skip and
                // limit, and the other template takes did, skip and limit. With SKIP 10, the
                // general template gets 10 and 36.
                getDatasURL = String.format(getGeneralServerURL(), SKIP, LIMIT);
            } else {
                getDatasURL = String.format(getServerURL(), getDid(), SKIP, LIMIT);
            }
            // Set before the request is sent and cleared in onFinish.
            getDataing = true;
            getMainActivity().getClient().get(context, getDatasURL, new JsonHttpResponseHandler<ActiveFeastDay>() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawResponse, ActiveFeastDay response) {

                    if (response != null) {
                        int oldSize = allDiyImages.size();
                        allDiyImages.addAll(response.getAllList());
                        customViewPageAdapter.setDataList(allDiyImages);
                        customViewPageAdapter.notifyDataSetChanged();

                        int now = response.getAllList().size();
                        // The list is at its end when a reply holds fewer than LIMIT items or adds
                        // nothing. For example, 36 items keep paging with SKIP raised by 36, while
                        // 20 items set noMore.
                        if (LIMIT > now || oldSize == allDiyImages.size()) {
                            noMore = true;
                        }

                        SKIP = allDiyImages.size();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, ActiveFeastDay errorResponse) {

                }

                @Override
                protected ActiveFeastDay parseResponse(String responseBody) throws Throwable {
                    return JsonResolve.getAllDiyImage(responseBody);
                }

                @Override
                public void onFinish() {
                    getDataing = false;
                    super.onFinish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page analytics are sent whenever the fragment pauses.
        sendPageAnalytic();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
