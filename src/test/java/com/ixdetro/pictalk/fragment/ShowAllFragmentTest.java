/*
 * Covers the viewer that opens from a published work in a feast day's detail: its share bar and
 * its download button. Each test first seeds work w0 of d0, and openViewer then opens the detail,
 * taps that work and waits for ShowAllFragment. share presses one button and returns the record it
 * added to UMSocialService.SHARED. Shares and toasts are both reset before each test.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.ShareRecord;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShowAllFragmentTest extends AppTest {

	private MainActivity activity;

	@Before
	public void clearShares() {
		UMSocialService.SHARED.clear();
		ShadowToast.reset();
	}

	@After
	public void clearOnlineParam() {
		// Resets the online parameter the share test sets, so the custom chat text does not carry
		// into later tests.
		MobclickAgent.setConfigParam("share_to_wxsession_content", "");
	}

	/** Starts the app, closes the splash, opens d0's detail and its first DIY work in the viewer. */
	private Fragment openViewer() throws Exception {
		activity = start();
		final ListView grid = (ListView) openDetail(activity).getView().findViewById(R.id.ffd_listview);
		// The condition needs a second child that holds img_left, and that child is the one
		// tapped.
		waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.img_left) != null);
		grid.getChildAt(1).findViewById(R.id.img_left).performClick();
		// Both checks are needed, because the fragment can be on top before its view exists.
		waitFor(() -> top(activity) instanceof ShowAllFragment && top(activity).getView() != null);
		return top(activity);
	}

	private String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The app's toast has a custom view, so its text is read from text_down rather than from
		// the toast itself.
		return ((TextView) toast.getView().findViewById(R.id.text_down)).getText().toString();
	}

	@Test
	public void shareBarReachesEachPlatformWithPictureTextAndLink() throws Exception {
		seedWorks(1, "d0"); // w0, a published work of d0
		String id = "w0";
		Fragment viewer = openViewer();
		// Set only after the viewer has opened, yet the chat share below carries it.
		MobclickAgent.setConfigParam("share_to_wxsession_content", "看看这张卡片");

		ShareRecord chat = share(viewer, R.id.weixin_session_desc);
		assertEquals(ShareRecord.DIRECT, chat.kind);
		assertEquals(SHARE_MEDIA.WEIXIN, chat.platform);
		assertTrue(new File(chat.media.getShareImage().getFilePath()).isFile());
		assertEquals("看看这张卡片", chat.media.getShareContent());
		assertEquals(url + "/share2u/diy/" + id, chat.media.getTargetUrl());

		ShareRecord moments = share(viewer, R.id.weixin_circle_desc);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, moments.platform);
		// The moments picture is a file written to the temp folder on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/temp/share.jpg").getAbsolutePath(),
				moments.media.getShareImage().getFilePath());
		assertTrue(new File(moments.media.getShareImage().getFilePath()).isFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNotNull(share(viewer, R.id.weixin_circle_desc).media.getShareImage().getBitmap()); // no card: the bitmap
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ShareRecord sina = share(viewer, R.id.sina_weibo_desc);
		assertEquals(ShareRecord.POST, sina.kind);
		assertEquals(SHARE_MEDIA.SINA, sina.platform);
		assertNotNull(sina.media.getShareImage().getBitmap());
		// Sina gets the text and the link in one content string, separated by two spaces.
		assertEquals("送你一句节日0  http://share/d0", sina.media.getShareContent());

		ShareRecord other = share(viewer, R.id.share_other_desc);
		assertEquals(ShareRecord.BOARD, other.kind);
		// The board leaves WEIXIN out. Its text is the Sina text without the link, and QQ gets the
		// link as its target URL.
		assertFalse(other.platforms.contains(SHARE_MEDIA.WEIXIN));
		assertEquals("送你一句节日0", other.shareContent);
		BaseShareContent qq = other.medias.get(SHARE_MEDIA.QQ);
		assertNotNull(qq.getShareImage().getBitmap());
		assertEquals("http://share/d0", qq.getTargetUrl());
	}

	/** Presses a share-bar button and returns the share it made. */
	private ShareRecord share(Fragment viewer, int button) throws Exception {
		// The first record added after this index is the one this click made.
		final int before = UMSocialService.SHARED.size();
		viewer.getView().findViewById(button).performClick();
		waitFor(() -> UMSocialService.SHARED.size() > before);
		return UMSocialService.SHARED.get(before);
	}

	@Test
	public void downloadSavesPictureOnceAndRegistersIt() throws Exception {
		seedWorks(1, "d0"); // w0, a published work of d0
		String id = "w0";
		Fragment viewer = openViewer();
		// The picture is saved under the app's folder on external storage, named after the work
		// id.
		final File saved = new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/图说说/" + id + ".jpg");
		viewer.getView().findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.savesucc), toastText());
		assertTrue(saved.isFile());
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		assertEquals(1, resolver.getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
		// DATA must be the saved file's absolute path, so MediaStore points at that exact file.
		assertEquals(saved.getAbsolutePath(), resolver.getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.ImageColumns.DATA));
		// MediaStore counts DATE_ADDED in seconds.
		assertEquals(System.currentTimeMillis() / 1000, (long) resolver.getInsertStatements().get(0).getContentValues()
				.getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED), 60);

		ShadowToast.reset();
		// The size is kept to show that the second press rewrites nothing.
		long size = saved.length();
		viewer.getView().findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.saveexist), toastText());
		assertEquals(size, saved.length());
		// An existing file brings no second MediaStore insert.
		assertEquals(1, resolver.getInsertStatements().size());

		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		viewer.getView().findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// This toast is read through its plain text, unlike the saved and exists toasts.
		assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
	}
}
