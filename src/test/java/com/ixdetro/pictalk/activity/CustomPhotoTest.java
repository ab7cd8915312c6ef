/*
 * Drives the custom-picture path that starts in the main screen's popup menu. A gallery pick or a
 * camera shot leads to a crop request, which opens the custom editor, and the editor must refuse
 * to upload the result. Every outside app is played by the test. Started intents are read off the
 * shadow activity and answered with receiveResult. The package manager and media store are filled
 * in only as far as the camera path needs them. Both paths meet in cropAndPublish, which checks
 * the crop intent and everything after it.
 */
package com.ixdetro.pictalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.fragment.FinishFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CustomPhotoTest extends AppTest {

	/**
	 * The host's media store, as far as a camera intent needs it: for an app targeting SDK 19,
	 * starting ACTION_IMAGE_CAPTURE has the file output scanned first; this answers with the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call gets the same answer whatever its method or extras: arg, taken as a file
			// path, is returned as a file URI under EXTRA_STREAM. The other operations return null
			// or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so Robolectric can register it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the bottom bar's middle button, then the popup entry. */
	private static void menu(MainActivity main, int entry) {
		main.findViewById(R.id.custom_btn).performClick();
		// The entry is looked up in the application's most recent popup, so this has to run
		// straight after the click that opens it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
	}

	/** Answers the crop intent as the crop app would, then edits and saves the picture it opens. */
	private void cropAndPublish(MainActivity main, ShadowActivity.IntentForResult crop, Uri source) throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the suffix is checked, because the folder above crop depends on the storage root.
		assertTrue(output.getPath().endsWith("/crop/crop.jpg"));
		image("crop.jpg", 720, 720, Color.RED);
		// image wrote crop.jpg into folder. Without REPLACE_EXISTING this copy fails if a crop
		// file is already at the output path.
		Files.copy(new File(folder, "crop.jpg").toPath(), new File(output.getPath()).toPath());
		// The result carries no data, so the app has to read the picture from the EXTRA_OUTPUT
		// file it chose itself.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);

		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(MakeDiyOfCustomActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(output, edit.getParcelableExtra(MakeDiyActivity.CustomImageURI));
		MakeDiyOfCustomActivity editor = Robolectric.buildActivity(MakeDiyOfCustomActivity.class, edit).setup().get();
		// The 720 by 720 crop was filled red, so its centre (360, 360) must be strongly red. The
		// bounds red > 200 and green < 60 leave room for JPEG loss.
		int pixel = editor.bitmap.getPixel(360, 360); // the cropped picture is the background
		assertTrue(android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) < 60);
		((TextView) editor.findViewById(R.id.editText1)).setText("我的照片");
		editor.findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> top(editor) instanceof FinishFragment);
		Fragment finish = top(editor);
		finish.getView().findViewById(R.id.finish_publish).performClick();
		assertEquals(editor.getString(R.string.custom_image_cannot_upload), ShadowToast.getTextOfLatestToast());
		// listFiles returns null for a folder that does not exist, so nothing was uploaded.
		assertNull(new File(folder, "uploads").listFiles());
	}

	@Test
	public void galleryPhotoIsCroppedAndOpensTheCustomEditor() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, R.id.template_ablum);
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		image("picked.jpg", 400, 300, Color.YELLOW);
		Uri picked = Uri.fromFile(new File(folder, "picked.jpg"));
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity shadow = shadowOf(main);
		// The crop request is started later, so the test waits with peek, which leaves the intent
		// queued for cropAndPublish to take.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		cropAndPublish(main, shadow.getNextStartedActivityForResult(), picked);
	}

	@Test
	public void cameraPhotoIsCroppedAndOpensTheCustomEditorNoCameraIsToldSo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With checkActivities on, a start that no activity resolves fails. The first try
		// therefore finds no camera, shows no_camera and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu(main, R.id.template_camear);
		assertEquals(main.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		ShadowPackageManager apps = shadowOf(main.getPackageManager());
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		apps.addActivityIfNotPresent(camera);
		apps.addIntentFilterForActivity(camera, capture);
		ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
		IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
		crop.addCategory(Intent.CATEGORY_DEFAULT);
		crop.addDataType("image/*");
		apps.addActivityIfNotPresent(gallery);
		apps.addIntentFilterForActivity(gallery, crop);
		// MediaScanner now answers under the media store's authority, which the capture start
		// needs.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

		menu(main, R.id.template_camear);
		ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to temp.jpg in the same crop folder that the crop output later uses.
		assertTrue(photo.getPath().endsWith("/crop/temp.jpg"));
		image("shot.jpg", 640, 480, Color.CYAN);
		Files.copy(new File(folder, "shot.jpg").toPath(), new File(photo.getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The crop intent must carry the camera's output file URI itself as its data.
		cropAndPublish(main, shadowOf(main).getNextStartedActivityForResult(), photo);
	}
}
