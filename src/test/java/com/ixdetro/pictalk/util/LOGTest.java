/*
 * Checks LOG's files and logcat process, first by starting MainActivity and pressing Back, then by
 * calling LOG.init directly for several runs. Both tests reach private statics of LOG, QuitApp and
 * StorageManager through getStatic and setStatic. Those statics are reset before each test, and
 * any logcat process left in mLogcatProc is killed after it.
 */
package com.ixdetro.pictalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.manager.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LOGTest extends AppTest {

	/**
	 * Hides the temp folder inherited from AppTest; here it is the folder on the SD card where the
	 * test looks for pictalk.log and pictalk.err.
	 */
	private File temp;

	/**
	 * Each test has its own SD card, while StorageManager, QuitApp and LOG keep statics from earlier
	 * tests in this JVM: start them as a new process would.
	 */
	@Before
	public void freshProcessState() throws Exception {
		setStatic(StorageManager.class, "instance", null);
		setStatic(QuitApp.class, "pressBackTime", 0L);
		setStatic(QuitApp.class, "quitCount", 0);
		setStatic(LOG.class, "mLogcatProc", null);
		temp = new File(Environment.getExternalStorageDirectory(), "ixdetro-pictalk/temp");
	}

	@After
	public void stopLogcat() throws Exception {
		Process logcat = (Process) getStatic(LOG.class, "mLogcatProc");
		if (logcat != null) {
			// destroyForcibly, so no process started during this test keeps running into the next
			// one.
			logcat.destroyForcibly();
		}
	}

	/** Start makes the log file; the second Back that quits stops logcat. */
	@Test
	public void startMakesLogFileAndQuitStopsLogcat() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(new File(temp, "pictalk.log").isFile());
		assertFalse(new File(temp, "pictalk.err").exists());
		// LOG.init's thread runs logcat; a host without a logcat binary gets an io error, and then
		// a plain long-running process stands in for it.
		waitFor(() -> logged("[LOG] <init> logcat started") || logged("[LOG] <init> logcat io err"));
		// Set only when the static is still null once one of those messages appeared, so a running
		// logcat is never replaced. cat waits on its input and so stays alive until stopped.
		if (getStatic(LOG.class, "mLogcatProc") == null) {
			setStatic(LOG.class, "mLogcatProc", new ProcessBuilder("cat").start());
		}
		Process logcat = (Process) getStatic(LOG.class, "mLogcatProc");

		back(activity); // closes the splash
		back(activity); // warns
		// Still alive after the warning; only the quitting Back stops logcat.
		assertTrue(logcat.isAlive());
		back(activity); // quits
		assertTrue(activity.isFinishing());
		waitFor(() -> !logcat.isAlive() && logged("[LOG] <quitLogcat> logcat stopped"));
	}

	/**
	 * A warning marks the run; the next start of that version keeps the run's log as pictalk.err,
	 * the start after a run without warnings cleans it, a later warning's log is kept again, and a
	 * start of a new version cleans it.
	 */
	@Test
	public void errorLogKeptOrCleanedByVersion() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		StorageManager.getInstance();
		File log = new File(temp, "pictalk.log");
		File err = new File(temp, "pictalk.err");

		LOG.init(ctx, 3, LOG.INFO, false);
		// 0 before any warning, and 3 after one, which is the version given to init.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("LOG_REPORTING", 0));
		LOG.w(this, "run", "a warning");
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("LOG_REPORTING", 0));
		write(log, "run 1");

		// Same version 3 with LOG_REPORTING set, so the run's log becomes pictalk.err and
		// pictalk.log is gone.
		LOG.init(ctx, 3, LOG.INFO, false);
		assertEquals("run 1", read(err));
		assertFalse(log.exists());

		write(log, "run 2");
		LOG.init(ctx, 3, LOG.INFO, false);
		assertFalse(err.exists());

		LOG.w(this, "run", "a warning");
		write(log, "run 3");
		LOG.init(ctx, 3, LOG.INFO, false);
		assertEquals("run 3", read(err));

		LOG.w(this, "run", "a warning");
		write(log, "run 4");
		// Version 4 differs from the 3 the warning stored, so pictalk.err is removed and
		// pictalk.log is left as it is.
		LOG.init(ctx, 4, LOG.INFO, false);
		assertFalse(err.exists());
		assertEquals("run 4", read(log));
	}

	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(message)) {
				return true;
			}
		}
		return false;
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Down then up, as in a real key press; then the main looper is run so work the activity
		// posted is done before the next press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * For a primitive field, Field.set unwraps the boxed value, so 0L and 0 must match or widen to
	 * the field's type; a wrong name throws NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
