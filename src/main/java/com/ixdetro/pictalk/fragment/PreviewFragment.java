/*
 * Shows a bitmap passed through the constructor as a full-width square, with a close button that
 * pops this fragment off the activity's stack. It has no HTTP client, and it returns null for the
 * template and image ids. The did comes only from the two-argument constructor and is otherwise
 * reported as an empty string.
 */
package com.ixdetro.pictalk.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MakeDiyActivity;
import com.ixdetro.pictalk.http.AsyncHttpClient;

public class PreviewFragment extends AbstractFragment<MakeDiyActivity> {
    private ImageView preView;
    private Bitmap bitmap;
    private String did;
    private Button close;

    public PreviewFragment() {
        super();
    }

    public PreviewFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public PreviewFragment(Bitmap bitmap, String did) {
        this(bitmap);
        this.did = did;
    }


    @Override
    public void initView(View view) {

        // Passing a null listener still marks the root view clickable, so taps on it are absorbed
        // instead of reaching views beneath.
        view.setOnClickListener(null);

        this.close = (Button) view.findViewById(R.id.preclose);

        this.preView = (ImageView) view.findViewById(R.id.preview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preView.getLayoutParams();
        // Width and height both equal displayW, which gives a square as wide as the screen.
        params.width = displayW;
        params.height = displayW;
        preView.setLayoutParams(params);
    }

    @Override
    public void initListener() {
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getMainActivity().popTopFragment();
            }
        });
    }

    @Override
    public void initData() {
        // With the no-argument constructor the bitmap is null and the view shows no image.
        this.preView.setImageBitmap(bitmap);
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    @Override
    public MakeDiyActivity getMainActivity() {
        return (MakeDiyActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.ft_fd_preview, container, false);
    }



    @Override
    public String getDid() {
        // Returns an empty string instead of null when no did was given.
        return did != null ? did : "";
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
        return "preview";
    }


}
