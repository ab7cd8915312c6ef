/*
 * Inflates the ft_fd_index layout once and reuses that view. Its init steps do nothing, and each
 * analytics getter returns null.
 */
package com.ixdetro.pictalk.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.http.AsyncHttpClient;

public class CropImageFragment extends AbstractFragment<MainActivity> {
    private View rootView;
    private Uri uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        // The view is kept across onCreateView calls. When it is reused, it is first removed from
        // its old parent, because Android will not add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ft_fd_index, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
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
    public String getTemPlateID() {
        return null;
    }

    @Override
    public String getImageID() {
        return null;
    }

    @Override
    public String getPageName() {
        // This null is set as the page name in the base class's analytics record.
        return null;
    }

    @Override
    public String getDid() {
        return null;
    }

}
