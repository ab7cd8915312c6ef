/*
 * Tests the right tab of the main pager, which lists everyone's works two per row with a footer
 * and no header. 37 works over days d1 and d2 give a full first page of 36, newest first, and one
 * more. The tests check that the viewer pages past the grid's works, that coming back to the tab
 * reloads from the first page with load-more armed again, and that the grid can be dragged while
 * it is emptied for that reload.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class FeastDayListFragmentTest extends AppTest {

	@Before
	public void works() throws Exception {
		seedWorks(37, "d1", "d2"); // a full first page of 36 of all days and one more
	}

	private void flingAtEnd(ListView grid, int rows) throws Exception {
		// rows - 1 is the last row of works; the footer follows it, so the fling reaches the end
		// and asks for the next page.
		grid.setSelection(rows - 1);
		shadowOf(Looper.getMainLooper()).idle();
		grid.fling(1000);
	}

	/** The right tab shows everyone's works; a tapped one opens the viewer, which pages on past the grid's. */
	@Test
	public void rightTabShowsWorksAndViewerPagesOn() throws Exception {
		final MainActivity activity = start();
		// Tapping the right tab switches the main pager to page 1.
		activity.findViewById(R.id.right_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView grid = tabList(activity, 1);
		waitFor(() -> grid.getAdapter().getCount() == 18 + 1); // 36 works two a row, + footer
		// With no header, child 0 is the first row; its left picture is the newest work, w36.
		final ImageView work = (ImageView) grid.getChildAt(0).findViewById(R.id.img_left);
		waitFor(() -> loaded(work) != null);

		work.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShowAllFragment viewer = (ShowAllFragment) top(activity);
		assertEquals("w36", viewer.getCurrentDiyImageData().get_id());
		final ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.show_all_imageviewpage);
		// The viewer holds the grid's 36 and fetches the last one, w0.
		waitFor(() -> pager.getAdapter().getCount() == 37);
		pager.setCurrentItem(36);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("w0", viewer.getCurrentDiyImageData().get_id());
		waitFor(() -> pagesLoaded(pager));
	}

	/** Coming back to the tab (here by a swipe) reloads from the start with load-more armed again. */
	@Test
	public void returningToTheTabLoadsMoreAgain() throws Exception {
		final MainActivity activity = start();
		ViewPager main = (ViewPager) activity.findViewById(R.id.mainpager);
		main.setCurrentItem(1);
		final ListView grid = tabList(activity, 1);
		waitFor(() -> grid.getAdapter().getCount() == 18 + 1);
		flingAtEnd(grid, 18);
		waitFor(() -> grid.getAdapter().getCount() == 19 + 1); // the 37th; end marked

		// Swiping away and back makes the tab reload.
		main.setCurrentItem(0);
		main.setCurrentItem(1);
		// Back to 19 rows means the reload replaced the grid's content instead of adding to it.
		waitFor(() -> grid.getAdapter().getCount() == 18 + 1);
		flingAtEnd(grid, 18);
		waitFor(() -> grid.getAdapter().getCount() == 19 + 1);
	}

	/** Coming back to the tab empties the grid at once, so a drag on it while the works are asked for again is safe. */
	@Test
	public void gridDraggedWhileTheTabReloads() throws Exception {
		final MainActivity activity = start();
		ViewPager main = (ViewPager) activity.findViewById(R.id.mainpager);
		main.setCurrentItem(1);
		final ListView grid = tabList(activity, 1);
		waitFor(() -> grid.getAdapter().getCount() == 18 + 1);
		main.setCurrentItem(0);
		main.setCurrentItem(1);
		// The drag comes straight after returning, before any answer, while only the footer is
		// left.
		drag(grid, -grid.getHeight() / 2);
		assertEquals(1, grid.getCount()); // the footer
	}
}
