/*
 * Shows a splash image and removes itself from the activity's fragment stack in one of two ways:
 * when the root view is tapped, or four seconds after the fragment resumes. initData shows the
 * image. It also starts a background thread that asks SplashManager to sync. A new timer is
 * created in each onResume and cancelled in onPause, so a splash that is paused waits a full four
 * seconds again after it resumes.
 */
package com.ixdetro.pictalk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.manager.SplashManager;
import com.ixdetro.pictalk.util.BitmapUtil;

/**
 * Splash screen that closes itself on tap or after a countdown.
 */
public class SplashFragment extends AbstractFragment<MainActivity> {

    /**
     * Holds only the timer created by the latest onResume. It stays null until the first onResume
     * runs.
     */
    private CountDownTimer splashCDT;

    private LinearLayout splash_root;

    private ImageView splash_image;

    @Override
    public void onResume() {
        startTimerCutDown();
        super.onResume();
    }

    @Override
    public void initView(View view) {
        splash_root = ((LinearLayout) view.findViewById(R.id.splash_root));
        splash_image = (ImageView) view.findViewById(R.id.splash_image);

    }

    @Override
    public void initListener() {
        splash_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the timer's onFinish, so a tap closes the splash before the
                // countdown ends.
                getMainActivity().popTopFragment();
            }
        });
    }

    @Override
    public void initData() {
        // Today's synced splash when one is on storage, else the bundled one; the sync for later
        // starts runs off the main thread.
        Bitmap splash = SplashManager.getInstance().getSplashImg(context);
        // A null result from SplashManager falls back to the bundled drawable, so the image view
        // always gets a bitmap to show.
        splash_image.setImageBitmap(splash != null ? splash : BitmapUtil.getBitmapByResid(context, R.drawable.splash));
        // The thread keeps only the application context, which lives as long as the process,
        // rather than this fragment's context.
        final Context appContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                SplashManager.getInstance().splashSync(appContext);
            }
        }.start();
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    @Override
    public MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.ft_fd_splash, container, false);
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
        return "splash";
    }

    private void startTimerCutDown() {
        // The countdown runs 4000 ms with a tick every 1000 ms. onTick does nothing, so the only
        // effect is onFinish popping this fragment after four seconds.
        splashCDT = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getMainActivity().popTopFragment();
            }
        };
        splashCDT.start();
    }

    @Override
    public void onPause() {
        // Guards against a pause that arrives before any onResume has created a timer.
        if (splashCDT != null) {
            splashCDT.cancel();
        }
        super.onPause();
    }
}
