/*
 * Applies ShowAllFragment's pager to official images: it reports a different page name, list URL
 * and WeChat share link, and it replaces the loader. The loader parses the reply as a plain list
 * of DiyImages and only sends a request when the current image has a non-empty did. It keeps the
 * same paging state as its parent (SKIP, LIMIT, noMore, getDataing), but it clears getDataing in
 * onSuccess and onFailure instead of in onFinish.
 */
package com.ixdetro.pictalk.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.JsonResolve;

import java.util.ArrayList;

import org.apache.http.Header;

public class ShowOfficialFragment extends ShowAllFragment {

    public ShowOfficialFragment() {
        super();
    }

    public ShowOfficialFragment(Bitmap bitmap, String title) {
        super(bitmap, title);
    }

    public ShowOfficialFragment(String title) {
        super(title);
    }

    @Override
    public String getPageName() {
        return "official";
    }

    @Override
    public String getServerURL() {
        // This template is filled with the did, skip and limit, in that order, by loadImageDatas
        // below.
        return C.URL.DIY_OFFICAL_LIST();
    }

    @Override
    public String getShareToWxSessionURL() {
        return String.format("%s%s", C.URL.ShareOfficialImageInWeb(), this.getImageID());
    }

    @Override
    protected void loadImageDatas() {
        // Without a did no request is sent and getDataing is left unchanged, so a later call can
        // still start the fetch.
        if (!noMore && !getDataing && !TextUtils.isEmpty(getDid())) {
            getDataing = true;
            getMainActivity().getClient().get(context, String.format(getServerURL(), getDid(), SKIP, LIMIT), new JsonHttpResponseHandler<ArrayList<DiyImage>>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawResponse, ArrayList<DiyImage> response) {
                    if (response != null) {
                        int oldSize = allDiyImages.size();
                        allDiyImages.addAll(response);
                        customViewPageAdapter.notifyDataSetChanged();

                        int now = response.size();
                        // The same end rule as the parent: a short reply or no growth sets noMore.
                        if (LIMIT > now || oldSize == allDiyImages.size()) {
                            noMore = true;
                        }

                        SKIP = allDiyImages.size();
                    }
                    // getDataing is cleared here and in onFailure because this handler's onFinish
                    // only calls super.
                    getDataing = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, ArrayList<DiyImage> errorResponse) {
                    getDataing = false;
                }

                @Override
                protected ArrayList<DiyImage> parseResponse(String responseBody) throws Throwable {
                    return JsonResolve.getOfficialImageInfos(responseBody);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }
}
