package com.ixdetro.pictalk.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** Helpers of the screen tests: the app started from MainActivity, and more works or official pictures served. */
public abstract class WorksTest extends AppTest {

	/** MainActivity started as the launcher does, its splash tapped away. */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.splash_root).performClick();
		return activity;
	}

	static ListView homeList(MainActivity activity) {
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainpager + ":0").getView().findViewById(R.id.listview);
	}

	/** The overlay on top of the main screen. */
	static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_root);
	}

	/** The picture the image fetcher put into the view, or null while it loads. */
	static Bitmap loaded(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof TransitionDrawable) {
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		return drawable != null && drawable.getClass() == BitmapDrawable.class ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the home row of 节日0 and returns its detail screen. */
	protected View openDetail(MainActivity activity) throws Exception {
		final ListView home = homeList(activity);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
		home.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((FeastDayDetailFragment) top(activity)).getView();
	}

	/** Whether every page the viewer holds shows its picture. */
	static boolean pagesLoaded(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (loaded((ImageView) pager.getChildAt(i)) == null) {
				return false;
			}
		}
		return pager.getChildCount() > 0;
	}

	/** Published works w0..w(n-1), wi of the day dids[i % dids.length], w(n-1) the newest; the server is restarted to list them. */
	protected void seedWorks(int n, String... dids) throws Exception {
		File uploads = new File(folder, "uploads");
		uploads.mkdirs();
		for (int i = 0; i < n; i++) {
			JSONObject record = new JSONObject().put("_id", "w" + i).put("did", dids[i % dids.length]).put("tid", "")
					.put("case", "normal").put("public", true).put("created", 1000 + i)
					.put("origin", "origin.jpg").put("thumb", "thumb.jpg");
			Files.write(new File(uploads, "w" + i + ".json").toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
		}
		restart();
	}

	/** Official pictures offN.. of d0 added after the catalogue's off0, off1; the server is restarted. */
	protected void addOfficial(int n) throws Exception {
		File file = new File(folder, "catalogue.json");
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONArray official = catalogue.getJSONArray("official");
		for (int i = official.length(), end = official.length() + n; i < end; i++) {
			official.put(new JSONObject().put("_id", "off" + i).put("did", "d0").put("thumb", "thumb.jpg").put("origin", "origin.jpg"));
		}
		Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
		restart();
	}

	private void restart() {
		server.stop();
		server = new StandInServer(folder);
		url = server.start(0);
		System.setProperty("pictalk.server", url);
	}
}
