/*
 * Wraps one Umeng UMSocialService, built once by a lazily created singleton, to share a card image
 * to social platforms. Each public method wraps a Bitmap or file path in a UMImage and builds the
 * content object each platform expects. It registers that content and the platform handlers on the
 * shared controller, then either posts at once (directShare, postShare) or opens the share board
 * (openShare). Every share method configures this same controller instance. Every post reports to
 * one listener whose callbacks are empty.
 */
package com.ixdetro.pictalk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.pictalk.model.FeastDay;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 友盟分享
 * */
public class ShareManager {

	/**
	 * The one social service, keyed by DESCRIPTOR; every share method sets its media and config on
	 * this instance.
	 */
	private UMSocialService mController;
	private  static ShareManager instance = null;
	private ShareManager(){
		// DESCRIPTOR is declared below but is a compile-time constant, so it already holds its
		// value when this constructor runs.
		mController=UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
	}
	
	/**
	 * Creates the instance on the first call. The second null check inside the lock stops two
	 * threads that both saw null from each building a controller.
	 */
	public static ShareManager getInstance() {
		if (instance == null) {
			synchronized (ShareManager.class) {
				if (instance == null) {
					instance = new ShareManager();
				}
			}
		}
		return instance;
	}

	public static final String DESCRIPTOR = "com.umeng.share";

	public static final String WXAPPID = "YOUR_WX_APP_ID";
	public static final String defaultText="我从图说说客户端分享了一张卡片给你~猛戳查看！";
	/**
	 * Byte limit for thumbnails passed to compressBitmap: 30 * 1024 - 1 = 30719 bytes.
	 */
	private static final int MaxSizeOfBtm = 30 * 1024 - 1;

	
	
	/**
	 * Shares a bitmap to WEIXIN with a link and text. The file-path overload below differs only in
	 * how the UMImage is built.
	 */
	public void shareWX(Context contxt,Bitmap shareImage, String shareURL,String shareContent){
		UMImage  mUMImgBitmap = new UMImage(contxt, shareImage);
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setTargetUrl(shareURL);
		weixinContent.setShareContent(shareContent);
		shareWX(contxt, weixinContent, shareURL);
	}
	
	public void shareWX(Context contxt,String filePath, String shareURL,String shareContent){
		UMImage  mUMImgBitmap = new UMImage(contxt, filePath);
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent(shareContent);
		weixinContent.setTargetUrl(shareURL);
		shareWX(contxt, weixinContent, shareURL);
	}
	/**
	 * Registers the WEIXIN platform with the app id and the target URL before setting the media.
	 * It then shares at once, without showing the share board.
	 */
	private void shareWX(Context contxt,WeiXinShareContent weixinContent, String shareURL){
	    mController.getConfig().supportWXPlatform(contxt, WXAPPID, shareURL);
		  mController.setShareMedia(weixinContent);
		  mController.directShare(contxt, SHARE_MEDIA.WEIXIN, mSnsPostListener);
	}
	

	public void shareWXCircle(Context contxt, Bitmap shareImage){
		UMImage  mUMImgBitmap = new UMImage(contxt, shareImage);
		CircleShareContent weixinContent = new CircleShareContent(mUMImgBitmap);
		shareWXCircle(contxt, weixinContent);
	}
	public void shareWXCircle(Context contxt,String filePath) {
		UMImage  mUMImgBitmap = new UMImage(contxt, filePath);
		CircleShareContent weixinContent = new CircleShareContent(mUMImgBitmap);
		shareWXCircle(contxt, weixinContent);
	}
	/**
	 * Circle shares carry only the image: no text or target URL is set, and null is passed as the
	 * URL when the platform is registered.
	 */
	private void shareWXCircle(Context contxt,CircleShareContent weixinContent) {
	    mController.getConfig().supportWXCirclePlatform(contxt,WXAPPID,null);
		  mController.setShareMedia(weixinContent);
		  mController.directShare(contxt, SHARE_MEDIA.WEIXIN_CIRCLE, mSnsPostListener);
	}

	
	/**
	 * Posts to SINA with the text "word  url" (two spaces) from the feast day, or defaultText when
	 * feastDay is null.
	 */
	public void shareSina(Context contxt,Bitmap shareImage, FeastDay feastDay) {
		UMImage image = new UMImage(contxt, shareImage);
		SinaShareContent shareContent = new SinaShareContent(image);
		if (feastDay != null) {
			shareContent.setShareContent(String.format("%s  %s", feastDay.getSword(), feastDay.getSurl()));
		}else{
			shareContent.setShareContent(defaultText);
		}
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.setShareMedia(null);
		mController.setShareMedia(shareContent);
		mController.postShare(contxt, SHARE_MEDIA.SINA, mSnsPostListener);
	}
	/**
	 * Loads the controller with content for the share-board platforms RENREN, QZONE, QQ, TENCENT,
	 * DOUBAN, EMAIL and SMS, all built from the same bitmap. Without a feast day, url and title
	 * stay empty and text falls back to defaultText. QZONE, TENCENT, DOUBAN, EMAIL and SMS get
	 * text with a fixed client suffix. QQ and the general share content get the bare text.
	 */
	private void configother(Activity activity,Bitmap shareImage, FeastDay feastDay){
		String url = "";
		String text = defaultText;
		String title = "";
		if (feastDay != null) {
			url=feastDay.getSurl();
			text=feastDay.getSword();
			title=feastDay.getTitle();
		}
		String shareText = String.format("%s 来自图说说Android客户端", text);
		
		// Three SSO handlers are set one after another on the same config. QQ support is
		// registered with url, which is empty when feastDay is null.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.getConfig().supportQQPlatform(activity,url);

		mController.getConfig().setSsoHandler(new QZoneSsoHandler(activity));
		mController.getConfig().setSsoHandler(new SinaSsoHandler());


		mController.setShareContent(text);
		UMImage  mUMImgBitmap = new UMImage(activity, shareImage);
		
		// The RENREN content holds only the image, with no text.
		mController.setShareMedia(new RenrenShareContent(new UMImage(activity, shareImage)));
		UMImage qzoneImage = new UMImage(activity, shareImage);
		// For QZONE the target URL is set on the image, not on the content object.
		qzoneImage.setTargetUrl(url);
		QZoneShareContent qzone = new QZoneShareContent(qzoneImage);
		qzone.setShareContent(shareText);
		mController.setShareMedia(qzone);
		
		// 设置QQ分享
		  QQShareContent qqShareContent = new QQShareContent();
		  qqShareContent.setShareContent(text);
		  qqShareContent.setTitle(title);
		  qqShareContent.setShareImage(mUMImgBitmap);
		  qqShareContent.setTargetUrl(url);
		  mController.setShareMedia(qqShareContent);
		 
		
		  TencentWbShareContent tencent = new TencentWbShareContent(mUMImgBitmap);
		tencent.setShareContent(shareText);
		mController.setShareMedia(tencent);
		
		
		DoubanShareContent doubanShareContent = new DoubanShareContent();
		doubanShareContent.setShareImage(mUMImgBitmap);
		doubanShareContent.setShareContent(shareText);
		mController.setShareMedia(doubanShareContent);
		
		MailShareContent mail = new MailShareContent(mUMImgBitmap);				
		mail.setTitle(title);
		mail.setShareContent(shareText);
		mController.setShareMedia(mail);
		
		SmsShareContent sms = new SmsShareContent(mUMImgBitmap);				
		// Builds the same string as shareText, formatted a second time.
		sms.setShareContent(String.format("%s 来自图说说Android客户端", text));
		mController.setShareMedia(sms);
	}
	/**
	 * Opens the share board for the other platforms. It fills content through configother and sets
	 * the board order, then removes both WEIXIN platforms from the custom platform list. An
	 * exception from that removal is printed, and the board still opens.
	 */
	public void shareOhter(Activity activity,Bitmap shareImage, FeastDay feastDay) {
		configother(activity, shareImage, feastDay);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.RENREN,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.GOOGLEPLUS , SHARE_MEDIA.EMAIL, SHARE_MEDIA.GENERIC);
		try {
			mController.getConfig().getCustomPlatforms().remove(SHARE_MEDIA.WEIXIN);
			mController.getConfig().getCustomPlatforms().remove(SHARE_MEDIA.WEIXIN_CIRCLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mController.openShare(activity, false);
	}
	
	/**
	 * Does nothing when feastDay is null. Otherwise it registers WEIXIN and WEIXIN_CIRCLE content
	 * with the feast day's url and word, and SINA content as in shareSina. It fills the rest
	 * through configother and opens a board that lists WEIXIN first.
	 */
	public void shareAll(Activity activity,Bitmap shareImage, FeastDay feastDay){
		if(feastDay!=null){
		    mController.getConfig().supportWXPlatform(activity, WXAPPID, feastDay.getSurl());
		    UMImage  mUMImgBitmap = new UMImage(activity, shareImage);
			WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
			weixinContent.setTargetUrl(feastDay.getSurl());
			weixinContent.setShareContent(feastDay.getSword());
			mController.setShareMedia(weixinContent);
			
			CircleShareContent  circleMedia = new CircleShareContent(mUMImgBitmap);
			circleMedia.setTargetUrl(feastDay.getSurl());
			circleMedia.setTitle(feastDay.getSword());
			circleMedia.setShareContent(feastDay.getSword());
			mController.setShareMedia(circleMedia);
			// supportWXCirclePlatform returns the handler, used here to give the circle post the
			// feast day's title. The circle content itself carries the word as its title.
			UMWXHandler wx = mController.getConfig().supportWXCirclePlatform(activity, WXAPPID, feastDay.getSurl());
			wx.setCircleTitle(feastDay.getTitle());
			
			
			SinaShareContent shareContent = new SinaShareContent(mUMImgBitmap);
			shareContent.setShareContent(String.format("%s  %s", feastDay.getSword(), feastDay.getSurl()));
			mController.setShareMedia(shareContent);
			// Runs after the SINA content is set. It also installs its own SinaSsoHandler and sets
			// further platform content on the controller.
			configother(activity, shareImage, feastDay);
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.RENREN,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT, SHARE_MEDIA.GENERIC);
			mController.openShare(activity, false);
		}
	}
	
	
	

	/**
	 * Sets five platforms (QZONE, TENCENT, RENREN, DOUBAN, QQ) on the object that
	 * SocializeConfig.getSocializeConfig returns, and returns that object.
	 */
	private SocializeConfig getOtherSocialConfig(Context mContext) {
		SocializeConfig config = SocializeConfig.getSocializeConfig();
        List<SHARE_MEDIA> supportMedias = new ArrayList<SHARE_MEDIA>();
        supportMedias.add(SHARE_MEDIA.QZONE);
        supportMedias.add(SHARE_MEDIA.TENCENT);
        supportMedias.add(SHARE_MEDIA.RENREN);
        supportMedias.add(SHARE_MEDIA.DOUBAN);
        supportMedias.add(SHARE_MEDIA.QQ);
        config.setPlatforms(supportMedias.toArray(new SHARE_MEDIA[supportMedias.size()]));
        return config;
	}
	
	/**
	 * Same as getOtherSocialConfig, but with nine platforms, starting with QQ, WEIXIN and
	 * WEIXIN_CIRCLE.
	 */
	private SocializeConfig getAllSocialConfig(Context mContext) {
		SocializeConfig config = SocializeConfig.getSocializeConfig();
        List<SHARE_MEDIA> supportMedias = new ArrayList<SHARE_MEDIA>();
        supportMedias.add(SHARE_MEDIA.QQ);
        supportMedias.add(SHARE_MEDIA.WEIXIN);
        supportMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        supportMedias.add(SHARE_MEDIA.SINA);
        supportMedias.add(SHARE_MEDIA.SMS);
        supportMedias.add(SHARE_MEDIA.QZONE);
        supportMedias.add(SHARE_MEDIA.TENCENT);
        supportMedias.add(SHARE_MEDIA.RENREN);
        supportMedias.add(SHARE_MEDIA.DOUBAN);
        config.setPlatforms(supportMedias.toArray(new SHARE_MEDIA[supportMedias.size()]));
        return config;
	}
	
	/**
	 * Listener shared by every direct post and board share. Both callbacks are empty, so the
	 * result of a share is not handled.
	 */
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
				}
			};
			
			
	/**
	 * Turns bmp into bytes with Util.bmpToByteArray(bmp, false), then shrinks them under
	 * MaxSizeOfBtm. A null bitmap gives null, and ctx is not used.
	 */
	private static byte[] createThumbImage(Context ctx, Bitmap bmp) {
				return bmp == null ? null : compressBitmap(Util.bmpToByteArray(bmp, false), MaxSizeOfBtm);
			}
	
	/**
	 * Returns datas unchanged when it is null or shorter than byteCount. Otherwise it decodes the
	 * bytes and re-encodes them as JPEG at quality (int)(100 * 0.8^times), for times = 1, 2, 3 and
	 * on. Each try of byteCount bytes or more is discarded, so the qualities tried are 80, 64, 51,
	 * 40, 32 and lower. The first result under the limit is returned.
	 */
	private static byte[] compressBitmap(byte[] datas,  int byteCount) {
		byte[] result = datas;
		if (datas != null && datas.length >= byteCount) {
			boolean isFinish = false;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Bitmap tmpBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
			int times = 1;
			while (!isFinish) {
				double percentage = Math.pow(0.8, times);
				tmpBitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * percentage), outputStream);
				if (outputStream == null || outputStream.size() >= byteCount) {
					// Starts a fresh stream for each try, because compress appends and the earlier
					// bytes would otherwise count toward the size.
					outputStream = new ByteArrayOutputStream();
					times++;
				} else {
					isFinish = true;
				}
			}
			if (outputStream != null) {
				result = outputStream.toByteArray();
				if (!tmpBitmap.isRecycled()) {
					tmpBitmap.recycle(); // 回收图片所占的内存
				}
			}
		}
		return result;
	}


}
