/*
 * Runs the whole app against a local StandInServer so it can be looked at, with no assertions. It
 * copies the stub catalogue into a scratch folder, serves that folder and starts MainActivity. It
 * then pumps the paused main looper until the home list has rows past its header, prints those
 * rows and renders the window into a PNG. The app learns the server address only from the
 * pictalk.server system property, so that property has to be set before the activity is built.
 */
package com.ixdetro.pictalk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.model.FeastDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the app (README): the stand-in server on a loopback port with a copy of stubs/catalogue,
 * MainActivity in Robolectric pointed at it, then prints the home rows and writes a screenshot to
 * target/start.png. Left out of the normal test run; run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File folder = new File("target/start-catalogue");
		folder.mkdirs();
		for (File file : new File("stubs/catalogue").listFiles()) {
			// REPLACE_EXISTING lets a rerun overwrite the copies an earlier run left in
			// target/start-catalogue instead of failing on them.
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		StandInServer server = new StandInServer(folder);
		// Integer.getInteger yields 0 when no -Dport is given. The string that start returns is
		// what the app reads as its server.
		System.setProperty("pictalk.server", server.start(Integer.getInteger("port", 0)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// the splash closes after 4 s; the rows and their pictures come in meanwhile
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
				&& (list.getAdapter() == null || list.getAdapter().getCount() <= list.getHeaderViewsCount()); ) {
			// The main looper runs only when pushed. Each pass advances it by 50 ms of looper
			// time, and the short real sleep lets background loads post their results. The loop
			// stops once the adapter holds more items than headers, or after 60 s of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Five seconds of looper time cover the splash timer. The real second that follows gives
		// picture loads time to finish, and idle() then runs whatever they posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Home rows from " + System.getProperty("pictalk.server") + ":");
		// Starting at the header count and stopping before the footers prints only the data rows.
		// A FeastDay prints its title and any other item prints its toString.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			System.out.println("  " + (row instanceof FeastDay ? ((FeastDay) row).getTitle() : row));
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() has already given it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// the first draw starts the pictures' fade-in, the second one shows them
		root.draw(new Canvas(shot));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		server.stop();
	}
}
