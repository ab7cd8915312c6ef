/*
 * Small toast helpers. Two of them check storage through StorageManager and show a notice when the
 * SD card is full or missing, returning the result so callers can stop early.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.manager.StorageManager;

public class Uiutil {

	/**
	 * sd 是否已满
	 * */
	public static boolean toastSDFull(Context context) {
		// Returns true, after showing the toast, only when the card is full.
		boolean sdfull = false;
		StorageManager storeManager = StorageManager.getInstance();
		// SD卡已满时提示
		if (storeManager.SDIsFull()) {
			Toast.makeText(context,
					context.getResources().getString(R.string.sdcard_full),
					Toast.LENGTH_SHORT).show();
			sdfull = true;
		}
		return sdfull;
	}

	/**
	 * 是否有SD卡可用
	 * */
	public static boolean toastHasSD(Context context) {
		// Opposite sense to toastSDFull: true means a card is available and no toast was shown.
		StorageManager storeManager = StorageManager.getInstance();
		// 无SD卡提示sd卡不可用
		if (!storeManager.hasSD()) {
			Toast.makeText(context, context.getString(R.string.not_found_sdcard),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	public static void toast(Context context, int id) {
		Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
	}

}
