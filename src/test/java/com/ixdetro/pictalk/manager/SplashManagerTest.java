/*
 * Covers the splash sync and the choice of today's splash. Each test sets the active network
 * through the ConnectivityManager shadow and copies files from folder into StorageManager's splash
 * directory. It then calls SplashManager and compares the sorted listing of that directory.
 * SERVER_NAME is the file name the catalogue's splash is stored under.
 */
package com.ixdetro.pictalk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.util.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class SplashManagerTest extends AppTest {

	/** The catalogue's splash: start 2026-01-01, end 2028-06-19 (900 days later), version 7. */
	private static final String SERVER_NAME = "splash2026-01-01-900-7.jpg";

	private final Context context = RuntimeEnvironment.getApplication();

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected network of the given type as active, which decides whether the sync
		// downloads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static File dir() {
		return StorageManager.getInstance().getSplashDir();
	}

	private static String[] names() {
		String[] names = dir().list();
		// File.list gives no set order, so the names are sorted before comparing.
		Arrays.sort(names);
		return names;
	}

	private void put(String source, String name) throws Exception {
		Files.copy(new File(folder, source).toPath(), new File(dir(), name).toPath());
	}

	/** On Wi-Fi the server's splash is downloaded as splash<start>-<days>-<version>.jpg. */
	@Test
	public void syncDownloadsNewSplashOnWifi() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		SplashManager.getInstance().splashSync(context);
		assertArrayEquals(new String[] { SERVER_NAME }, names());
		assertArrayEquals(Files.readAllBytes(new File(folder, "splash.jpg").toPath()),
				Files.readAllBytes(new File(dir(), SERVER_NAME).toPath()));
	}

	/** Off Wi-Fi nothing is downloaded, but unlisted and foreign files go, and a listed version with other dates is renamed. */
	@Test
	public void syncDeletesAndRenamesLocalSplashes() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		put("splash.jpg", "splash2025-01-01-10-3.jpg");
		put("pic.jpg", "note.txt");
		SplashManager.getInstance().splashSync(context);
		// Off Wi-Fi nothing is downloaded, so the directory ends empty.
		assertEquals(0, names().length);

		put("splash.jpg", "splash2026-01-01-5-7.jpg");
		SplashManager.getInstance().splashSync(context);
		// Version 7 matches the catalogue, so this file is renamed to SERVER_NAME rather than
		// fetched again.
		assertArrayEquals(new String[] { SERVER_NAME }, names());
	}

	/** A stored splash counts from its start day through start + days; others are not today's. */
	@Test
	public void todaysSplashIsTheOneWhoseDaysCoverToday() throws Exception {
		image("covering.jpg", 30, 40, Color.RED);
		// A start 4 days back with 3 days covers days -4 to -1, so its last day was yesterday.
		put("splash.jpg", "splash" + day(-4) + "-3-1.jpg"); // ended yesterday
		put("splash.jpg", "splash" + day(1) + "-5-2.jpg"); // starts tomorrow
		// Neither file covers today, so there is no splash bitmap.
		assertNull(SplashManager.getInstance().getSplashImg(context));

		// A start 3 days back plus 3 days ends on day 0, and that last day is counted.
		put("covering.jpg", "splash" + day(-3) + "-3-3.jpg"); // its last day is today
		Bitmap today = SplashManager.getInstance().getSplashImg(context);
		// Width 30 matches the red picture made for covering.jpg.
		assertEquals(30, today.getWidth());
	}

	/** The splash list is decoded as one text, so a character split across two reads stays whole. */
	@Test
	public void listTextKeepsCharactersSplitAcrossReads() throws Exception {
		String text = new String(new char[1023]).replace('\0', 'a') + "闪屏";
		// With UTF-8 as the default charset, each trailing character takes three bytes. The first
		// one then sits at bytes 1023 to 1025, so a 1024-byte read ends inside it.
		byte[] bytes = text.getBytes();
		// The result must equal decoding all the bytes at once with the same charset.
		assertEquals(new String(bytes), CommonUtil.inputStreamToString(new ByteArrayInputStream(bytes)));
	}

	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		// add rolls over month and year ends, so offsets near a month's edge still give the right
		// day.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
