/*
 * Exercises the template editor MakeDiyActivity, reached the way a user reaches it. From home, a
 * tap on a topic strip item opens its template list, and a tap on the first template starts the
 * editor with the intent the list built. editor() fills the fields that every helper reads, so
 * each test calls it first. Touches are synthetic MotionEvents sent to the picture layout at its
 * own coordinates. Pixel checks compare a rendered picture with the template's green, scaling view
 * coordinates by the ratio of picture width to layout width.
 */
package com.ixdetro.pictalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.fragment.FinishFragment;
import com.ixdetro.pictalk.fragment.PreviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class MakeDiyActivityTest extends AppTest {

	/**
	 * Set by editor(), together with edit and texts; the helpers below fail if it has not run.
	 */
	private MakeDiyActivity editor;
	/**
	 * The layout holding the picture and its text rows. Every touch goes to it, not to the rows
	 * themselves.
	 */
	private ViewGroup edit;
	/**
	 * The three text rows in their order on the picture, so text(0) is the top row.
	 */
	private TextView[] texts;

	/** Home, topic strip item, its template list, tap the template: the editor on the intent the list starts. */
	private MakeDiyActivity editor() throws Exception {
		final MainActivity main = start();
		waitFor(() -> main.findViewById(R.id.headerviewitem_image) != null);
		main.findViewById(R.id.headerviewitem_image).performClick();
		waitFor(() -> {
			Fragment f = top(main);
			// Either the top fragment or its view may not exist yet. The wait ends only when the
			// first list row has its left template image.
			ListView grid = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.ffd_listview);
			return grid != null && grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.img_left) != null;
		});
		ListView grid = (ListView) top(main).getView().findViewById(R.id.ffd_listview);
		grid.getChildAt(0).findViewById(R.id.img_left).performClick();
		// The template tap starts the editor asynchronously. peek waits without taking the intent,
		// and get then takes it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		editor = Robolectric.buildActivity(MakeDiyActivity.class, intent).setup().get();
		edit = (ViewGroup) editor.findViewById(R.id.relativeLayout1);
		texts = new TextView[] { (TextView) editor.findViewById(R.id.editText1),
				(TextView) editor.findViewById(R.id.editText2), (TextView) editor.findViewById(R.id.editText3) };
		return editor;
	}

	private TextView text(int i) {
		return texts[i];
	}

	private static void touch(View v, int action, long time, float x, float y) {
		// The down time is fixed at 0 and time is the event time. Coordinates are relative to the
		// view the event is sent to.
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, 0, x, y);
		// A down and an up at the same point and time with no move in between count as a tap.
		touch(v, MotionEvent.ACTION_UP, 0, x, y);
	}

	/** Tap a text row, type into the EditText that takes its place; returns that EditText. */
	private EditText type(int row, String words) {
		TextView t = text(row);
		// The point 10 px inside the row's top-left corner lands on the row.
		tap(edit, t.getLeft() + 10, t.getTop() + 10);
		EditText input = null;
		// The row's EditText is found by scanning edit's children. assertNotNull fails if the tap
		// did not open the row for editing.
		for (int i = 0; i < edit.getChildCount(); i++) {
			if (edit.getChildAt(i) instanceof EditText) {
				input = (EditText) edit.getChildAt(i);
			}
		}
		assertNotNull(input);
		input.setText(words);
		return input;
	}

	/** A tap on the picture where no text is. */
	private void tapElsewhere() {
		// The point (3, 3) sits in the top-left corner, which no text row covers in these tests.
		tap(edit, 3, 3);
	}

	private ViewGroup fonts() {
		// The first child of the font strip holds the font entries. Entry 0 is the default font.
		return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.hlv_typeface)).getChildAt(0);
	}

	private static boolean green(int pixel) {
		// A pixel counts as template green when green is above 200 and red and blue are below 60.
		// This tolerates JPEG and scaling error.
		return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
	}

	/** The picture shows the template (green) where the preview button and an empty text row are. */
	private void assertNoEditChrome(Bitmap picture) {
		// Worked example: a 720 px picture drawn from a 360 px layout gives a scale of 2, so the
		// layout point (100, 50) is picture pixel (200, 100).
		float scale = picture.getWidth() / (float) edit.getWidth();
		View button = edit.findViewById(R.id.preview);
		assertTrue(green(picture.getPixel((int) ((button.getLeft() + button.getWidth() / 2) * scale),
				(int) ((button.getTop() + button.getHeight() / 2) * scale))));
		// Row 2 is never typed into in the tests that call this, so its top-left corner must show
		// the template.
		TextView empty = text(2);
		assertTrue(green(picture.getPixel((int) ((empty.getLeft() + 2) * scale), (int) ((empty.getTop() + 2) * scale))));
	}

	/** Some pixel inside the row of this text differs from the template: the text is drawn. */
	private boolean drawnIn(Bitmap picture, TextView t) {
		float scale = picture.getWidth() / (float) edit.getWidth();
		// Scans along the row's horizontal midline. The first pixel that is not green proves the
		// text was drawn.
		for (int x = t.getLeft(); x < t.getRight(); x++) {
			if (!green(picture.getPixel((int) (x * scale), (int) ((t.getTop() + t.getHeight() / 2) * scale)))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void editsTextsColourAndSizeTogglesPanelAndRefusesEmptySave() throws Exception {
		editor();
		editor.findViewById(R.id.main_ib_right).performClick();
		// Saving with no text shows please_input and pushes no fragment.
		assertEquals(editor.getString(R.string.please_input), ShadowToast.getTextOfLatestToast());
		assertNull(top(editor));

		EditText input = type(0, "新年快乐");
		// While the row is being edited it leaves the layout and the EditText takes its place. A
		// tap elsewhere swaps them back, carrying the typed words into the row.
		assertNull(text(0).getParent());
		tapElsewhere();
		assertSame(edit, text(0).getParent());
		assertNull(input.getParent());
		assertEquals("新年快乐", text(0).getText().toString());

		View red = ((ViewGroup) editor.findViewById(R.id.hlv_color)).getChildAt(2);
		// The tap goes to the colour strip at the third entry's position, picking colour index 2
		// of hlv_color_vale.
		tap(editor.findViewById(R.id.hlv_color), red.getLeft() + 5, red.getTop() + 5);
		int[] colours = editor.getResources().getIntArray(R.array.hlv_color_vale);
		editor.findViewById(R.id.hlv_size_tv5).performClick();
		// 30 sp converted to pixels. With a scaledDensity of 1.5 this is 45 px.
		float sp30 = 30 * editor.getResources().getDisplayMetrics().scaledDensity;
		// Colour and size reach all three rows, not only the edited one.
		for (int i = 0; i < 3; i++) {
			assertEquals(colours[2], text(i).getCurrentTextColor());
			assertEquals(sp30, text(i).getTextSize(), 0.01);
		}

		View styles = editor.findViewById(R.id.edit_lay2);
		// ctp_opt_text toggles between the two panels: the first click shows edit_lay1 and the
		// second brings the style panel back.
		editor.findViewById(R.id.ctp_opt_text).performClick();
		assertEquals(View.GONE, styles.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_lay1).getVisibility());
		editor.findViewById(R.id.ctp_opt_text).performClick();
		assertEquals(View.VISIBLE, styles.getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.edit_lay1).getVisibility());
	}

	@Test
	public void dragMovesTextWhileSmallMoveStillEdits() throws Exception {
		editor();
		TextView t = text(1);
		int left = t.getLeft(), top = t.getTop();
		touch(edit, MotionEvent.ACTION_DOWN, 0, left + 10, top + 10);
		touch(edit, MotionEvent.ACTION_MOVE, 50, left + 70, top - 100);
		touch(edit, MotionEvent.ACTION_UP, 60, left + 70, top - 100);
		// The finger moved by (60, -110), so the row must move by the same amount. The wait allows
		// for the new layout being applied later.
		waitFor(() -> t.getLeft() == left + 60 && t.getTop() == top - 110);
		assertSame(edit, t.getParent()); // a drag does not open the text for editing

		touch(edit, MotionEvent.ACTION_DOWN, 100, left + 70, top - 100);
		// Moving 5 px on each axis stays under the drag threshold, so the gesture still opens the
		// row for editing.
		touch(edit, MotionEvent.ACTION_MOVE, 150, left + 75, top - 95); // within 10 px: a tap
		touch(edit, MotionEvent.ACTION_UP, 160, left + 75, top - 95);
		assertNull(t.getParent());
	}

	@Test
	public void saveCountsOnlyNonBlankTextIncludingTextStillBeingTyped() throws Exception {
		editor();
		// Text made only of spaces counts as blank, so saving still refuses.
		type(0, "   ");
		tapElsewhere();
		editor.findViewById(R.id.main_ib_right).performClick();
		assertEquals(editor.getString(R.string.please_input), ShadowToast.getTextOfLatestToast());
		assertNull(top(editor));

		// The words are still in the EditText when save is tapped. Save must read them there and
		// leave them in the row afterwards.
		type(1, "你好"); // still in the EditText when save is tapped
		editor.findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> top(editor) instanceof FinishFragment);
		assertEquals("你好", text(1).getText().toString());
	}

	@Test
	public void fontTapAsksThenDownloadsWithProgressAndApplies() throws Exception {
		editor();
		// Two entries means the default plus the one font on offer.
		waitFor(() -> fonts().getChildCount() == 2);
		View entry = fonts().getChildAt(1);
		entry.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Confirming the dialog starts the download. The entry's label hides once the download is
		// done.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProgressBar progress = (ProgressBar) entry.findViewById(R.id.hlv_typeface_progress);
		File font = new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/typeface/font.otf");
		waitFor(() -> entry.findViewById(R.id.hlv_typeface_tv).getVisibility() == View.GONE);
		assertEquals(View.GONE, progress.getVisibility());
		// The downloaded size has to equal the served file in folder. The bar's max and final
		// progress are that same byte count.
		assertEquals(new File(folder, "font.otf").length(), font.length());
		assertEquals(font.length(), progress.getMax());
		assertEquals(font.length(), progress.getProgress());
		for (int i = 0; i < 3; i++) {
			assertNotNull(text(i).getTypeface());
			// The new typeface reaches all three rows.
			assertNotEquals(Typeface.DEFAULT, text(i).getTypeface());
		}
		// A background on an entry's image marks the selected entry.
		assertNotNull(((ImageView) entry.findViewById(R.id.hlv_typeface_image)).getBackground());
		assertNull(((ImageView) fonts().getChildAt(0).findViewById(R.id.hlv_typeface_image)).getBackground());
	}

	@Test
	public void defaultEntryIsMarkedAndResetsAndAnInstalledFontAppliesWithoutAsking() throws Exception {
		File font = new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/typeface/font.otf");
		font.getParentFile().mkdirs();
		// The font is put in place before the editor opens, so its entry starts out as installed.
		java.nio.file.Files.copy(new File(folder, "font.otf").toPath(), font.toPath());
		editor();
		waitFor(() -> fonts().getChildCount() == 2);
		ImageView standard = (ImageView) fonts().getChildAt(0).findViewById(R.id.hlv_typeface_image);
		ImageView installed = (ImageView) fonts().getChildAt(1).findViewById(R.id.hlv_typeface_image);
		assertNotNull(standard.getBackground());
		assertEquals(View.GONE, fonts().getChildAt(1).findViewById(R.id.hlv_typeface_tv).getVisibility());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		fonts().getChildAt(1).performClick();
		// The latest dialog is unchanged, which means tapping an installed font asks nothing.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertNotEquals(Typeface.DEFAULT, text(0).getTypeface());
		assertNull(standard.getBackground());
		assertNotNull(installed.getBackground());

		fonts().getChildAt(0).performClick();
		// The default entry restores Typeface.DEFAULT and takes the selection mark back.
		assertEquals(Typeface.DEFAULT, text(0).getTypeface());
		assertNotNull(standard.getBackground());
		assertNull(installed.getBackground());
	}

	@Test
	public void failedFontDownloadSaysSoAndLeavesNoFile() throws Exception {
		editor();
		waitFor(() -> fonts().getChildCount() == 2);
		// Removing font.otf from folder after the list has loaded makes the download itself fail.
		new File(folder, "font.otf").delete();
		fonts().getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> editor.getString(R.string.down_typeface_fail).equals(ShadowToast.getTextOfLatestToast()));
		// After a failure no font file may remain, and the rows keep the default typeface.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/typeface/font.otf").exists());
		assertEquals(Typeface.DEFAULT, text(0).getTypeface());
	}

	@Test
	public void previewShowsThePictureAsDrawnAndCloses() throws Exception {
		editor();
		type(0, "新年快乐");
		tapElsewhere();
		editor.findViewById(R.id.preview).performClick();
		waitFor(() -> top(editor) instanceof PreviewFragment && top(editor).getView() != null);
		Fragment preview = top(editor);
		// The bitmap the preview shows is what gets checked: no edit controls, and the typed text
		// drawn.
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.getView().findViewById(R.id.preview)).getDrawable()).getBitmap();
		assertNoEditChrome(shown);
		assertTrue(drawnIn(shown, text(0)));
		preview.getView().findViewById(R.id.preclose).performClick();
		assertFalse(preview.isAdded());
		// The preview button, which is absent from the picture, is still a child of edit after
		// closing.
		assertSame(edit, edit.findViewById(R.id.preview).getParent());
	}

	@Test
	public void saveWritesJpegToGalleryAndFinishShowsThePicture() throws Exception {
		editor();
		type(0, "新年快乐");
		tapElsewhere();
		// The saved file is named by its timestamp in milliseconds, which must fall between before
		// and the check below.
		long before = System.currentTimeMillis();
		editor.findViewById(R.id.main_ib_right).performClick();
		waitFor(() -> top(editor) instanceof FinishFragment && top(editor).getView() != null);
		String path = top(editor).getArguments().getString(FinishFragment.FilePath);
		File saved = new File(path);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/图说说"), saved.getParentFile());
		long millis = Long.parseLong(saved.getName().replace(".jpg", ""));
		assertTrue(millis >= before && millis <= System.currentTimeMillis());
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		Bitmap picture = BitmapFactory.decodeFile(path, jpeg);
		// outMimeType comes from decoding the file, so it proves the format is JPEG whatever the
		// name says.
		assertEquals("image/jpeg", jpeg.outMimeType);
		assertEquals(720, picture.getWidth());
		assertTrue(drawnIn(picture, text(0)));
		assertNoEditChrome(picture);

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(editor.getContentResolver()).getInsertStatements();
		// Exactly one row goes into the external images table, with DATA set to the saved path.
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(path, inserts.get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

		// The finish screen shows the same rendered picture.
		Bitmap shown = ((BitmapDrawable) ((ImageView) top(editor).getView().findViewById(R.id.finish_img)).getDrawable()).getBitmap();
		assertTrue(drawnIn(shown, text(0)));
		assertNoEditChrome(shown);
	}
}
