/*
 * Extends the template list with a header row of topic thumbnails. onCreate copies the topics from
 * the arguments before calling super. initView builds the header after super.initView and adds it
 * to listView. Tapping a thumbnail opens a FeastDayTemplateListFragment for that topic and clears
 * the app's active feast day, which onResume also clears.
 */
package com.ixdetro.pictalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.util.CommonUtil;

import java.util.ArrayList;

public class GeneralTemplateListFragment extends FeastDayTemplateListFragment {

    public static final String TOPIC_ARRAYLIST = "topic_arraylist";

    private LinearLayout head_layout;

    private LinearLayout headcontentview_layout;

    /**
     * A local copy of the topics. It stays empty when the argument is missing, which gives a
     * header with no items.
     */
    private ArrayList<FeastDay> topFeastDays = new ArrayList<FeastDay>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ArrayList<FeastDay> arrayList = (ArrayList<FeastDay>) bundle.getSerializable(TOPIC_ARRAYLIST);
            if (arrayList != null) {
                topFeastDays.addAll(arrayList);
            }
        }

        super.onCreate(savedInstanceState);

    }

    public void initView(View view) {
        super.initView(view);
        head_layout = (LinearLayout) createListHeaderView(topFeastDays);
        listView.addHeaderView(head_layout);

    }

    /**
     * 创建listViewHeadView
     */
    private View createListHeaderView(ArrayList<FeastDay> arrayList) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.general_head_view, null);
        head_layout = (LinearLayout) root.findViewById(R.id.header_layout);
        headcontentview_layout = (LinearLayout) root.findViewById(R.id.content_linearlayout);
        int W = CommonUtil.dip2px(context, 10);
        // Width of each item, sized for four per row with five 10dp gaps. The subtraction and
        // division are integer before the float conversion; for example, displayW 1080 and W 30
        // gives 930 / 4 = 232.
        float TopicItemW = (displayW - W * 5) / 4;

        for (int i = 0; i < arrayList.size(); i++) {

            final FeastDay feastDay = arrayList.get(i);
            View headerviewitem_inflater = inflater.inflate(R.layout.header_view_item, null);
            View headitem = headerviewitem_inflater.findViewById(R.id.headerviewitem_layout);

            TextView textView = (TextView) headerviewitem_inflater.findViewById(R.id.headerviewitem_text);
            textView.setText(feastDay.getTitle());
            // The height keeps the thumbnail's aspect ratio. For example, a 464x300 thumbnail in a
            // 232 slot gives scale 2 and height 150.
            float scale = feastDay.getThumb_X() / TopicItemW;
            float TopicItemH = feastDay.getThumb_Y() / scale;
            ImageView imageView = (ImageView) headerviewitem_inflater.findViewById(R.id.headerviewitem_image);// 获取区域下的View
            imageView.getLayoutParams().width = (int) TopicItemW;
            imageView.getLayoutParams().height = (int) TopicItemH;
            textView.getLayoutParams().width = (int) TopicItemW;
            // 设置padding,实现span效果
            if (i == arrayList.size() - 1) {
                headitem.setPadding(0, W, 0, 0);
            } else {
                headitem.setPadding(0, W, W, 0);
            }

            // The cache file name is the hash code of the thumbnail URL, and the image is fetched
            // at the item size.
            ImageFile imageFile = new ImageFile(getMainActivity().getCacheDirPath(), "" + feastDay.getThumbURL().hashCode());
            imageFile.setImageWH((int) TopicItemW, (int) TopicItemH);
            imageFile.setDownUrl(feastDay.getThumbURL());

            getMainActivity().getmImageFetcher().loadImage(imageFile, imageView);

            // The listener captures the index into topFeastDays, the same list the header was
            // built from, so tap positions match the topics.
            setViewOnClickListener(i, imageView);

            headcontentview_layout.addView(headitem);
        }
        return head_layout;
    }

    /**
     * 给view添加点击事件
     */
    private void setViewOnClickListener(final int index, ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The topic is passed under "bundle_key" to a plain FeastDayTemplateListFragment
                // pushed onto the activity.
                bundle.putSerializable("bundle_key", topFeastDays.get(index));
                Fragment fragment = new FeastDayTemplateListFragment();
                fragment.setArguments(bundle);
                getMainActivity().addFragment(fragment);
                
                getMainActivity().getApp().setActiveFeastDay(null);
            }
        });
    }

    @Override
    public String getPageName() {
        return "template_list_all";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this list always clears any active feast day.
        getMainActivity().getApp().setActiveFeastDay(null);

    }

}
