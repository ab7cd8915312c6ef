/*
 * Tests the feast day detail page: its banner and description, a two-column grid of the day's
 * works loaded from the server 36 at a time, the official strip, and the viewer opened from the
 * grid. The grid's tag shows the load-more state, null while more can be fetched and "false" after
 * a short page. A reload is requested with the app's FeastDayFRefresh flag and takes effect when
 * MainActivity comes back after being stopped.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FeastDayDetailFragmentTest extends AppTest {

	@Before
	public void works() throws Exception {
		seedWorks(74, "d0", "d1"); // for d0 a full first page of 36 (w72, w70 .. w2) and one more (w0)
	}

	/** Banner, description, the grid of the day's works, the official strip, and more works on scrolling. */
	@Test
	public void tappedRowShowsBannerWorksAndOfficialStrip() throws Exception {
		MainActivity activity = start();
		View detail = openDetail(activity).getView();
		final ListView grid = (ListView) detail.findViewById(R.id.ffd_listview);
		final ImageView banner = (ImageView) detail.findViewById(R.id.fdd_ban);
		final ViewGroup official = (ViewGroup) detail.findViewById(R.id.ffd_gf_root);
		assertEquals("节日0的祝福", text(detail, R.id.fdd_detail));
		// 36 works at two per row make 18 rows, plus a header and a footer, 20 in all.
		waitFor(() -> grid.getAdapter().getCount() == 18 + 2); // 36 works two a row, + header, footer
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ffd_gf).getVisibility());
		// The default catalogue gives day d0 two official pictures.
		assertEquals(2, official.getChildCount());
		final ImageView work = (ImageView) grid.getChildAt(1).findViewById(R.id.img_left);
		waitFor(() -> loaded(banner) != null && loaded(work) != null && loaded((ImageView) official.getChildAt(0)) != null);
		// A full page leaves more to fetch, so load-more stays armed.
		assertNull(grid.getTag());

		// Position 19 is the footer, the last of 20; flinging from there asks for the next page,
		// which holds the single remaining work w0 in one more row.
		grid.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		grid.fling(1000);
		waitFor(() -> grid.getAdapter().getCount() == 19 + 2);
		assertEquals("false", grid.getTag());
	}

	/** A work tapped in the grid opens the viewer on it, which then pages on past the works the grid held. */
	@Test
	public void gridPictureOpensViewerThatPagesOn() throws Exception {
		final MainActivity activity = start();
		final ListView grid = (ListView) openDetail(activity).getView().findViewById(R.id.ffd_listview);
		waitFor(() -> grid.getAdapter().getCount() == 18 + 2);
		// Child 0 is the header, so child 1 is the first row of works; its right picture is the
		// second newest work, w70.
		grid.getChildAt(1).findViewById(R.id.img_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ShowAllFragment viewer = (ShowAllFragment) top(activity);
		assertEquals("w70", viewer.getCurrentDiyImageData().get_id());
		final ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.show_all_imageviewpage);
		// The viewer starts with the grid's 36 and fetches the 37th itself.
		waitFor(() -> pager.getAdapter().getCount() == 37);
		// Index 36 is the last page, the oldest work w0.
		pager.setCurrentItem(36);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("w0", viewer.getCurrentDiyImageData().get_id());
		waitFor(() -> pagesLoaded(pager));
	}

	/** The detail's grid once its first page is in, the main screen left and come back to with a reload asked for. */
	private ListView reloaded(boolean lastPageFirst, boolean serverDown) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.splash_root).performClick();
		final ListView grid = (ListView) openDetail(main.get()).getView().findViewById(R.id.ffd_listview);
		waitFor(() -> grid.getAdapter().getCount() == 18 + 2);
		if (lastPageFirst) {
			grid.setSelection(19);
			shadowOf(Looper.getMainLooper()).idle();
			grid.fling(1000);
			waitFor(() -> grid.getAdapter().getCount() == 19 + 2);
		}
		if (serverDown) {
			// A stopped server means the reload's request never gets an answer.
			server.stop();
		}
		main.get().getApp().setFeastDayFRefresh(true); // as a publish does
		// The activity is taken through leaving and coming back, and on the way back it sees the
		// refresh flag set just before.
		main.pause().stop().restart().resume();
		return grid;
	}

	/** A reload after the last page was reached starts from the first page with load-more armed again. */
	@Test
	public void reloadAfterTheLastPageLoadsMoreAgain() throws Exception {
		final ListView grid = reloaded(true, false);
		waitFor(() -> grid.getAdapter().getCount() == 18 + 2);
		// The tag was "false" before the reload and must be null again.
		assertNull(grid.getTag());
		grid.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		grid.fling(1000);
		waitFor(() -> grid.getAdapter().getCount() == 19 + 2);
	}

	/** A reload whose answer has not come yet leaves an emptied grid that the user can scroll. */
	@Test
	public void reloadWaitingForItsAnswerScrolls() throws Exception {
		ListView grid = reloaded(false, true);
		// Dragging upward by half the grid's height while the grid is emptied must not fail.
		drag(grid, -grid.getHeight() / 2);
		assertEquals(2, grid.getCount()); // header, footer
	}

	/** A detail opened while a reload is still asked for (after a publish from the general templates) lists each work once. */
	@Test
	public void detailOpenedWithAReloadPendingListsEachWorkOnce() throws Exception {
		MainActivity activity = start();
		activity.getApp().setFeastDayFRefresh(true);
		View detail = openDetail(activity).getView();
		final ListView grid = (ListView) detail.findViewById(R.id.ffd_listview);
		// The wait accepts more than 20, so a doubled answer would still end the wait and then
		// fail the exact check below.
		waitFor(() -> grid.getAdapter().getCount() >= 18 + 2);
		Thread.sleep(500); // a second answer would be in by now
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(18 + 2, grid.getAdapter().getCount());
		// The official strip must not be doubled either.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ffd_gf_root)).getChildCount());
	}
}
