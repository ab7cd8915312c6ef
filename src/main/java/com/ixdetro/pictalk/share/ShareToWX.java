/*
 * Shares an image file to WeChat through its SDK. share checks the installed client, then starts a
 * ShareTask. Off the UI thread, the task builds a thumbnail small enough for the SDK, attaches the
 * full image by its file path and sends the request. When no thumbnail can be made, a toast is
 * shown once the task finishes.
 */
package com.ixdetro.pictalk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.task.AsyncTaskNew;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

public class ShareToWX {

	/**
	 * Upper bound, in bytes, on the encoded thumbnail; createThumbImage keeps shrinking until it
	 * fits.
	 */
	private static final int MaxSizeOfBtm = 32767;
	
	private static final String shareToSession = "weixin_session";
	
	private static final String shareToTimeline = "weixin_timeline";

	/**
	 * Lowest value from getWXAppSupportAPI at which a type 1 share is allowed to go ahead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public static void share(Context context,int type,File shareImg){
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		// Type is later used as the request scene. For type 1 with a client that reports API
		// support, only the version is checked. In every other case the client must be installed;
		// otherwise a toast is shown and nothing is sent.
		if(api.isWXAppSupportAPI() && type == 1){
			int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				Toast.makeText(context.getApplicationContext(), "当前微信不支持朋友圈",
						Toast.LENGTH_LONG).show();
				return;
			}
		}else if(!api.isWXAppInstalled()){
			Toast.makeText(context.getApplicationContext(), "本地无微信", Toast.LENGTH_LONG)
			.show();
			return ;
		}
		sendImageToWX(context,type,shareImg);
	}
	
	private static void sendImageToWX(Context context,int scene,File shareImg) {
		try{
			new ShareTask(context,scene,shareImg).execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Tags the request with the prefix followed by the current millisecond count, or with the
	 * count alone when the prefix is null.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	private static Bitmap createThumbImage(Context context,File shareImg){
		
		Bitmap bitmap = BitmapUtil.getBitmapByFile(context,shareImg);
		if(bitmap == null){
			return null;
		}
		Bitmap thumbBmp = null;
		// The thumb is half the size of the source,
		// e.g. 1080x1920 becomes 540x960.
		double THUMB_SIZE_H = bitmap.getHeight()/2.0;
		double THUMB_SIZE_W = bitmap.getWidth()/2.0;
		thumbBmp = Bitmap.createScaledBitmap(bitmap, (int)THUMB_SIZE_W, (int)THUMB_SIZE_H, true);
		byte[] b = Util.bmpToByteArray(thumbBmp,false);
		int size = b.length;
		System.out.println("origin image size === "+size);
		// shrink the thumbnail until it fits the WeChat thumb size limit
		while(size > MaxSizeOfBtm){
			// Each pass scales from the original bitmap at 0.8 of the previous target, so 540x960
			// becomes 432x768 and then 345x614 after truncation, and rounding does not compound.
			THUMB_SIZE_H = THUMB_SIZE_H*0.8;
			THUMB_SIZE_W = THUMB_SIZE_W*0.8;
			thumbBmp = Bitmap.createScaledBitmap(bitmap, (int)THUMB_SIZE_W, (int)THUMB_SIZE_H, true);
			size = Util.bmpToByteArray(thumbBmp,false).length;
		}
		System.out.println("share in ShareToWX image size == "+size/1024.0);
		// The source is released here; only the returned thumbnail stays usable.
		bitmap.recycle();
		return thumbBmp;
	}
	
	static class ShareTask extends AsyncTaskNew<Void, Void, Boolean>{

		private Context ctx;
		private int type;
		private IWXAPI api;
		private File shareImg;
		
		public ShareTask(Context context,int type,File shareImg){
			ctx = context;
			this.type = type;
			this.shareImg = shareImg;
			api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			Bitmap bitmap = createThumbImage(ctx,shareImg);
			if(bitmap == null){
				return false;
			}
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(shareImg.getAbsolutePath());
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.thumbData = Util.bmpToByteArray(bitmap, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = type;
			// True is returned whatever sendReq reports, so it only means the request was handed
			// over.
			api.sendReq(req);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A false result comes only from a missing thumbnail and is reported with the
			// get_wallpaper_failed string.
			if(!result){
				Toast.makeText(ctx,
						R.string.get_wallpaper_failed, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}
}
