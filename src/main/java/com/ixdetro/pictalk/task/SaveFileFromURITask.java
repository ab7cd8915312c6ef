/*
 * Copies a content URI's bytes into a fixed file in the crop directory, off the main thread. The
 * result is true only when the read loop reached the end of the stream and the flush succeeded.
 * Every run truncates and overwrites the same file, so a caller reads it after a true result and
 * before starting another run.
 */
package com.ixdetro.pictalk.task;

import android.content.Context;
import android.net.Uri;

import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the image behind a content URI (e.g. one picked from the gallery) to temp.jpg in the
 * crop directory. The result is true when the whole copy was written.
 */
public class SaveFileFromURITask extends AsyncTaskNew<Void, Void, Boolean> {

	private Context context;

	private Uri uri;

	public SaveFileFromURITask(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// No crop dir (no SD card) means nothing can be saved.
		File cropDir = StorageManager.getInstance().getCropDir();
		if (cropDir == null) {
			return false;
		}
		InputStream is = null;
		OutputStream os = null;
		// Any exception while opening or copying, such as a missing provider or file, is logged
		// and falls through to the false at the end.
		try {
			is = context.getContentResolver().openInputStream(uri);
			os = new FileOutputStream(new File(cropDir, "temp.jpg"));
			// The copy runs in 8 KB chunks. read returns -1 only at the end of the stream, and
			// only count bytes are written each pass because the last read may fill the buffer
			// only partly.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.flush();
			return true;
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			// Both streams are closed whether or not the copy worked. Either one may still be null
			// here when opening failed.
			CommonUtil.closeSilently(is);
			CommonUtil.closeSilently(os);
		}
		return false;
	}

}
