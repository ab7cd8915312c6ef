/*
 * Checks which picture the splash screen shows and how it closes. One test stores a picture for
 * today in the splash directory before MainActivity starts. The other stores nothing, gets the
 * bundled drawable, and advances the main looper's clock to reach the close.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.manager.StorageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SplashFragmentTest extends AppTest {

	private static Bitmap shown(MainActivity activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.splash_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static boolean splashShown(MainActivity activity) {
		// The splash counts as shown while SplashFragment is the top fragment.
		return top(activity) instanceof SplashFragment;
	}

	/** Today's synced splash from storage is shown, and a tap closes it. */
	@Test
	public void showsTodaysStoredSplashAndClosesOnTap() throws Exception {
		File dir = StorageManager.getInstance().getSplashDir();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The name gives start, days and version: today, 3 days, version 7, so today falls within
		// it.
		Files.copy(new File(folder, "splash.jpg").toPath(), new File(dir, "splash" + today + "-3-7.jpg").toPath());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pixel (120, 200) tells the stored picture apart from the bundled one.
		int pixel = shown(activity).getPixel(120, 200);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200); // magenta

		activity.findViewById(R.id.splash_root).performClick();
		assertFalse(splashShown(activity));
	}

	/** Without a stored splash: the bundled one is shown, and it closes itself after 4 s. */
	@Test
	public void showsBundledSplashAndClosesAfterFourSeconds() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap bundled = shown(activity);
		assertTrue(bundled.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.splash)));
		assertTrue(splashShown(activity));
		// Robolectric's main looper runs delayed tasks only as its clock is advanced, and 4
		// seconds reaches the splash's close.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertFalse(splashShown(activity));
	}
}
