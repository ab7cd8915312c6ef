/*
 * Downloads a template's origin image in the background while a spinner is shown. It writes the
 * bytes to share.jpg in the activity's cache directory and records that path on the template. The
 * downloaded bytes are the task result, and finish closes the spinner.
 */
package com.ixdetro.pictalk.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.AbstractFragmentActivity;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.ImageDownUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PicTalkLoadTask extends AsyncTaskNew<FeastDayTemplate, Void, byte[]> {

	private AbstractFragmentActivity activity;

	private FeastDayTemplate template;
	private ProgressDialog dialog;

	public PicTalkLoadTask(AbstractFragmentActivity activity, FeastDayTemplate template) {
		this.activity = activity;
		this.template = template;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.loading_desc));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		// This dialog stays cancelable, so Back both cancels the task through the listener and
		// closes the dialog through default handling.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel(true);
				}
				return false;
			}
		});
		dialog.show();
	}

	@Override
	protected byte[] doInBackground(FeastDayTemplate... params) {

		// The template comes from the constructor; the execute parameters are not read.
		if (template == null) {
			return null;
		}

		byte[] bytes = ImageDownUtil.getBytesByUrl(activity, template.getOrigin(), this);

		// 将图片数据写入临时文件，保存路径
		String tempsavePath = String.format("%s%s%s", activity.getCacheDirPath(), File.separator, "share.jpg");
		OutputStream os = null;
		try {
			os = new FileOutputStream(tempsavePath);
			os.write(bytes);
			os.flush();
			os.close();

			// Reached only after write, flush and close succeed. If the download returned null,
			// write throws, the catch closes the stream, the path stays unset and null is
			// returned.
			template.setTempSavePath(tempsavePath);
		} catch (Exception ex) {
			ex.printStackTrace();
			CommonUtil.closeSilently(os);
		}
		
		return bytes;
	}

	@Override
	protected void onPostExecute(byte[] result) {

		super.onPostExecute(result);
	}

	@Override
	protected void finish(byte[] result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		super.finish(result);
	}

}
