/*
 * Uploads an image file as a multipart POST in the background, with a spinner dialog while it runs
 * and a toast with the outcome afterwards. doInBackground turns each case into a C.OP result code
 * and keeps the server reply in uploadEndResponse. onPostExecute maps that code to a message, and
 * finish dismisses the dialog.
 */
package com.ixdetro.pictalk.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.UploadImageType;
import com.ixdetro.pictalk.task.AsyncTaskNew;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.LOG;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadImageTask extends AsyncTaskNew<Void, Integer, Integer> {

	private ProgressDialog dialog;
	private Context ctx;
	private String fileName;
	private String tid;
	private String did;
	private UploadImageType uploadType = UploadImageType.Normal;
	/**
	 * Stays null unless the post returned, so it should be read only after the task has finished.
	 */
	private String uploadEndResponse = null;

	public String getUploadEndResponse() {
		return uploadEndResponse;
	}

	/**
	 * Same as the four-argument form, but replaces the default Normal type, which is sent as the
	 * case form field.
	 */
	public UploadImageTask(Context ctx, String fileName, String tid, String did, UploadImageType uploadType) {
		this(ctx, fileName, tid, did);
		this.uploadType = uploadType;
	}

	public UploadImageTask(Context ctx, String fileName, String tid, String did) {
		super();
		this.ctx = ctx;
		this.fileName = fileName;
		this.tid = tid;
		this.did = did;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(ctx);
		dialog.setMessage(ctx.getString(R.string.upload_img_ing));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	};

	@Override
	protected Integer doInBackground(Void... params) {
		Integer code;
		// An empty or null name yields FAIL, which onPostExecute reports as missing storage when
		// there is no SD card.
		if (TextUtils.isEmpty(fileName)) {
			code = C.OP.FAIL;
		} else {
			File portrait = new File(fileName);
			if (portrait != null && portrait.exists()) {
				// upload
				try {
					String requestURL = C.URL.DIY_UPLOAD();
					Map<String, String> textparam = new HashMap<String, String>();
					// Null ids are left out of the form instead of being sent as empty fields.
					if (did != null) {
						textparam.put("did", did);
					}
					if (tid != null) {
						textparam.put("tid", tid);
					}
					textparam.put("case", uploadType.toString());

					Map<String, File> fileparam = new HashMap<String, File>();
					fileparam.put("image", portrait);
					uploadEndResponse = SocketHttpRequester.post(requestURL, textparam, fileparam);
					code = C.OP.SUCC;
				} catch (final Exception e) {
					LOG.e(e);
					code = C.OP.ERR_NET;
				} finally {
					// Runs whether or not the post succeeded.
					LOG.setLogReported();
				}
			} else {
				LOG.i(this, "run", "portrait not found");
				code = C.OP.NO_FOUND;
			}
		}
		return code;
	}

	@Override
	protected void finish(Integer result) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			LOG.e(e);
		}
		super.finish(result);
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result) {
		case C.OP.SUCC:
			LOG.i(this, "run", "SUCC");
			Toast.makeText(ctx, R.string.upload_img_success, Toast.LENGTH_SHORT).show();
			break;
		// doInBackground never returns CANCEL, so this case only logs and shows no toast.
		case C.OP.CANCEL:
			LOG.i(this, "run", "CANCEL");
			LOG.i(this, "end", "stop by cancel");
			break;
		case C.OP.ERR_NET:
			LOG.i(this, "run", "ERR_NET");
			Toast.makeText(ctx, R.string.upload_img_error, Toast.LENGTH_SHORT).show();
			break;
		case C.OP.NO_FOUND:
			LOG.i(this, "run", "NO_FOUND");
			Toast.makeText(ctx, R.string.upload_img_error, Toast.LENGTH_SHORT).show();
			break;

		case C.OP.FAIL:
			if (StorageManager.getInstance().hasSD()) {
				Toast.makeText(ctx, R.string.upload_img_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
