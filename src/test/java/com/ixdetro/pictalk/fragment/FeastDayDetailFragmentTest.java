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

public class FeastDayDetailFragmentTest extends AppTest {

	@Before
	public void works() throws Exception {
		seedWorks(74, "d0", "d1"); // for d0 a full first page of 36 (w72, w70 .. w2) and one more (w0)
	}

	/** J5: banner, description, the grid of the day's works, the official strip, and more works on scrolling. */
	@Test
	public void tappedRowShowsBannerWorksAndOfficialStrip() throws Exception {
		MainActivity activity = start();
		View detail = openDetail(activity).getView();
		final ListView grid = (ListView) detail.findViewById(R.id.ffd_listview);
		final ImageView banner = (ImageView) detail.findViewById(R.id.fdd_ban);
		final ViewGroup official = (ViewGroup) detail.findViewById(R.id.ffd_gf_root);
		assertEquals("节日0的祝福", text(detail, R.id.fdd_detail));
		waitFor(() -> grid.getAdapter().getCount() == 18 + 2); // 36 works two a row, + header, footer
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ffd_gf).getVisibility());
		assertEquals(2, official.getChildCount());
		final ImageView work = (ImageView) grid.getChildAt(1).findViewById(R.id.img_left);
		waitFor(() -> loaded(banner) != null && loaded(work) != null && loaded((ImageView) official.getChildAt(0)) != null);
		assertNull(grid.getTag());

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
		grid.getChildAt(1).findViewById(R.id.img_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ShowAllFragment viewer = (ShowAllFragment) top(activity);
		assertEquals("w70", viewer.getCurrentDiyImageData().get_id());
		final ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.show_all_imageviewpage);
		waitFor(() -> pager.getAdapter().getCount() == 37);
		pager.setCurrentItem(36);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("w0", viewer.getCurrentDiyImageData().get_id());
		waitFor(() -> pagesLoaded(pager));
	}
}
