/*
 * Exercises the Finish screen reached from the editor: publishing, sharing to each platform, and
 * leaving it. finish(Intent) builds MakeDiyActivity, types a text, presses main_ib_right and
 * returns the FinishFragment on top; the editor stays in a field for later checks. Uploads are
 * read back from JSON records under folder/uploads and from the server's list endpoint. Shares are
 * read from UMSocialService.SHARED, which the @Before step empties so that each test's shares
 * start at index 0.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.IxdetroDiyApplication;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.activity.MakeDiyActivity;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.ShareRecord;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class FinishFragmentTest extends AppTest {

	/**
	 * Set by each finish call; the tests read strings, the application and the result code from
	 * it.
	 */
	private MakeDiyActivity editor;

	@Before
	public void clearShares() {
		UMSocialService.SHARED.clear();
	}

	/** The editor started as the template list starts it, a text typed and saved: the Finish screen. */
	private FinishFragment finish(Intent intent) throws Exception {
		((IxdetroDiyApplication) RuntimeEnvironment.getApplication())
				.setGetPicTalkImageByte(Files.readAllBytes(new File(folder, "origin.jpg").toPath()));
		// The picture bytes go into the application before the editor is built, because the editor
		// takes its picture from there, as after a tap in the template list.
		editor = Robolectric.buildActivity(MakeDiyActivity.class, intent).setup().get();
		((TextView) editor.findViewById(R.id.editText1)).setText("新年快乐");
		editor.findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> top(editor) instanceof FinishFragment);
		return (FinishFragment) top(editor);
	}

	private FinishFragment finish(String id, String did) throws Exception {
		// Built by hand with the fields the editor reads: id, did, and thumb and origin URLs under
		// the test server's /files path.
		FeastDayTemplate template = new FeastDayTemplate();
		template.set_id(id);
		template.setDid(did);
		template.setThumb(url + "/files/thumb.jpg");
		template.setOrigin(url + "/files/origin.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeDiyActivity.class);
		intent.putExtra(MakeDiyActivity.TEMPLATE_KEY, template);
		return finish(intent);
	}

	/** Home list, tap the row of d0: its detail, with the first page of works loaded. */
	private FeastDayDetailFragment detailOfD0(MainActivity main) throws Exception {
		FeastDayDetailFragment detail = openDetail(main);
		// the official strip comes with the first page
		waitFor(() -> official(detail) == 2);
		return detail;
	}

	private static int official(Fragment detail) {
		// Counts the children of ffd_gf_root, the strip of official items in the detail.
		return ((ViewGroup) detail.getView().findViewById(R.id.ffd_gf_root)).getChildCount();
	}

	private static int works(Fragment list) {
		ListView grid = (ListView) list.getView().findViewById(R.id.ffd_listview);
		// The wrapped adapter leaves out header and footer views, so only works are counted.
		return ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The picture as saved: the green template where the editor shows an empty text box and the preview button. */
	private static boolean plain(Bitmap picture) {
		// Samples two points: one fifth across at mid-height, and nine tenths across near the
		// bottom. Multiplying before dividing keeps int precision; a 720-wide picture gives x =
		// 144 and x = 648.
		for (int pixel : new int[] { picture.getPixel(picture.getWidth() / 5, picture.getHeight() / 2),
				picture.getPixel(picture.getWidth() * 9 / 10, picture.getHeight() * 93 / 100) }) {
			// A point counts as green only with red and blue at most 40 and green at least 200.
			// Any other colour means something was drawn over the template there.
			if (Color.red(pixel) > 40 || Color.green(pixel) < 200 || Color.blue(pixel) > 40) {
				return false;
			}
		}
		return true;
	}

	private String get(String path) throws Exception {
		// Reads the whole body of a GET on the test server as UTF-8 text.
		try (InputStream in = new URL(url + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private JSONObject record(String id) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(folder, "uploads/" + id + ".json").toPath()),
				StandardCharsets.UTF_8));
	}

	private static int uploads(File folder) {
		File[] files = new File(folder, "uploads").listFiles((dir, name) -> name.endsWith(".json"));
		// listFiles gives null when the uploads directory does not exist yet, which counts as no
		// uploads.
		return files == null ? 0 : files.length;
	}

	@Test
	public void publishUploadsAndTheDetailReloadsWithTheWork() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		FeastDayDetailFragment detail = detailOfD0(main.get());
		assertEquals(0, works(detail));
		// Main is paused and stopped here so that the later restart and resume take the path that
		// reloads the detail.
		main.pause().stop();

		FinishFragment finish = finish("tpl0", "d0");
		Button publish = (Button) finish.getView().findViewById(R.id.finish_publish);
		publish.performClick();
		// The button text turning into finish_uploaded marks the end of the upload.
		waitFor(() -> publish.getText().toString().equals(editor.getString(R.string.finish_uploaded)));

		String id = finish.uploadEndID;
		assertNotNull(id);
		JSONObject record = record(id);
		assertEquals("d0", record.getString("did"));
		assertEquals("tpl0", record.getString("tid"));
		// case tells how the upload started: normal for publish, weixin for the chat share in a
		// later test.
		assertEquals("normal", record.getString("case"));
		assertTrue(get("/diy/img/list?did=d0&skip=0&limit=36").contains("\"" + id + "\""));
		// The application's feast-day refresh flag is left set, ready for the detail when main
		// comes back.
		assertTrue(editor.getApp().isFeastDayFRefresh());

		main.restart().resume();
		waitFor(() -> works(detail) == 1);
		// After the reload the two official items are still there next to the new work.
		assertEquals(2, official(detail));
	}

	/** A publish whose upload fails after the user left Finish is told as failed, with the editor still running. */
	@Test
	public void publishFailingAfterFinishWasLeftIsToldAsFailed() throws Exception {
		FinishFragment finish = finish("tpl0", "d0");
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // takes the upload, fails it once closed
			// Points pictalk.server at the silent socket, so the upload connects but gets no
			// answer.
			System.setProperty("pictalk.server", "http://127.0.0.1:" + silent.getLocalPort());
			finish.getView().findViewById(R.id.finish_publish).performClick();
			// main_ib_left leaves Finish while the upload is still pending.
			finish.getView().findViewById(R.id.main_ib_left).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Finish's closing animation
		}
		// Closing the socket at the end of the try block fails the upload. The failure toast must
		// still appear even though Finish is gone.
		waitFor(() -> editor.getString(R.string.upload_img_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weChatChatUploadsFirstAndSharesTheLinkOthersShareThePicture() throws Exception {
		FinishFragment finish = finish("tpl0", "d0");
		// A chat share uploads the picture first, so uploadEndID is already set by the time the
		// share is recorded.
		finish.getView().findViewById(R.id.weixin_session_desc).performClick();
		waitFor(() -> !UMSocialService.SHARED.isEmpty());
		String id = finish.uploadEndID;
		assertEquals("weixin", record(id).getString("case"));
		ShareRecord wx = UMSocialService.SHARED.get(0);
		assertEquals(SHARE_MEDIA.WEIXIN, wx.platform);
		assertEquals(url + "/share2u/diy/" + id, wx.media.getTargetUrl());
		// The chat share sends the saved picture's file path and a link built from the upload id.
		assertEquals(finish.getTempSavedPath(), wx.media.getShareImage().getFilePath());

		finish.getView().findViewById(R.id.weixin_circle_desc).performClick();
		waitFor(() -> UMSocialService.SHARED.size() == 2);
		ShareRecord circle = UMSocialService.SHARED.get(1);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, circle.platform);
		assertTrue(new File(circle.media.getShareImage().getFilePath()).length() > 0);

		finish.getView().findViewById(R.id.sina_weibo_desc).performClick();
		finish.getView().findViewById(R.id.share_other_desc).performClick();
		// The Sina and board shares are recorded during the clicks themselves, so four shares are
		// counted without a wait.
		assertEquals(4, UMSocialService.SHARED.size());
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.SHARED.get(2).platform);
		// plain passing shows that the shared picture has no editor controls drawn over the
		// template.
		assertTrue(plain(UMSocialService.SHARED.get(2).media.getShareImage().getBitmap()));
		assertEquals(ShareRecord.BOARD, UMSocialService.SHARED.get(3).kind);
		assertTrue(plain(UMSocialService.SHARED.get(3).medias.get(SHARE_MEDIA.QZONE).getShareImage().getBitmap()));
		// Only the chat share uploaded; the other three shared without a new upload.
		assertEquals(1, uploads(folder));
	}

	@Test
	public void leavingFinishClosesTheEditorAndTheTemplateList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		detailOfD0(main).getView().findViewById(R.id.fdd_dodiy).performClick();
		waitFor(() -> top(main) instanceof FeastDayTemplateListFragment);
		Fragment templates = top(main);
		waitFor(() -> works(templates) == 1);
		ListView grid = (ListView) templates.getView().findViewById(R.id.ffd_listview);
		// getView builds a fresh row for position 0 from the adapter, rather than relying on
		// laid-out children.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_left).performClick();
		ShadowActivity shadow = shadowOf(main);
		// The list starts the editor for a result, so the request is read from the for-result
		// queue.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();

		FinishFragment finish = finish(started.intent);
		// On Finish, main_ib_right ends the editor with result code 2.
		finish.getView().findViewById(R.id.main_ib_right).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(2, shadowOf(editor).getResultCode());
		// The result is handed back to main by hand. That closes the template list and leaves the
		// detail on top.
		shadow.receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue(top(main) instanceof FeastDayDetailFragment);
	}

	@Test
	public void publishAfterAWeChatShareConfirmsTheUploadInsteadOfUploadingAgain() throws Exception {
		FinishFragment finish = finish("tpl0", "d0");
		finish.getView().findViewById(R.id.weixin_session_desc).performClick();
		waitFor(() -> !UMSocialService.SHARED.isEmpty());
		String id = finish.uploadEndID;

		Button publish = (Button) finish.getView().findViewById(R.id.finish_publish);
		publish.performClick();
		waitFor(() -> editor.getString(R.string.finish_uploaded).equals(publish.getText().toString())); // once confirmed
		assertEquals(editor.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		// The work uploaded by the chat share now shows in d0's list.
		waitFor(() -> get("/diy/img/list?did=d0&skip=0&limit=36").contains("\"" + id + "\""));
		// Still one upload record: publish reused the upload the share had made.
		assertEquals(1, uploads(folder));
	}
}
