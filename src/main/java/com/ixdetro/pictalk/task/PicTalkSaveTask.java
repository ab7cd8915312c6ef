/*
 * Saves a bitmap as a JPEG named after savedFileName in the storage manager's PicTalk directory,
 * behind a spinner the user cannot dismiss. doInBackground returns the saved path, the marker
 * "exist" when that file is already there, or null on failure. onPostExecute maps each outcome to
 * a toast, and finish closes the spinner.
 */
package com.ixdetro.pictalk.task;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.AbstractFragmentActivity;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.DataBaseUtil;

import java.io.File;

public class PicTalkSaveTask extends AsyncTaskNew<Void, Void, String> {

	private ProgressDialog dialog;

	private AbstractFragmentActivity activity;

	private Bitmap bitmap;

	private String savedFileName;

	public PicTalkSaveTask(AbstractFragmentActivity activity, Bitmap bitmap, String savedFileName) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.savedFileName = savedFileName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.saveing));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {

		if (bitmap == null) {
			return null;
		}

		File saveDir = StorageManager.getInstance().getPicTalkDir();
		if (saveDir == null || !saveDir.exists()) {
			return null;
		}

		// 文件保存路径
		String saveFilePath = String.format("%s%s%s.jpg", saveDir.getAbsolutePath(), File.separator, savedFileName);

		// 保存的文件是否已经存在
		File fileexist = new File(saveFilePath);
		if (fileexist != null && fileexist.exists()) {
			// The existing file is left untouched. This marker cannot be mistaken for a real path,
			// because every saved path carries the directory and the .jpg suffix.
			return "exist";
		}

		// Quality 95 is passed to the save helper. OutOfMemoryError is caught as well as
		// Exception, so a bitmap too large to encode also ends in null.
		try {
			// 保存图片文件
			BitmapUtil.saveBitmapToFileWhith720(bitmap, 95, saveFilePath);

			// 保存成功，加入图库
			File file = new File(saveFilePath);
			if (file != null && file.exists()) {
				DataBaseUtil.createContent(activity, file);
			}
			// The path is returned even when the file check found nothing; in that case the file
			// is not passed to DataBaseUtil.
			return saveFilePath;
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onPostExecute(String result) {
		// Null covers a missing bitmap, a missing directory and a failed save. Without an SD card,
		// a plain toast puts the no_sdcard text before savefail.
		if (result == null) {

			if (StorageManager.getInstance().hasSD()) {
				showToast(null, R.string.savefail);
			}else{
				//没有SD卡
				String notice = activity.getResources().getString(
						R.string.no_sdcard)
						+ activity.getResources().getString(R.string.savefail);
				Toast.makeText(activity, notice,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			if (result.equals("exist")) {
				showToast(null, R.string.saveexist);
			} else {
				showToast("√", R.string.savesucc);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void finish(String result) {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.finish(result);
	}

	/**
	 * Builds a centred custom toast with an upper and a lower line. With no upper text, the upper
	 * view is hidden and the lower one is padded on every side by dip2px of 30.
	 */
	private void showToast(String upString, int downStringID) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		TextView pervious = (TextView) layout.findViewById(R.id.text_up);
		TextView next = (TextView) layout.findViewById(R.id.text_down);
		pervious.setText(upString);
		next.setText(downStringID);
		if (upString == null) {
			pervious.setVisibility(View.GONE);
			int padding = CommonUtil.dip2px(activity, 30.0F);
			next.setPadding(padding, padding, padding, padding);
		}

		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}
}
