/*
 * Tests install and update reporting by starting MainActivity or calling UserStatisticsTask.run
 * directly, then reading back what the local server logged per path through records(). The
 * preference counters carry the state under test: USER_S becomes 1 once an install record got a
 * 2xx answer, and UPDATE_S holds the last version code accepted. offline() and online() are used
 * as a pair, because offline() hands back the active network that online() later restores.
 * Requests run on a one-thread pool that the test can count, and settle() waits for completions
 * before draining the main looper where the answers are handled.
 */
package com.ixdetro.pictalk.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatisticsTest extends AppTest {

	/**
	 * The Robolectric application, whose preferences, connectivity and package manager shadows
	 * every test and helper here works on.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The install is reported once; a new version once. */
	@Test
	public void startReportsInstallOnceAndEachNewVersionOnce() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Sending and handling the answer happen asynchronously, so the test polls until both the
		// logged record and the counter show up.
		waitFor(() -> records("/user").size() == 1 && pref("USER_S") == 1);
		// The install also sets UPDATE_S to the installed version 1, so that version is never
		// reported again as an update.
		assertEquals(1, pref("UPDATE_S"));
		JSONObject user = records("/user").get(0);
		assertEquals("1.0", user.getString("version"));
		assertEquals("Android", user.getString("platform"));
		assertEquals("pictalk", user.getString("channel"));

		// A second start with the same version must add nothing to /user or /update, which the
		// counts asserted at the end check.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The second start's push record marks that its statistics had their turn.
		waitFor(() -> records("/v2/picasso/push").size() == 2);

		// Raising the installed package's versionCode to 2 through the package manager shadow puts
		// it above UPDATE_S (1), so the third start has an update to report.
		PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
		info.versionCode = 2;
		info.versionName = "1.1";
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> records("/update").size() == 1 && pref("UPDATE_S") == 2);
		assertEquals("1.1", records("/update").get(0).getString("version"));
		// After three starts the install is still reported only once.
		assertEquals(1, records("/user").size());
		assertEquals(1, pref("USER_S"));
	}

	/** On Wi-Fi the install record carries the public address, which this machine's server gives. */
	@Test
	public void installRecordOnWifiCarriesThePublicAddress() throws Exception {
		online(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		// The third argument acts as the current version code; with the counters unset, this run
		// reports the install.
		UserStatisticsTask.run(ctx, client(pool()), 1);
		waitFor(() -> records("/user").size() == 1);
		assertEquals("127.0.0.1", records("/user").get(0).getString("ip"));
	}

	/** Where reading the device id is refused, the install record's id comes from the Wi-Fi address. */
	@Test
	public void installRecordCarriesAnIdWithoutPhoneState() throws Exception {
		// The TelephonyManager shadow refuses READ_PHONE_STATE, so the device id cannot be read.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		UserStatisticsTask.run(ctx, client(pool()), 1);
		waitFor(() -> records("/user").size() == 1);
		assertNotEquals("", records("/user").get(0).getString("did"));
	}

	/** USER_S is set only after a 2xx answer; without network nothing is sent and nothing marked. */
	@Test
	public void installReportMarkedOnlyAfterSuccess() throws Exception {
		ThreadPoolExecutor requests = pool();
		AsyncHttpClient client = client(requests);

		NetworkInfo network = offline();
		UserStatisticsTask.run(ctx, client, 1);
		// With no network nothing reaches the pool, so draining the main looper is enough before
		// checking the counters.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pref("USER_S"));
		// The install itself is not counted as an update later.
		assertEquals(1, pref("UPDATE_S"));

		online(network);
		// Under "/gone" the server gives no 2xx answer, so the request is made but USER_S must
		// stay 0.
		System.setProperty("pictalk.server", url + "/gone");
		UserStatisticsTask.run(ctx, client, 1);
		settle(requests, 1);
		assertEquals(0, pref("USER_S"));

		// With the real address restored, the third run sends the second request, and this time
		// the install is marked.
		System.setProperty("pictalk.server", url);
		UserStatisticsTask.run(ctx, client, 1);
		settle(requests, 2);
		assertEquals(1, pref("USER_S"));
		assertEquals(1, records("/user").size());
		// Only two requests in all: the offline run submitted none.
		assertEquals(2, requests.getTaskCount());
	}

	/** UPDATE_S is set per version, only after a 2xx answer, and never without network. */
	@Test
	public void updateReportOncePerVersionAfterSuccess() throws Exception {
		// Presets an install already reported at version 1, so only update behaviour is exercised.
		setPref("USER_S", 1);
		setPref("UPDATE_S", 1);
		ThreadPoolExecutor requests = pool();
		AsyncHttpClient client = client(requests);

		// Same version as UPDATE_S, so no request; the following run has a new version but no
		// network, so again none.
		UserStatisticsTask.run(ctx, client, 1);
		NetworkInfo network = offline();
		UserStatisticsTask.run(ctx, client, 2);
		online(network);
		assertEquals(0, requests.getTaskCount());

		// A failed answer leaves UPDATE_S at 1, so version 2 stays due.
		System.setProperty("pictalk.server", url + "/gone");
		UserStatisticsTask.run(ctx, client, 2);
		settle(requests, 1);
		assertEquals(1, pref("UPDATE_S"));

		System.setProperty("pictalk.server", url);
		UserStatisticsTask.run(ctx, client, 2);
		settle(requests, 2);
		assertEquals(2, pref("UPDATE_S"));
		// Once version 2 is marked, running again submits nothing, and the task count stays 2.
		UserStatisticsTask.run(ctx, client, 2);
		assertEquals(2, requests.getTaskCount());
		assertEquals(1, records("/update").size());
		assertEquals(0, records("/user").size());
	}

	/**
	 * A fragment's page record reaches /page, and a menu tap reaches /behavior when
	 * MainActivity pauses.
	 */
	@Test
	public void pageRecordAndMenuTapReachServer() throws Exception {
		// Opening the about page from the title bar and closing it with its back button gives an
		// "about" page record to buffer.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.main_title_lay).findViewById(R.id.main_ib_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		top(activity).getView().findViewById(R.id.main_ib_left).performClick();

		// The template list opened from the menu sends the buffered page records.
		activity.findViewById(R.id.custom_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.template_general).performClick();
		waitFor(() -> page("about") != null);

		// Pausing is what sends the buffered menu taps; the tap is expected to be tagged with the
		// "home" page.
		controller.pause();
		waitFor(() -> event("more", "template") != null);
		assertEquals("home", event("more", "template").getString("page"));
	}

	/**
	 * Looks through every /page record's "page" array for the first entry with that name, or
	 * returns null so waitFor can keep polling.
	 */
	private JSONObject page(String name) throws Exception {
		for (JSONObject record : records("/page")) {
			JSONArray pages = record.getJSONArray("page");
			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				if (name.equals(page.getString("page"))) {
					return page;
				}
			}
		}
		return null;
	}

	/**
	 * Works like page(), but matches both the event and value fields in the /behavior records'
	 * "event" arrays.
	 */
	private JSONObject event(String event, String value) throws Exception {
		for (JSONObject record : records("/behavior")) {
			JSONArray events = record.getJSONArray("event");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				if (event.equals(e.getString("event")) && value.equals(e.getString("value"))) {
					return e;
				}
			}
		}
		return null;
	}

	/** The statistics records posted to the path ending so, in order. */
	private List<JSONObject> records(String path) throws Exception {
		// Each logged line is split at its first tab only, so tabs inside the JSON body survive;
		// lines without a tab are skipped, and the path is matched by its ending.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String line : stats().split("\n")) {
			String[] parts = line.split("\t", 2);
			if (parts.length == 2 && parts[0].endsWith(path)) {
				list.add(new JSONObject(parts[1]));
			}
		}
		return list;
	}

	private int pref(String key) {
		// A key never written reads as 0, so a fresh install has both counters at 0.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
	}

	private void setPref(String key, int value) {
		// commit() writes at once, so the task sees the preset counters on its first run.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).commit();
	}

	private NetworkInfo offline() {
		// Asserts that a network exists to hand back, then clears the active network info so the
		// app sees no connection.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		assertNotNull(network);
		shadowOf(cm).setActiveNetworkInfo(null);
		return network;
	}

	private void online(NetworkInfo network) {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	private static ThreadPoolExecutor pool() {
		// A single worker with an unbounded queue: requests run one by one, getTaskCount counts
		// every submission, and getCompletedTaskCount counts the finished ones.
		return new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/** The app's client, sending on a pool the test can watch. */
	private static AsyncHttpClient client(ThreadPoolExecutor requests) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setThreadPool(requests);
		return client;
	}

	/** Waits until that many requests are done and their answers handled. */
	private void settle(ThreadPoolExecutor requests, int done) throws Exception {
		// The completed count reaches done only after the request's runnable has ended; idle()
		// then runs what the answers left on the main looper.
		waitFor(() -> requests.getCompletedTaskCount() == done);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
