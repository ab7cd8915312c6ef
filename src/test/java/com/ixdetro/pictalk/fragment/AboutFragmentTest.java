/*
 * Drives the about page from MainActivity's title bar. It checks the version label, counts
 * feedback launches through the static FeedbackAgent.feedbackOpened, and closes the page with its
 * own back button.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutFragmentTest extends AppTest {

	@Before
	public void clearFeedback() {
		// The counter is static and lives across tests, so it is reset before each one to keep
		// earlier taps out of the count.
		FeedbackAgent.feedbackOpened = 0;
	}

	@Test
	public void titleBarRightShowsVersionAndFeedbackOpens() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_title_lay).findViewById(R.id.main_ib_right).performClick();
		// Draining the main looper lets the fragment transaction commit before the page is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		AboutFragment about = about(activity);
		assertNotNull(about);
		assertEquals("版本：1.0", ((TextView) about.getView().findViewById(R.id.about_version)).getText().toString());

		about.getView().findViewById(R.id.about_fback).performClick();
		assertEquals(1, FeedbackAgent.feedbackOpened);

		// The about page's own back button closes it.
		about.getView().findViewById(R.id.main_ib_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the page is popped, top() no longer returns an AboutFragment.
		assertNull(about(activity));
	}

	/** The about page when it is the top overlay, else null. */
	private static AboutFragment about(MainActivity activity) {
		Fragment top = top(activity);
		// Any other fragment on top, or none, gives null.
		return top instanceof AboutFragment ? (AboutFragment) top : null;
	}
}
