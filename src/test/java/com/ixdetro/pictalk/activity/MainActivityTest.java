package com.ixdetro.pictalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsTitleBottomBarAndHomePage() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		assertEquals("图说说", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
		assertNotNull(activity.findViewById(R.id.bottom_tool_include));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mainpager);
		assertEquals(0, pager.getCurrentItem());
		waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.listview);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3;
		});
		assertTrue(stats().contains("/v2/picasso/push"));
	}
}
