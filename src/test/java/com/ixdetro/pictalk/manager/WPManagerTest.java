/*
 * Checks that WPManager sets the system wallpaper from an image file, from raw image bytes and
 * from a Bitmap, and that it refuses with false a .jpg whose content is not a picture. Each case
 * reads back the bitmap that Robolectric's wallpaper shadow received, right after the call, so
 * only the last call's result is seen.
 */
package com.ixdetro.pictalk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.model.ImageFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class WPManagerTest extends AppTest {

	/**
	 * The shadow's FLAG_SYSTEM bitmap is fetched again on every call, so each assertion sees the
	 * bitmap set most recently.
	 */
	private Bitmap wallpaper(Application app) {
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void setsWallpaperFromFileBytesAndBitmap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WPManager wp = WPManager.getInstance();

		image("red.jpg", 200, 100, java.awt.Color.RED);
		assertTrue(wp.setWallpaper(app, new ImageFile(new File(folder, "red.jpg"))));
		// the shadow keeps the very bitmap set, which WPManager recycles afterwards: only its size is left
		assertEquals(200, wallpaper(app).getWidth());
		assertEquals(100, wallpaper(app).getHeight());

		image("blue.jpg", 120, 60, java.awt.Color.BLUE);
		assertTrue(wp.setWallpaper(app, Files.readAllBytes(new File(folder, "blue.jpg").toPath()), 1L, "blue.jpg"));
		assertEquals(120, wallpaper(app).getWidth());
		// A pixel is read here, so the bytes path must leave its bitmap readable. The centre (60,
		// 30) of the 120x60 image is checked with > 200 rather than 255, which leaves room for
		// JPEG error.
		assertTrue(Color.blue(wallpaper(app).getPixel(60, 30)) > 200);

		Bitmap green = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		assertTrue(wp.setWallpaper(app, green, 2L, "green"));
		assertSame(green, wallpaper(app));
		assertEquals(Color.GREEN, wallpaper(app).getPixel(40, 20));
	}

	@Test
	public void refusesAFileThatIsNoPicture() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File notes = new File(folder, "notes.jpg");
		Files.write(notes.toPath(), "not a picture".getBytes("UTF-8"));
		assertFalse(WPManager.getInstance().setWallpaper(app, new ImageFile(notes)));
	}
}
