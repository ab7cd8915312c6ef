/*
 * Tests the home list of feast days and its topic strip. The number of days the server serves
 * depends on the test, which decides whether the first page already ends the list. The list's tag
 * is "false" once a page shorter than the first full one (30 days) has arrived, and null while
 * load-more is armed; the footer shows whether a page was asked for.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.model.FeastDay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class FeastDayFragmentTest extends AppTest {

	@Rule
	public TestName name = new TestName();

	@Override
	protected int days() {
		// TestName holds the running method's name, so paging tests get 31 days (a full page of 30
		// and then one more) and the others get 3, a short page.
		return name.getMethodName().startsWith("paging") ? 31 : 3;
	}

	/** Rows with title, day, hot, desc, new badge and picture; the topic strip; a short list is marked ended. */
	@Test
	public void homeShowsFeastDaysAndTopicStrip() throws Exception {
		MainActivity activity = start();
		final ListView list = homeList(activity);
		// 3 days plus the header and the footer.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2); // + header, footer
		final View row = list.getChildAt(1);
		assertEquals("节日0", text(row, R.id.fd_title));
		assertEquals("1月1日", text(row, R.id.fd_date));
		assertEquals("10", text(row, R.id.fd_hot));
		assertEquals("节日0的祝福", text(row, R.id.fd_desc));
		assertEquals(View.VISIBLE, row.findViewById(R.id.fd_new).getVisibility());
		// Only the first day carries the new badge here.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.fd_new).getVisibility());
		final View topic = list.getChildAt(0);
		assertEquals("专题", text(topic, R.id.headerviewitem_text));
		waitFor(() -> loaded((ImageView) row.findViewById(R.id.fd_img)) != null
				&& loaded((ImageView) topic.findViewById(R.id.headerviewitem_image)) != null);
		// 3 days fall short of a full page, so the list is marked ended at once.
		assertEquals("false", list.getTag());
	}

	/**
	 * A full first page keeps load-more armed and a fling at its end fetches the next; that short
	 * page marks the end, so a further fling asks no more. The answer must survive a garbage
	 * collection before the main thread gets to it (loopj holds its handler only weakly).
	 */
	@Test
	public void pagingFetchesOnScrollUntilAShortPage() throws Exception {
		MainActivity activity = start();
		final ListView list = homeList(activity);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30 + 2);
		assertNull(list.getTag());
		View footer = list.findViewById(R.id.load_more_foot);

		// Of the 32 positions (header at 0, days 1 to 30, footer at 31), 30 is the last day, so
		// the fling reaches the end.
		list.setSelection(30);
		shadowOf(Looper.getMainLooper()).idle();
		list.fling(1000);
		assertEquals(View.VISIBLE, footer.getVisibility()); // page 2 asked for
		Thread.sleep(500); // its answer comes in meanwhile
		System.gc();
		waitFor(() -> list.getAdapter().getCount() == 31 + 2);
		// Position 31 follows the header, so it holds the 31st day, index 30.
		assertEquals("节日30", ((FeastDay) list.getItemAtPosition(31)).getTitle());
		assertEquals("false", list.getTag());

		list.fling(1000);
		// With the tag "false" the fling asks for nothing and the footer stays hidden.
		assertEquals(View.GONE, footer.getVisibility()); // nothing asked for
	}
}
