/*
 * Checks BitmapUtil's sampled decode and its save at 720 pixels wide. The decoded size must be the
 * source divided by the largest power of two that keeps both sides at or above the requested size.
 * The save scales up or down with the aspect ratio kept. The sources are solid-green JPEGs made in
 * memory by jpeg().
 */
package com.ixdetro.pictalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixdetro.pictalk.AppTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtilTest extends AppTest {

	private static byte[] jpeg(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static Bitmap decode(byte[] jpeg) {
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	@Test
	public void sampledDecodeHalvesOnlyWhileBothSidesStayLargeEnough() throws Exception {
		// {source w, h, requested w, h, expected w, h}
		int[][] cases = {
				{ 720, 720, 720, 720, 720, 720 },   // no sampling needed
				{ 720, 720, 100, 100, 180, 180 },   // 1/4: 1/8 would give 90 < 100
				{ 800, 400, 200, 100, 200, 100 },   // both sides exactly reached
				{ 1000, 1000, 300, 300, 500, 500 }, // 1/2: 1/4 would give 250 < 300
				{ 2048, 512, 100, 300, 2048, 512 }, // the short side decides
				{ 3200, 640, 100, 10, 100, 20 },    // 1/32, a power of two
		};
		for (int[] c : cases) {
			// Example: 2048x512 for 100x300 halves to 1024x256, and 256 is below 300, so no
			// sampling applies and the full size comes back.
			Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromByte(jpeg(c[0], c[1]), c[2], c[3], null);
			String at = c[0] + "x" + c[1] + " for " + c[2] + "x" + c[3];
			assertEquals(at, c[4], bitmap.getWidth());
			assertEquals(at, c[5], bitmap.getHeight());
		}
	}

	@Test
	public void savesWith720Width() throws Exception {
		File wide = new File(temp.getRoot(), "wide.jpg");
		BitmapUtil.saveBitmapToFileWhith720(decode(jpeg(360, 150)), 95, wide.getPath());
		Bitmap saved = BitmapFactory.decodeFile(wide.getPath());
		assertEquals(720, saved.getWidth());
		// 150 * 720 / 360 = 300, so a narrow source is scaled up with its ratio kept.
		assertEquals(300, saved.getHeight());

		File big = new File(temp.getRoot(), "big.jpg");
		Bitmap source = decode(jpeg(1440, 1080));
		BitmapUtil.saveBitmapToFileWhith720(source, 95, big.getPath());
		saved = BitmapFactory.decodeFile(big.getPath());
		assertEquals(720, saved.getWidth());
		assertEquals(540, saved.getHeight());
		// The centre is checked with > 200 to allow for JPEG error, and the save must not recycle
		// the bitmap it was given.
		assertTrue(Color.green(saved.getPixel(360, 270)) > 200);
		assertFalse(source.isRecycled());
	}
}
