/*
 * Tests the day's official pictures, both from the detail page's "show more" list and from its
 * strip. Each picture opens a viewer that pages through all of them. Before each test, addOfficial
 * rewrites catalogue.json in the served folder and restarts the server, so day d0 has six official
 * pictures, off0 to off5. The strip shows the first three; the full list and the viewer fetch the
 * rest.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeastDayOfficalListFragmentTest extends AppTest {

	@Before
	public void official() throws Exception {
		addOfficial(4); // off0..off5 for d0; the detail's strip gets the first three
	}

	/** Official pictures offN.. of d0 added after the catalogue's off0, off1; the server is restarted. */
	private void addOfficial(int n) throws Exception {
		File file = new File(folder, "catalogue.json");
		// The whole catalogue is read as UTF-8 JSON so it can be changed and written back.
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONArray official = catalogue.getJSONArray("official");
		// end is fixed before the loop because put() makes the array longer; numbering continues
		// from the current length, so with two present and n = 4 the new ones are off2 to off5.
		for (int i = official.length(), end = official.length() + n; i < end; i++) {
			official.put(new JSONObject().put("_id", "off" + i).put("did", "d0").put("thumb", "thumb.jpg").put("origin", "origin.jpg"));
		}
		Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
		// The server is restarted so that it serves the rewritten catalogue.
		restart();
	}

	private static ViewPager pager(ShowOfficialFragment viewer) {
		return (ViewPager) viewer.getView().findViewById(R.id.show_all_imageviewpage);
	}

	/** "Show more" lists the day's official pictures; a tapped one opens the viewer, which pages on. */
	@Test
	public void showMoreListsOfficialPicturesAndOpensViewer() throws Exception {
		final MainActivity activity = start();
		openDetail(activity).getView().findViewById(R.id.ffd_showmore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView grid = (ListView) ((FeastDayOfficalListFragment) top(activity)).getView().findViewById(R.id.ffd_listview);
		// Six pictures in a single page make 3 rows, so the list is marked ended at once.
		waitFor(() -> grid.getAdapter().getCount() == 3 + 1); // 6 pictures two a row, + footer
		assertEquals("false", grid.getTag());
		// Row 0's right picture is the second one, off1.
		final ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.img_right);
		waitFor(() -> loaded(picture) != null);

		picture.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShowOfficialFragment viewer = (ShowOfficialFragment) top(activity);
		assertEquals("off1", viewer.getCurrentDiyImageData().get_id());
		final ViewPager pager = pager(viewer);
		// Page 2 of the viewer is off2, one past where it opened.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("off2", viewer.getCurrentDiyImageData().get_id());
		waitFor(() -> pagesLoaded(pager));
	}

	/** From the strip: the viewer starts with the strip's three and fetches the rest of the day's official pictures. */
	@Test
	public void stripPictureOpensViewerThatPagesOn() throws Exception {
		final MainActivity activity = start();
		final ViewGroup strip = (ViewGroup) openDetail(activity).getView().findViewById(R.id.ffd_gf_root);
		// The strip stops at three even though the day has six.
		waitFor(() -> strip.getChildCount() == 3);
		// The third picture in the strip is off2.
		strip.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShowOfficialFragment viewer = (ShowOfficialFragment) top(activity);
		assertEquals("off2", viewer.getCurrentDiyImageData().get_id());
		final ViewPager pager = pager(viewer);
		// The viewer starts with the strip's three and holds all six once the rest are fetched.
		waitFor(() -> pager.getAdapter().getCount() == 6);
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("off5", viewer.getCurrentDiyImageData().get_id());
		waitFor(() -> pagesLoaded(pager));
	}
}
