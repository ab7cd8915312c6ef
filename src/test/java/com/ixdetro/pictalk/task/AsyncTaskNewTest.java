/*
 * Pins how AsyncTaskNew behaves through Recorder, a task that writes each callback as name:event
 * into the shared calls list and blocks in doInBackground until its release latch opens. Serial
 * execution is checked by holding the first task and looking at what else has started.
 * Cancellation is checked by cancelling one task while it runs and one while it is queued, then
 * running a third. background() and main() split the records by suffix, not by the thread that
 * wrote them, and only() keeps one task's records.
 */
package com.ixdetro.pictalk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixdetro.pictalk.AppTest.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The AsyncTaskNew contract the statistics, image cache and save/load tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskNewTest {

	/**
	 * Written from the task threads and read from the test thread; every read takes a copy first,
	 * so iteration never meets a concurrent add.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** Records its callbacks under its name. */
	private class Recorder extends AsyncTaskNew<Void, Void, String> {
		final String name;
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release;

		Recorder(String name, CountDownLatch release) {
			this.name = name;
			this.release = release;
		}

		@Override
		protected String doInBackground(Void... params) {
			calls.add(name + ":start");
			started.countDown();
			// A latch of 0 returns at once. A latch of 1 that is never counted down blocks until
			// cancel(true) interrupts it, giving ':interrupted' before ':end', or until the 10 s
			// limit passes.
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				calls.add(name + ":interrupted");
			}
			calls.add(name + ":end");
			return name;
		}

		@Override
		protected void onPostExecute(String result) {
			calls.add(name + ":post " + result);
		}

		@Override
		protected void onCancelled() {
			calls.add(name + ":cancelled");
		}

		@Override
		protected void finish(String result) {
			calls.add(name + ":finish");
		}
	}

	@Test
	public void executeSerialRunsOneAtATimeInSubmissionOrder() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		Recorder a = new Recorder("a", release);
		Recorder b = new Recorder("b", new CountDownLatch(0));
		Recorder c = new Recorder("c", new CountDownLatch(0));
		a.executeSerial();
		b.executeSerial();
		c.executeSerial();
		assertTrue(a.started.await(10, TimeUnit.SECONDS));
		// b and c wait behind a while a runs.
		assertEquals(Arrays.asList("a:start"), new ArrayList<String>(calls));
		release.countDown();
		waitFor(() -> calls.contains("c:finish"));
		assertEquals(Arrays.asList("a:start", "a:end", "b:start", "b:end", "c:start", "c:end"), background());
		assertEquals(Arrays.asList("a:post a", "a:finish", "b:post b", "b:finish", "c:post c", "c:finish"), main());
	}

	@Test
	public void cancelGivesOnCancelledThenFinishAndNoPostExecute() throws Exception {
		// Cancelled while running: the background work is interrupted.
		Recorder running = new Recorder("r", new CountDownLatch(1));
		// Cancelled while still queued behind it: it never runs.
		Recorder queued = new Recorder("q", new CountDownLatch(0));
		running.executeSerial();
		queued.executeSerial();
		assertTrue(running.started.await(10, TimeUnit.SECONDS));
		// The queued task is cancelled first, while the running one still holds the serial queue,
		// so it cannot have started when its cancel lands; true shows the cancel took effect.
		assertTrue(queued.cancel(false));
		assertTrue(running.cancel(true));
		waitFor(() -> calls.contains("r:finish") && calls.contains("q:finish"));
		// A task after them still runs normally.
		Recorder after = new Recorder("n", new CountDownLatch(0));
		after.executeSerial();
		waitFor(() -> calls.contains("n:finish"));
		// q has no start record. r still reaches its end after the interrupt because
		// doInBackground returns normally, yet neither task gets onPostExecute.
		assertEquals(Arrays.asList("r:start", "r:interrupted", "r:end", "n:start", "n:end"), background());
		List<String> main = main();
		assertEquals(Arrays.asList("r:cancelled", "r:finish"), only(main, "r:"));
		assertEquals(Arrays.asList("q:cancelled", "q:finish"), only(main, "q:"));
		assertEquals(Arrays.asList("n:post n", "n:finish"), only(main, "n:"));
	}

	private List<String> background() {
		List<String> list = new ArrayList<String>();
		for (String call : new ArrayList<String>(calls)) {
			if (call.endsWith(":start") || call.endsWith(":end") || call.endsWith(":interrupted")) {
				list.add(call);
			}
		}
		return list;
	}

	private List<String> main() {
		List<String> list = new ArrayList<String>(calls);
		list.removeAll(background());
		return list;
	}

	private static List<String> only(List<String> list, String prefix) {
		List<String> result = new ArrayList<String>();
		for (String s : list) {
			if (s.startsWith(prefix)) {
				result.add(s);
			}
		}
		return result;
	}
}
