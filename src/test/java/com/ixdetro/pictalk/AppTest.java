package com.ixdetro.pictalk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Base of the app's tests: a small catalogue made here, served by the stand-in server on a free
 * loopback port that the app is pointed at, and a mounted SD card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected File folder;
	protected StandInServer server;
	protected String url;

	/** Number of feast days in the catalogue; the home list pages by 30. */
	protected int days() {
		return 3;
	}

	@Before
	public void startServer() throws Exception {
		System.setProperty("java.awt.headless", "true");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = temp.newFolder("service");
		image("pic.jpg", 360, 150, Color.ORANGE);
		image("thumb.jpg", 120, 120, Color.BLUE);
		image("origin.jpg", 720, 720, Color.GREEN);
		image("splash.jpg", 240, 400, Color.MAGENTA);
		Files.copy(new File("stubs/catalogue/NimbusSans-Regular.otf").toPath(), new File(folder, "font.otf").toPath());
		JSONArray days = new JSONArray();
		for (int i = 0; i < days(); i++) {
			days.put(day("d" + i, "节日" + i).put("new", i == 0));
		}
		JSONObject catalogue = new JSONObject()
				.put("days", days)
				.put("topics", new JSONArray().put(day("t0", "专题").put("topic", true)))
				.put("templates", new JSONArray()
						.put(picture("tpl0", "d0"))
						.put(picture("tpl1", "t0"))
						.put(picture("tplg", "")))
				.put("official", new JSONArray().put(picture("off0", "d0")).put(picture("off1", "d0")))
				.put("fonts", new JSONArray().put(new JSONObject().put("_id", "f0").put("name", "font.otf")
						.put("font", "font.otf").put("pic", "thumb.jpg")))
				.put("splash", new JSONArray().put(new JSONObject().put("download", "splash.jpg")
						.put("start", "2026-01-01").put("end", "2028-06-19").put("version", "7")));
		Files.write(new File(folder, "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(folder);
		url = server.start(0);
		System.setProperty("pictalk.server", url);
	}

	@After
	public void stopServer() {
		System.clearProperty("pictalk.server");
		server.stop();
	}

	private JSONObject day(String id, String title) throws Exception {
		JSONObject size = new JSONObject().put("x", 360).put("y", 150);
		return new JSONObject().put("_id", id).put("title", title).put("desc", title + "的祝福")
				.put("day", "1月1日").put("hot", 10).put("sword", "送你一句" + title).put("surl", "http://share/" + id)
				.put("pic", "pic.jpg").put("pic_size", size).put("ban", "pic.jpg").put("ban_size", size)
				.put("thumb", "thumb.jpg").put("thumb_size", new JSONObject().put("x", 120).put("y", 120));
	}

	private static JSONObject picture(String id, String did) throws Exception {
		return new JSONObject().put("_id", id).put("did", did).put("thumb", "thumb.jpg").put("origin", "origin.jpg");
	}

	protected void image(String name, int w, int h, Color color) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		ImageIO.write(image, "jpg", new File(folder, name));
	}

	/** The statistics records the server received, one per line: path TAB json. */
	protected String stats() throws Exception {
		File log = new File(folder, "stats.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
