/*
 * Checks the order in which the back key undoes things on the main screen. The open popup closes
 * first, then each fragment on the back stack pops. On the empty stack, a first press only shows
 * the quit notice and a second press finishes the activity. QuitApp's static counters are cleared
 * before each test, so presses from an earlier test cannot turn the warning press into a quit.
 */
package com.ixdetro.pictalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.fragment.AboutFragment;
import com.ixdetro.pictalk.fragment.SplashFragment;
import com.ixdetro.pictalk.util.QuitApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class BackKeyTest extends AppTest {

	@Before
	public void resetQuitApp() throws Exception {
		forgetBackPresses();
	}

	@Test
	public void backClosesPopupThenOverlaysThenWarnsThenQuits() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The title's right button pushes an AboutFragment over the splash, which gives two
		// back-stack entries, and the middle button opens the popup.
		activity.findViewById(R.id.main_title_lay).findViewById(R.id.main_ib_right).performClick();
		activity.findViewById(R.id.custom_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

		back(activity);
		assertFalse(popup.isShowing());
		assertTrue(top(activity) instanceof AboutFragment);

		back(activity);
		assertTrue(top(activity) instanceof SplashFragment);
		back(activity);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// Popping fragments must not count toward quitting, so no toast may appear until the stack
		// is empty.
		assertEquals(0, ShadowToast.shownToastCount());

		back(activity);
		assertEquals(activity.getString(R.string.quit_app_notice), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		back(activity);
		assertTrue(activity.isFinishing());
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both halves of a real press are sent. idle() then runs the fragment transactions and
		// toasts posted in reply.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * QuitApp keeps its presses in statics that outlive a test's app; a quit in an earlier test
	 * must not count here.
	 */
	static void forgetBackPresses() throws Exception {
		// The names have to match QuitApp's static fields. Because they are static, set takes null
		// as its target.
		for (String name : new String[] { "pressBackTime", "quitCount" }) {
			Field field = QuitApp.class.getDeclaredField(name);
			field.setAccessible(true);
			// Each field gets a zero boxed to suit it: a Long for pressBackTime and an Integer for
			// quitCount.
			field.set(null, name.equals("quitCount") ? (Object) 0 : (Object) 0L);
		}
	}
}
