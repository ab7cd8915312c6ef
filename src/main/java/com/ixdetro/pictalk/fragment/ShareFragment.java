/*
 * Shows four share buttons (WeChat friend, WeChat timeline, Sina Weibo and "more") and sends one
 * image to the chosen target through ShareManager, then records an analytics event for that
 * target. On a click, ShareListener gets the image in this order: it downloads and decodes the
 * subclass's current DiyImage with PicTalkLoadTask, or else it uses the bitmap given to the
 * constructor, or else it shows a "No image" toast. shareBitmap then dispatches on the clicked
 * view's id. initView must run before initListener, because the listeners are attached to the
 * views that initView looks up. Subclasses supply the current image, the WeChat link and a saved
 * file path, and on destroy the queued analytics events are sent with the subclass's HTTP client.
 */
package com.ixdetro.pictalk.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.AbstractFragmentActivity;
import com.ixdetro.pictalk.analysis.AnalysisEventManager;
import com.ixdetro.pictalk.analysis.SendUtil;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.manager.ShareManager;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.task.PicTalkLoadTask;
import com.ixdetro.pictalk.task.SaveFileFromBitmapTask;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public abstract class ShareFragment<T> extends AbstractFragment<AbstractFragmentActivity> {
    private TextView weixin_session;
    private TextView weixin_circle;
    private TextView sina_weibo;
    private TextView share_other;


    /**
     * Reset to false at the start of every shareBitmap call and set to true only in the
     * WeChat-friend branch, so it reflects the most recent share target.
     */
    protected boolean isShareToWX = false;

    /**
     * Leaves bitmap null, so a click can only share when getCurrentDiyImageData returns an image;
     * otherwise the click shows the "No image" toast.
     */
    protected ShareFragment() {

    }

    /**
     * This bitmap is only a fallback: a click uses it only when getCurrentDiyImageData returns
     * null.
     */
    public ShareFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    protected Bitmap bitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view) {
        weixin_session = (TextView) view.findViewById(R.id.weixin_session_desc);
        weixin_circle = (TextView) view.findViewById(R.id.weixin_circle_desc);
        sina_weibo = (TextView) view.findViewById(R.id.sina_weibo_desc);
        share_other = (TextView) view.findViewById(R.id.share_other_desc);

        // Each icon is 40 dp square, converted to pixels. setBounds is required because
        // setCompoundDrawables draws a drawable with its current bounds, and without them the
        // icons would have zero size.
        int dp = CommonUtil.dip2px(context, 40);
        Drawable wx_session = context.getResources().getDrawable(R.drawable.share_session);
        wx_session.setBounds(0, 0, dp, dp);
        weixin_session.setCompoundDrawables(null, wx_session, null, null);

        Drawable wx_sircle = context.getResources().getDrawable(R.drawable.share_timeline);
        wx_sircle.setBounds(0, 0, dp, dp);
        weixin_circle.setCompoundDrawables(null, wx_sircle, null, null);

        Drawable sinaDrawable = context.getResources().getDrawable(R.drawable.share_sinaweibo);
        sinaDrawable.setBounds(0, 0, dp, dp);
        sina_weibo.setCompoundDrawables(null, sinaDrawable, null, null);

        Drawable otherDrawable = context.getResources().getDrawable(R.drawable.share_more);
        otherDrawable.setBounds(0, 0, dp, dp);
        share_other.setCompoundDrawables(null, otherDrawable, null, null);

    }

    @Override
    public void initListener() {

        // All four buttons share the same behaviour; the listener decides which target to use from
        // the clicked view's id.
        weixin_session.setOnClickListener(new ShareListener());
        weixin_circle.setOnClickListener(new ShareListener());
        sina_weibo.setOnClickListener(new ShareListener());
        share_other.setOnClickListener(new ShareListener());

    }

    private class ShareListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // A subclass's DiyImage takes priority over the constructor bitmap, and that image is
            // re-downloaded on every click.
            if (getCurrentDiyImageData() != null) {
                // The download runs asynchronously; v is captured so the share target is still
                // known when the bytes arrive.
                new PicTalkLoadTask(getMainActivity(), getCurrentDiyImageData()) {

                    @Override
                    protected void onPostExecute(byte[] result) {

                        // If the download fails (null result), nothing is shared and no message is
                        // shown.
                        if (result != null) {//下载成功
                            // The downloaded bytes are decoded with sampling toward 720×720
                            // pixels, with no extra decode options.
                            Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromByte(result, 720, 720, null);

                            shareBitmap(bitmap, v);
                        }
                    }
                }.execute(new FeastDayTemplate[0]);
            } else if (bitmap != null) {
                shareBitmap(bitmap, v);
            } else {
                Toast.makeText(ShareFragment.this.context, "No image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareBitmap(final Bitmap bitmap, final View v) {
        isShareToWX = false;

        // Falls back to an empty string, so the analytics calls never receive a null id.
        String id = "";
        if (!TextUtils.isEmpty(getDid())) {
            id = getDid();
        }
        switch (v.getId()) {
            case R.id.weixin_session_desc: //微信好友
                isShareToWX = true;
                // Only the WeChat-friend branch checks for an image id; if getImageID returns
                // null, this share and its analytics event are both skipped.
                if (this.getImageID() != null) {
                    this.addWXPlatform(bitmap);
                    AnalysisEventManager.setEventShareToPrefs(getMainActivity(), this, id, AnalysisEventManager.EVENT_KEY.share, AnalysisEventManager.EVENT_SHARE_VALUE.weixin);
                }
                break;
            case R.id.sina_weibo_desc://新浪微博
                this.addSinaPlatform(bitmap);
                AnalysisEventManager.setEventShareToPrefs(getMainActivity(), this, id, AnalysisEventManager.EVENT_KEY.share, AnalysisEventManager.EVENT_SHARE_VALUE.weibo);
                break;
            case R.id.weixin_circle_desc: //微信朋友圈
                this.addWXCirclePlatform(bitmap);
                AnalysisEventManager.setEventShareToPrefs(getMainActivity(), this, id, AnalysisEventManager.EVENT_KEY.share, AnalysisEventManager.EVENT_SHARE_VALUE.pengyou);
                break;
            case R.id.share_other_desc: //更多分享
                this.addOtherPlatform(bitmap);
                AnalysisEventManager.setEventShareToPrefs(getMainActivity(), this, id, AnalysisEventManager.EVENT_KEY.share, AnalysisEventManager.EVENT_SHARE_VALUE.more);
                break;
            default:
                break;
        }
    }


    private Bitmap mergeBitmapForShare(Bitmap bitmap) {
        if (bitmap != null) {
            //先把截取的bitmap进行缩放
            if (bitmap.getWidth() != 720) {
                bitmap = BitmapUtil.zoom(bitmap, 720, 720);
            }

            //拼接顶部的图片
            Bitmap coverBitmap = BitmapUtil.getBitmapByResid(context, R.drawable.template_cover);
            Bitmap tempBitmap = BitmapUtil.combineBitmap(bitmap, coverBitmap);
            if (tempBitmap != null) {
                bitmap = BitmapUtil.combineBitmap(bitmap, coverBitmap);
            }
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
        }
        return bitmap;
    }

    @Override
    public void initData() {
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    @Override
    public AbstractFragmentActivity getMainActivity() {
        return null;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * 分享给微信好友
     */
    protected void shareToWX(Bitmap bitmap) {
        addWXPlatform(bitmap);
    }

    private void addWXPlatform(Bitmap bitmap) {
        // The message text comes from an online config value; when that value is empty, a built-in
        // Chinese message is used.
        String shareTextContent = MobclickAgent.getConfigParams(context, "share_to_wxsession_content");
        if (TextUtils.isEmpty(shareTextContent)) {
            shareTextContent = "我从图说说客户端分享了一张卡片给你~猛戳查看！";
        }

        // A previously saved file for the current image is shared in preference to the in-memory
        // bitmap.
        if (!TextUtils.isEmpty(getTempSavedPath())) {
            ShareManager.getInstance().shareWX(getMainActivity(), getTempSavedPath(), getShareToWxSessionURL(), shareTextContent);
        } else {
            ShareManager.getInstance().shareWX(getMainActivity(), bitmap, getShareToWxSessionURL(), shareTextContent);
        }
    }

    private void addWXCirclePlatform(final Bitmap bitmap) {
        // The path is resolved once, so the task writes and the share reads the same file.
        final String filePath = getShareFilePath();
        // Without an SD card the bitmap goes straight to WeChat timeline sharing, with no file
        // written.
        if (!StorageManager.getInstance().hasSD()) {
            ShareManager.getInstance().shareWXCircle(getMainActivity(), bitmap);
        } else {
            SaveFileFromBitmapTask task = new SaveFileFromBitmapTask(context, bitmap, filePath) {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // If the save fails, the timeline share falls back to the bitmap, so a write
                    // error does not cancel the share.
                    if (aBoolean) {
                        ShareManager.getInstance().shareWXCircle(getMainActivity(), filePath);
                    } else {//文件保存失败，将当前的bitmap传给微信
                        ShareManager.getInstance().shareWXCircle(getMainActivity(), bitmap);
                    }
                }
            };

            task.execute();
        }
    }

    private void addSinaPlatform(Bitmap bitmap) {
        // Sina and "more" shares both attach the app's active FeastDay, which they get through
        // getMainActivity(); the subclass must therefore return a real activity.
        FeastDay feastDay = getMainActivity().getApp().getActiveFeastDay();

        ShareManager.getInstance().shareSina(getMainActivity(), bitmap, feastDay);
    }

    private void addOtherPlatform(Bitmap bitmap) {
        FeastDay feastDay = getMainActivity().getApp().getActiveFeastDay();

        ShareManager.getInstance().shareOhter(getMainActivity(), bitmap, feastDay);
    }

    /**
     * 微信朋友图时 需要存放的临时文件路径
     */
    public String getShareFilePath() {
        File tempDir = StorageManager.getInstance().getTempDir();

        // For a temp directory "/sdcard/app/temp" this gives "/sdcard/app/temp/share.jpg". Every
        // timeline share reuses this one file name, and the method returns null when there is no
        // temp directory.
        return tempDir == null ? null : String.format("%s%s%s", tempDir.getAbsolutePath(), File.separator, "share.jpg");
    }

    /**
     * 获取当前分享出去的对象
     */
    public abstract DiyImage getCurrentDiyImageData();

    /**
     * 获取分享到微信Session的URL
     */
    public abstract String getShareToWxSessionURL();

    /**
     * 获取当前DiyImage分享成功后，被保存的路径
     */
    public abstract String getTempSavedPath();

    @Override
    public void onDestroy() {
        // Queued analytics events are sent with the subclass's client before the base fragment is
        // torn down.
        SendUtil.sendEvent(context, getAsyncHttpClient());
        super.onDestroy();
    }
}
