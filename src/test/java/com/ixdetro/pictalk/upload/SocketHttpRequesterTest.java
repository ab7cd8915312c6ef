/*
 * Runs UploadImageTask against the test run's server and checks what was stored: the upload
 * record's did, tid and case fields and the image bytes, with null tid and did arriving empty. For
 * an address that answers without success it checks the error code, the missing response, the
 * error toast and that no upload was stored. upload() wraps the task so the test can wait for the
 * code handed to onPostExecute.
 */
package com.ixdetro.pictalk.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.model.UploadImageType;
import com.ixdetro.pictalk.util.JsonResolve;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SocketHttpRequesterTest extends AppTest {

	private Integer result;

	/** Runs the upload task as FinishFragment does and waits for its result. */
	private UploadImageTask upload(Activity activity, File file, String tid, String did, UploadImageType type)
			throws Exception {
		// Cleared before each run, because waitFor only looks for a non-null value and would
		// otherwise return on the previous upload's code.
		result = null;
		UploadImageTask task = new UploadImageTask(activity, file.getPath(), tid, did, type) {
			@Override
			protected void onPostExecute(Integer code) {
				// The code is stored after super.onPostExecute, so by the time the wait ends the
				// task's own handling, such as its toast, has run.
				super.onPostExecute(code);
				result = code;
			}
		};
		task.execute();
		waitFor(() -> result != null);
		return task;
	}

	private JSONObject record(String id) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(folder, "uploads/" + id + ".json").toPath()),
				StandardCharsets.UTF_8));
	}

	@Test
	public void fieldsAndImageBytesArriveIntactAbsentTemplateFieldsAreLeftOut() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		byte[] bytes = new byte[3 * 256 + 7];
		for (int i = 0; i < bytes.length; i++) {
			// Odd positions take '\n' when i % 4 is 1 and '-' when it is 3; even positions take
			// the low byte of i. So i = 0..5 gives 0, '\n', 2, '-', 4, '\n', spreading line breaks
			// and dashes through the 775 bytes.
			bytes[i] = (byte) (i % 2 == 0 ? i : "\r\n--".charAt(i % 4));
		}
		File file = temp.newFile("1700000000000.jpg");
		Files.write(file.toPath(), bytes);

		UploadImageTask published = upload(activity, file, "tpl0", "节日0", UploadImageType.Normal);
		assertEquals(262, (int) result);
		String id = JsonResolve.getUploadEndID(published.getUploadEndResponse());
		JSONObject record = record(id);
		assertEquals("节日0", record.getString("did"));
		assertEquals("tpl0", record.getString("tid"));
		assertEquals("normal", record.getString("case"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "uploads/" + id + ".jpg").toPath()));

		UploadImageTask shared = upload(activity, file, null, null, UploadImageType.Weixin);
		record = record(JsonResolve.getUploadEndID(shared.getUploadEndResponse()));
		assertEquals("", record.getString("did"));
		assertEquals("", record.getString("tid"));
		assertEquals("weixin", record.getString("case"));
	}

	@Test
	public void aNonSuccessAnswerIsAnUploadError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File file = temp.newFile("1700000000001.jpg");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		System.setProperty("pictalk.server", url + "/gone");

		UploadImageTask task = upload(activity, file, "tpl0", "d0", UploadImageType.Normal);
		assertEquals(258, (int) result);
		assertNull(task.getUploadEndResponse());
		assertEquals(activity.getString(R.string.upload_img_error), ShadowToast.getTextOfLatestToast());
		assertNull(new File(folder, "uploads").listFiles());
	}
}
