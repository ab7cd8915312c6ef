/*
 * Each test gets a fresh temporary folder holding generated JPEGs, a font and a catalogue.json. A
 * server is started on that folder before the test and stopped after it, and its URL reaches the
 * app through the pictalk.server system property. Subclasses drive the app on Robolectric's main
 * looper, using waitFor to let network and decoding work finish and the helpers here to find
 * lists, overlays and loaded pictures. days() can be overridden to size the catalogue, and
 * seedWorks and restart replace the server after the folder changes.
 */
package com.ixdetro.pictalk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.activity.MakeDiyActivity;
import com.ixdetro.pictalk.fragment.FeastDayDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Base of the app's tests: a small catalogue made here, served by the stand-in server on a free
 * loopback port that the app is pointed at, and a mounted SD card; and the steps through the app's
 * screens that many tests take.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The folder the server serves. Tests may add files here and then call restart so the server
	 * sees them.
	 */
	protected File folder;
	protected StandInServer server;
	protected String url;

	/** Number of feast days in the catalogue; the home list pages by 30. */
	protected int days() {
		return 3;
	}

	@Before
	public void startServer() throws Exception {
		// Headless AWT lets BufferedImage and ImageIO produce the pictures without a display.
		System.setProperty("java.awt.headless", "true");
		// The SD card reports as mounted, so app code that checks for one goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = temp.newFolder("service");
		// The sizes match the catalogue: pic.jpg at 360x150 agrees with pic_size and ban_size in
		// day(), and thumb.jpg at 120x120 with thumb_size.
		image("pic.jpg", 360, 150, Color.ORANGE);
		image("thumb.jpg", 120, 120, Color.BLUE);
		image("origin.jpg", 720, 720, Color.GREEN);
		image("splash.jpg", 240, 400, Color.MAGENTA);
		// The path is relative, so tests must run with the project root as the working directory.
		Files.copy(new File("stubs/catalogue/NimbusSans-Regular.otf").toPath(), new File(folder, "font.otf").toPath());
		JSONArray days = new JSONArray();
		for (int i = 0; i < days(); i++) {
			// Only the first day is marked new. Titles run 节日0, 节日1, and so on, with ids d0, d1,
			// and so on.
			days.put(day("d" + i, "节日" + i).put("new", i == 0));
		}
		// tpl0 belongs to d0, tpl1 to the topic t0, and tplg to no day. Both official pictures
		// belong to d0.
		JSONObject catalogue = new JSONObject()
				.put("days", days)
				.put("topics", new JSONArray().put(day("t0", "专题").put("topic", true)))
				.put("templates", new JSONArray()
						.put(picture("tpl0", "d0"))
						.put(picture("tpl1", "t0"))
						.put(picture("tplg", "")))
				.put("official", new JSONArray().put(picture("off0", "d0")).put(picture("off1", "d0")))
				.put("fonts", new JSONArray().put(new JSONObject().put("_id", "f0").put("name", "font.otf")
						.put("font", "font.otf").put("pic", "thumb.jpg")))
				.put("splash", new JSONArray().put(new JSONObject().put("download", "splash.jpg")
						.put("start", "2026-01-01").put("end", "2028-06-19").put("version", "7")));
		Files.write(new File(folder, "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(folder);
		// Port 0 asks for any free port; start returns the URL that the app is then given.
		url = server.start(0);
		System.setProperty("pictalk.server", url);
	}

	@After
	public void stopServer() {
		// Cleared so that a later test does not reach this test's stopped server.
		System.clearProperty("pictalk.server");
		server.stop();
	}

	/**
	 * Every day uses the same pictures and sizes; the id and title change only the text fields and
	 * the share URL.
	 */
	private JSONObject day(String id, String title) throws Exception {
		JSONObject size = new JSONObject().put("x", 360).put("y", 150);
		return new JSONObject().put("_id", id).put("title", title).put("desc", title + "的祝福")
				.put("day", "1月1日").put("hot", 10).put("sword", "送你一句" + title).put("surl", "http://share/" + id)
				.put("pic", "pic.jpg").put("pic_size", size).put("ban", "pic.jpg").put("ban_size", size)
				.put("thumb", "thumb.jpg").put("thumb_size", new JSONObject().put("x", 120).put("y", 120));
	}

	private static JSONObject picture(String id, String did) throws Exception {
		return new JSONObject().put("_id", id).put("did", did).put("thumb", "thumb.jpg").put("origin", "origin.jpg");
	}

	/**
	 * Each picture is one flat colour, so pictures made from different files differ in their
	 * pixels.
	 */
	protected void image(String name, int w, int h, Color color) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		ImageIO.write(image, "jpg", new File(folder, name));
	}

	/** The statistics records the server received, one per line: path TAB json. */
	protected String stats() throws Exception {
		File log = new File(folder, "stats.log");
		// Returns an empty string when nothing was logged, so a test can search the text without
		// handling a missing file.
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 60 seconds. Each pass runs all pending main-looper work, then sleeps 20
		// ms so background threads can post their results.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Published works w0..w(n-1), wi of the day dids[i % dids.length], w(n-1) the newest; the server is restarted to list them. */
	protected void seedWorks(int n, String... dids) throws Exception {
		File uploads = new File(folder, "uploads");
		uploads.mkdirs();
		for (int i = 0; i < n; i++) {
			// For example, n 3 with dids d0, d1 gives w0 on d0, w1 on d1 and w2 on d0. created =
			// 1000 + i makes w2 the newest.
			JSONObject record = new JSONObject().put("_id", "w" + i).put("did", dids[i % dids.length]).put("tid", "")
					.put("case", "normal").put("public", true).put("created", 1000 + i)
					.put("origin", "origin.jpg").put("thumb", "thumb.jpg");
			Files.write(new File(uploads, "w" + i + ".json").toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
		}
		restart();
	}

	/** A new stand-in server on the folder as it is now, the app pointed at it. */
	protected void restart() {
		// The old server stops first. The new one serves the folder as it is now and may get a
		// different port, so both url and the property are reset.
		server.stop();
		server = new StandInServer(folder);
		url = server.start(0);
		System.setProperty("pictalk.server", url);
	}

	/** MainActivity started as the launcher does, its splash tapped away. */
	protected static MainActivity start() {
		// setup runs the activity through create, start and resume, as a real launch would.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.splash_root).performClick();
		return activity;
	}

	/** The list on a tab of the main pager: 0 the feast days (home), 1 everyone's works. */
	protected static ListView tabList(MainActivity activity, int tab) {
		// Pages made by a FragmentPagerAdapter are tagged "android:switcher:<pager
		// id>:<position>", so each page's fragment is found by that tag.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainpager + ":" + tab).getView().findViewById(R.id.listview);
	}

	/** The home list of feast days. */
	protected static ListView homeList(MainActivity activity) {
		return tabList(activity, 0);
	}

	/** The overlay on top of the main screen. */
	protected static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_root);
	}

	/** The overlay on top of the editor (Preview, Finish). */
	protected static Fragment top(MakeDiyActivity editor) {
		return editor.getSupportFragmentManager().findFragmentById(R.id.makediy_root_lay);
	}

	/** The home list once at least two feast-day rows are laid out. */
	protected ListView homeRows(MainActivity activity) throws Exception {
		final ListView home = homeList(activity);
		// Waits until the adapter has more than three entries and at least two row views exist,
		// because openDetail taps child 1.
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 3 && home.getChildCount() > 1);
		return home;
	}

	/** Taps the home row of 节日0 and returns its detail screen once it is shown. */
	protected FeastDayDetailFragment openDetail(final MainActivity activity) throws Exception {
		// The click goes to the row view itself; waitFor then lets the fragment transaction and
		// the creation of its view run.
		homeRows(activity).getChildAt(1).performClick();
		waitFor(() -> top(activity) instanceof FeastDayDetailFragment && top(activity).getView() != null);
		return (FeastDayDetailFragment) top(activity);
	}

	/** The picture the image fetcher put into the view, or null while it loads. */
	protected static Bitmap loaded(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof TransitionDrawable) {
			// A fade-in shows as a TransitionDrawable whose layer 1 is the picture being faded in.
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		// The class must be exactly BitmapDrawable, so any subclass of it counts as not loaded.
		return drawable != null && drawable.getClass() == BitmapDrawable.class ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Whether every page the viewer holds shows its picture. */
	protected static boolean pagesLoaded(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (loaded((ImageView) pager.getChildAt(i)) == null) {
				return false;
			}
		}
		// An empty pager counts as not loaded, so waiting on it cannot pass before pages exist.
		return pager.getChildCount() > 0;
	}

	/** A finger drawn dy pixels down over the view (up for a negative dy), as a scroll by hand. */
	protected static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of dy/10 each, 10 ms apart; for example, dy -300 moves up 30 px per step.
			// i = 10 gives dy * 10 / 10 = dy, so the last move and the UP land exactly on y + dy.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The text of the TextView with this id inside the view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
