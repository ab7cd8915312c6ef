/*
 * Checks what is shared for a feast day and how its thumbnails are sized. The first test shares
 * d0's detail through main_ib_right and reads the board record from UMSocialService.SHARED. The
 * second runs CreateBitmapThumbTask on blank bitmaps and catches its result by overriding
 * onPostExecute.
 */
package com.ixdetro.pictalk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.task.CreateBitmapThumbTask;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.ShareRecord;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ShareManagerTest extends AppTest {

	@Before
	public void clearShares() {
		UMSocialService.SHARED.clear();
	}

	@Test
	public void shareFeastDayGivesBoardThumbnailTitleTextAndLink() throws Exception {
		final Fragment detail = openDetail(start());
		final ImageView ban = (ImageView) detail.getView().findViewById(R.id.fdd_ban);
		// The banner needs both a picture and a laid-out width before it can be drawn.
		waitFor(() -> ban.getDrawable() != null && ban.getWidth() > 0);
		// Robolectric draws no frames: draw the banner once as the screen would, then let its fade-in end
		ban.draw(new Canvas(Bitmap.createBitmap(ban.getWidth(), ban.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		detail.getView().findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> !UMSocialService.SHARED.isEmpty());
		ShareRecord board = UMSocialService.SHARED.get(0);
		assertEquals(ShareRecord.BOARD, board.kind);
		BaseShareContent wx = board.medias.get(SHARE_MEDIA.WEIXIN);
		Bitmap thumb = wx.getShareImage().getBitmap();
		// getBitmapSize must report at most 32767 bytes, and the orange centre shows the thumbnail
		// was made from the banner.
		assertTrue(BitmapUtil.getBitmapSize(thumb) <= 32767);
		int centre = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
		assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 80); // the orange banner
		assertEquals("送你一句节日0", wx.getShareContent());
		assertEquals("http://share/d0", wx.getTargetUrl());
		assertEquals("节日0", board.medias.get(SHARE_MEDIA.QQ).getTitle());
	}

	/** The WeChat thumbnail limit: the task shrinks by 0.8 per step and stops at the first size within 32767 bytes. */
	@Test
	public void thumbTaskShrinksOnlyUntilWithinLimit() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// ARGB_8888 takes 4 bytes a pixel: 50 x 50 x 4 = 10000, under 32767.
		assertEquals(50, thumb(host, 50, 50).getWidth()); // 10000 bytes: kept as it is
		// 1000x800 -> 800x640 -> ... -> 105x84 (35280 bytes) -> 84x67 (22512 bytes)
		Bitmap shrunk = thumb(host, 1000, 800);
		// Both sides are checked, so the shrink must keep the 5:4 shape to within a pixel.
		assertEquals(84, shrunk.getWidth());
		assertEquals(67, shrunk.getHeight());
	}

	private Bitmap thumb(Activity host, int w, int h) throws Exception {
		// A one-slot array lets the anonymous task hand its result out of onPostExecute to this
		// method.
		final Bitmap[] result = new Bitmap[1];
		new CreateBitmapThumbTask(host, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				result[0] = bitmap;
			}
		}.execute();
		// onPostExecute runs on the main thread, so this wait covers both the background work and
		// its delivery.
		waitFor(() -> result[0] != null);
		return result[0];
	}
}
