/*
 * Tests the image fetcher's memory and disk caches against the local server. A first load
 * downloads the picture; the served file is then deleted so that every later load has to be a
 * cache hit. It also checks that closing another fetcher's cache leaves this one working.
 */
package com.ixdetro.pictalk.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.ImageFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ImageViewOnlineFetcherTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A fetcher as each activity makes one. */
	private ImageViewOnlineFetcher fetcher() {
		// Set up the way an activity does, with the memory cache taking 0.2 as its size percent.
		ImageViewOnlineFetcher fetcher = new ImageViewOnlineFetcher(context, 0, 0);
		ImageCacheParams params = new ImageCacheParams();
		params.setMemCacheSizePercent(0.2f);
		fetcher.addImageCache(params);
		return fetcher;
	}

	private ImageFile pic(int size) {
		String address = url + "/files/pic.jpg";
		// The cache name is the address's hashCode as text, so pictures at 100 and 50 map to the
		// same disk entry.
		ImageFile file = new ImageFile(StorageManager.getInstance().getCacheDir().getAbsolutePath(), "" + address.hashCode());
		file.setImageWH(size, size);
		file.setDownUrl(address);
		return file;
	}

	/**
	 * After one download, the same image at the same size is a memory hit set at once, and at
	 * another size it comes from disk, also after another fetcher (another activity's) closed its
	 * cache. The served file is removed after the download, so no second download could succeed.
	 */
	@Test
	public void repeatedLoadsComeFromMemoryThenDiskWithoutDownload() throws Exception {
		final ImageViewOnlineFetcher main = fetcher();
		final ImageView first = new ImageView(context);
		main.loadImage(pic(100), first);
		waitFor(() -> loaded(first) != null);
		assertTrue(new File(folder, "pic.jpg").delete());

		ImageView again = new ImageView(context);
		main.loadImage(pic(100), again);
		// The memory entry is keyed with size 100, so this load is set synchronously.
		assertTrue(loaded(again) != null); // no task: straight from memory

		final ImageViewOnlineFetcher other = fetcher();
		other.closeCache();
		// Closing happens asynchronously, so the test waits until the other fetcher really lost
		// its cache.
		waitFor(() -> other.getImageCache() == null);
		final ImageView smaller = new ImageView(context);
		// Size 50 misses the memory entry held at 100, so the picture has to come from disk.
		main.loadImage(pic(50), smaller);
		waitFor(() -> loaded(smaller) != null);
		assertNotNull(main.getImageCache());
	}
}
