/*
 * Shrinks a bitmap in the background until BitmapUtil.getBitmapSize reports it within
 * C.VALUE.Max_ShareWXImageSize, showing a modal spinner meanwhile. The result goes to
 * AsyncTaskNew's result hooks, and finish closes the spinner.
 */
package com.ixdetro.pictalk.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.C;

public class CreateBitmapThumbTask extends AsyncTaskNew<Void, Void, Bitmap> {

	private ProgressDialog dialog;
	
	private Context context;
	
	private Bitmap bitmap = null;
	
	public CreateBitmapThumbTask(Context context,Bitmap bmp){
		this.context = context;
		bitmap = bmp;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loading_desc));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		// The user cannot dismiss the dialog. The key listener below turns Back into a task
		// cancellation, and returning false lets the key event go on to default handling.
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
	protected Bitmap doInBackground(Void... params) {
		// Starts with a crop at the bitmap's own size. Each pass then scales the previous result
		// to 80%, so truncation compounds: 1000x750 gives 800x600, then 640x480.
		Bitmap tempBitmap = BitmapUtil.scaleCenterCrop(bitmap, bitmap.getWidth(), bitmap.getHeight());
		// shrink by 20% per step until the bitmap fits in 32767 bytes
		while(BitmapUtil.getBitmapSize(tempBitmap) > C.VALUE.Max_ShareWXImageSize){
			int nw = (int) (tempBitmap.getWidth()*0.8);
			int nh = (int) (tempBitmap.getHeight()*0.8);
			tempBitmap = BitmapUtil.scaleCenterCrop(tempBitmap, nw, nh);
		}
		return tempBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		
		super.onPostExecute(bitmap);
	}
	
	@Override
	protected void finish(Bitmap bitmap) {
		super.finish(bitmap);
		
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

}
