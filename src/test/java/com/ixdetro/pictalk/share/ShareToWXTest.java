/*
 * Drives ShareToWX.share against the WeChat stub. With no com.tencent.mm package it shows a toast
 * and sends nothing; once the package is installed, each call ends in one SendMessageToWX request
 * in IWXAPIImpl.SENT. Each request is checked for scene, image path, thumbnail size and
 * transaction prefix. The test waits on SENT's size because share may send after it has returned.
 */
package com.ixdetro.pictalk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ixdetro.pictalk.AppTest;
import com.tencent.mm.sdk.openapi.IWXAPIImpl;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

public class ShareToWXTest extends AppTest {

	@Before
	public void clearSent() {
		// SENT is static and outlives a test, so it is emptied first; otherwise earlier sends
		// would shift the indexes read below.
		IWXAPIImpl.SENT.clear();
	}

	@Test
	public void sharesImageFileToSessionAndTimeline() throws Exception {
		// a noisy picture, so its half-size PNG thumbnail is too big and must be shrunk
		File picture = new File(temp.getRoot(), "noise.png");
		BufferedImage noise = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		// A fixed seed keeps the noise, and with it the thumbnail size, the same on every run.
		Random random = new Random(1);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(noise, "png", picture);
		ShareToWX.share(RuntimeEnvironment.getApplication(), 0, picture);
		assertEquals("本地无微信", ShadowToast.getTextOfLatestToast());
		assertTrue(IWXAPIImpl.SENT.isEmpty());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.versionCode = 0x21020001; // the first API level with the timeline
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		ShareToWX.share(RuntimeEnvironment.getApplication(), 0, picture);
		waitFor(() -> IWXAPIImpl.SENT.size() == 1);
		ShareToWX.share(RuntimeEnvironment.getApplication(), 1, picture);
		waitFor(() -> IWXAPIImpl.SENT.size() == 2);
		// Scenes 0 and 1 were sent in that order and each wait let one arrive, so the SENT index
		// equals the scene passed to share.
		for (int scene = 0; scene < 2; scene++) {
			SendMessageToWX.Req req = IWXAPIImpl.SENT.get(scene);
			assertEquals(scene, req.scene);
			assertEquals(picture.getAbsolutePath(), ((WXImageObject) req.message.mediaObject).imagePath);
			assertTrue(req.message.thumbData.length <= 32767);
			assertTrue(req.transaction.startsWith("img"));
		}
	}
}
