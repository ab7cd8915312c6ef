/*
 * Writes a bitmap to a given path in the background through BitmapUtil.saveBitmapToFile while a
 * modal spinner is shown. The helper's boolean becomes the task result, and finish closes the
 * spinner after the base finish runs.
 */
package com.ixdetro.pictalk.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.util.BitmapUtil;

public class SaveFileFromBitmapTask extends AsyncTaskNew<Void, Void, Boolean> {

	private ProgressDialog dialog;

	private Context context;

	private Bitmap bitmap;

	private String savePath;

	public SaveFileFromBitmapTask(Context context,Bitmap bitmap,String savePath){
		this.context = context;
		this.bitmap = bitmap;
		this.savePath = savePath;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loading_desc));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		// Touches and Back do not dismiss the dialog. The key listener turns Back into
		// cancel(true), and otherwise the dialog is closed only in finish.
		dialog.setCancelable(false);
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
	protected Boolean doInBackground(Void... params) {
		// The helper's outcome is returned as is; this task neither checks nor reports it.
		boolean saveSucc = BitmapUtil.saveBitmapToFile(bitmap,savePath);
		return saveSucc;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
	}

	@Override
	protected void finish(Boolean aBoolean) {
		super.finish(aBoolean);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
