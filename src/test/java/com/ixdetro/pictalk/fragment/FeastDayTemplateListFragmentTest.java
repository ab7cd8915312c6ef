/*
 * Drives the app under Robolectric from the home screen into the template lists and on to the
 * editor. Each test reaches a list through the AppTest helpers start, openDetail and homeRows. It
 * then passes a condition to waitFor through top(activity, type) until the grid shows a template
 * row, and taps a cell. open turns the intent the list started into a MakeDiyActivity, and
 * assertEditorOn checks that editor against a template id and the bytes of origin.jpg in folder.
 */
package com.ixdetro.pictalk.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.IxdetroDiyApplication;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.activity.MakeDiyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class FeastDayTemplateListFragmentTest extends AppTest {

	/** The overlay on top of main_root once it is there and its grid shows a template row. */
	private Fragment top(final MainActivity activity, final Class<?> type) throws Exception {
		// The class test uses getClass(), so a subclass of type does not match. The grid also
		// needs a laid-out child past its headers that holds img_left, the view the tests tap.
		waitFor(() -> {
			Fragment f = top(activity);
			if (f == null || f.getClass() != type || f.getView() == null) {
				return false;
			}
			ListView grid = (ListView) f.getView().findViewById(R.id.ffd_listview);
			return grid.getChildCount() > grid.getHeaderViewsCount()
					&& grid.getChildAt(grid.getHeaderViewsCount()).findViewById(R.id.img_left) != null;
		});
		// Fetched again after the wait, since the fragment seen inside the condition is local to
		// the lambda.
		return top(activity);
	}

	/** Taps a template cell and returns the editor built from the intent the list starts. */
	private MakeDiyActivity open(final MainActivity activity, View cell) throws Exception {
		cell.performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it and
		// takes it off the queue.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeDiyActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the editor through create, start and resume with the very intent the list
		// built, so the editor reads its template extra as it would in the app.
		return Robolectric.buildActivity(MakeDiyActivity.class, intent).setup().get();
	}

	private void assertEditorOn(MakeDiyActivity editor, String templateId) throws Exception {
		assertEquals(templateId, editor.getFdTemplate().get_id());
		// The application must hold exactly the bytes of folder's origin.jpg, the full picture of
		// the template.
		byte[] origin = Files.readAllBytes(new File(folder, "origin.jpg").toPath());
		assertArrayEquals(origin, ((IxdetroDiyApplication) editor.getApplication()).getGetPicTalkImageByte());
		Bitmap background = ((BitmapDrawable) editor.findViewById(R.id.relativeLayout1).getBackground()).getBitmap();
		assertEquals(720, background.getWidth());
	}

	@Test
	public void doDiyOfFeastDayListsItsTemplatesAndOpensEditor() throws Exception {
		MainActivity activity = start();
		openDetail(activity).getView().findViewById(R.id.fdd_dodiy).performClick();
		Fragment templates = top(activity, FeastDayTemplateListFragment.class);
		ListView grid = (ListView) templates.getView().findViewById(R.id.ffd_listview);
		// Subtracting header and footer views leaves only template rows, so the feast day lists a
		// single row.
		assertEquals(1, grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount());
		// Only the left cell of that row is filled; the right one is GONE.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_right).getVisibility());
		MakeDiyActivity editor = open(activity, grid.getChildAt(0).findViewById(R.id.img_left));
		assertEditorOn(editor, "tpl0");
		// The template carries did d0, the feast day whose detail opened the list.
		assertEquals("d0", editor.getFdTemplate().getDid());
	}

	private Fragment general(MainActivity activity) throws Exception {
		// custom_btn shows a popup, and the application shadow keeps the latest one so its
		// template_general entry can be tapped.
		activity.findViewById(R.id.custom_btn).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.template_general).performClick();
		return top(activity, GeneralTemplateListFragment.class);
	}

	@Test
	public void generalTemplatesShowTopicStripAndGeneralList() throws Exception {
		MainActivity activity = start();
		homeRows(activity);
		Fragment general = general(activity);
		ViewGroup strip = (ViewGroup) general.getView().findViewById(R.id.content_linearlayout);
		// The topic strip above the general list holds exactly one item.
		assertEquals(1, strip.getChildCount());
		assertEquals("专题", ((TextView) strip.getChildAt(0).findViewById(R.id.headerviewitem_text)).getText().toString());
		ListView grid = (ListView) general.getView().findViewById(R.id.ffd_listview);
		// The first template row sits right after the grid's header views.
		View row = grid.getChildAt(grid.getHeaderViewsCount());
		assertEquals(View.GONE, row.findViewById(R.id.img_right).getVisibility());
		assertEditorOn(open(activity, row.findViewById(R.id.img_left)), "tplg");
	}

	@Test
	public void topicInGeneralStripOpensThatTopicsTemplates() throws Exception {
		MainActivity activity = start();
		homeRows(activity);
		general(activity).getView().findViewById(R.id.headerviewitem_image).performClick();
		Fragment topic = top(activity, FeastDayTemplateListFragment.class);
		ListView grid = (ListView) topic.getView().findViewById(R.id.ffd_listview);
		MakeDiyActivity editor = open(activity, grid.getChildAt(0).findViewById(R.id.img_left));
		assertEquals("tpl1", editor.getFdTemplate().get_id());
		// Here the did is t0, taken from the topic rather than from a feast day.
		assertEquals("t0", editor.getFdTemplate().getDid());
	}

	@Test
	public void templateWhosePictureCannotBeLoadedOpensNoEditor() throws Exception {
		MainActivity activity = start();
		homeRows(activity);
		ListView grid = (ListView) general(activity).getView().findViewById(R.id.ffd_listview);
		// origin.jpg is deleted only after the list has filled, so only loading the tapped
		// template's picture fails.
		new File(folder, "origin.jpg").delete();
		grid.getChildAt(grid.getHeaderViewsCount()).findViewById(R.id.img_left).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// A loading dialog must be up right after the tap. The test then waits for it to close
		// before checking that no activity was started.
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** loopj hands the answer over through a weak reference; the list must fill even if a GC runs meanwhile. */
	@Test
	public void templateListFillsWhenCollectedWhileItsAnswerIsOnTheWay() throws Exception {
		MainActivity activity = start();
		homeRows(activity);
		activity.findViewById(R.id.custom_btn).performClick();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.template_general).performClick();
		activity.getSupportFragmentManager().executePendingTransactions(); // the list asks for its templates
		for (int i = 0; i < 20; i++) { // the answer arrives while the main thread is busy
			System.gc();
			Thread.sleep(50);
		}
		top(activity, GeneralTemplateListFragment.class);
	}
}
