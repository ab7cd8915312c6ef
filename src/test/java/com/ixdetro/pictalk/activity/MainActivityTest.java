/*
 * Checks the main screen on a first start and after the activity is recreated. After recreation,
 * the popup menu and the works tab must still reach the view pager's pages. Rows load
 * asynchronously, so every list check waits on the adapter instead of reading it once.
 */
package com.ixdetro.pictalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.fragment.GeneralTemplateListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsTitleBottomBarAndHomePage() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		// The title is the app's Chinese name.
		assertEquals("图说说", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
		assertNotNull(activity.findViewById(R.id.bottom_tool_include));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mainpager);
		assertEquals(0, pager.getCurrentItem());
		waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.listview);
			// More than three items means data rows have arrived in addition to the list's header
			// and footer views.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3;
		});
		// The home load must have requested the push path, as recorded in stats().
		assertTrue(stats().contains("/v2/picasso/push"));
	}

	/** Recreated (rotation, process restore), the main screen's menu and works tab still reach the pager's pages. */
	@Test
	public void recreatedMainScreenKeepsGeneralTemplatesAndWorksTab() throws Exception {
		// The works are seeded before the activity starts, so the works tab has two to show.
		seedWorks(2, "d0");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.splash_root).performClick();
		homeRows(controller.get());
		// recreate() destroys the activity and builds a new one from its saved state. The splash
		// reappears and has to be clicked away again.
		final MainActivity activity = controller.recreate().get();
		activity.findViewById(R.id.splash_root).performClick();
		homeRows(activity);

		activity.findViewById(R.id.custom_btn).performClick();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.template_general).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(activity) instanceof GeneralTemplateListFragment);

		activity.findViewById(R.id.right_item).performClick();
		final ListView works = tabList(activity, 1);
		// Two works share one row, so the adapter counts that row plus the footer.
		waitFor(() -> works.getAdapter().getCount() == 1 + 1); // two works in a row, + footer
	}
}
