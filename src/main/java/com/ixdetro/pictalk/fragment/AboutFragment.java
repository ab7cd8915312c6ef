/*
 * Shows the about screen, which has the app version line, a button that opens the feedback screen
 * and a top-bar back button that calls the main activity's popTopFragment. The base class runs
 * initView, initData and initListener in that order, so the buttons found in initView already
 * exist when their listeners are attached.
 */
package com.ixdetro.pictalk.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.manager.ConfManager;
import com.ixdetro.pictalk.util.CommonUtil;
import com.umeng.fb.FeedbackAgent;

public class AboutFragment extends AbstractFragment<MainActivity> {

    private Button fbakc;
    private TextView verison;
    protected Button mainLeft;

    @Override
    public void initView(View v) {
        fbakc = (Button) v.findViewById(R.id.about_fback);
        verison = (TextView) v.findViewById(R.id.about_version);
        initTopBarView(v);
    }

    /**
     * Reuses the shared top-bar left button as a back button and sizes it to 46 by 40 dp,
     * converted to pixels for the screen density. The new size is written into the button's
     * existing layout params.
     */
    public void initTopBarView(View rootView) {
        mainLeft = (Button) rootView.findViewById(R.id.main_ib_left);
        mainLeft.setBackgroundResource(R.drawable.topbar_back);
        RelativeLayout.LayoutParams paramsback = (RelativeLayout.LayoutParams) mainLeft
                .getLayoutParams();
        paramsback.width = CommonUtil.dip2px(getActivity(), 46.0F);
        paramsback.height = CommonUtil.dip2px(getActivity(), 40.0F);

    }

    @Override
    public void initListener() {
        fbakc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // context was set in the base class's onCreate, which runs before onCreateView, so
                // it is already filled when this listener is built.
                FeedbackAgent agent = new FeedbackAgent(context);
                agent.startFeedbackActivity();
            }
        });

        mainLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutFragment.this.getMainActivity().popTopFragment();

            }
        });
    }

    @Override
    public void initData() {
        // Fills the about_version format string with the version name ConfManager reports for this
        // context.
        verison.setText(String.format(getString(R.string.about_version),
                ConfManager.getInstance().getVersionName(context)));
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    @Override
    public MainActivity getMainActivity() {

        return (MainActivity) this.getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.ft_fd_about, container, false);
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
        // Stored as the page name in the analytics record the base class builds in onCreate.
        return "about";
    }

}
