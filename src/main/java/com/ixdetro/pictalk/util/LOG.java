/*
 * Wraps android.util.Log behind one tag and a minimum level, and keeps a per-version flag in
 * preferences that records whether a warning or error was logged. init must run first: it stores
 * the context, version code and level, uses the previous run's flag to keep or discard the
 * error-log file, and clears the flag. It can also start a logcat process that copies this tag's
 * messages into the log file. e and w set the flag again, and notifyStop and quitLogcat stop that
 * process.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.util.Log;

import com.ixdetro.pictalk.manager.PrefManager;
import com.ixdetro.pictalk.manager.StorageManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 统一管理log
 * */
public class LOG {
	// 日志记录等级
	public static final int VERBOS = 0;
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARNING = 3;
	public static final int ERROR = 4;
	public static final int NONE = 5;

	private static final String TAG = "Andesk-Diy";

	/**
	 * Messages below this level are dropped. Starting at NONE means nothing is written until init
	 * sets a lower level.
	 */
	private static int inited_level = NONE;

	private static int inited_versionCode = 0;

	private static Context inited_ctx = null;

	public static void init(Context ctx, int versionCode, int level,
			boolean enable_file_log) {
		inited_ctx = ctx;
		inited_versionCode = versionCode;
		inited_level = level;

		File logFile = StorageManager.getInstance().getLogFile();
		File logErrFile = StorageManager.getInstance().getLogErrFile();
		if (logFile == null || logErrFile == null) {
			Log.w(TAG, "[LOG] <init> log file create err");
			return;
		}

		// The previous run logged a warning or error under this version code, so an existing error
		// file is kept, or else the last log file is moved into its place.
		if (isLogReporting()) {
			if (logErrFile.exists()) {
				Log.i(TAG, "[LOG] <init> errlog found");
			} else {
				try {
					logErrFile.createNewFile();
					if (logFile.renameTo(logErrFile)) {
						Log.i(TAG, "[LOG] <init> errlog backuped");
					} else {
						Log.w(TAG, "[LOG] <init> errlog backup err");
					}
				} catch (IOException e) {
					Log.w(TAG, "[LOG] <init> errlog backup err");
				}
			}
		} else {
			// There was no error last time, so a leftover error file is stale and is removed.
			if (logErrFile.exists()) {
				logErrFile.delete();
				Log.i(TAG, "[LOG] <init> errlog cleaned");
			} else {
				Log.i(TAG, "[LOG] <init> no err before");
			}
		}
		// The mark is taken: only a warning or error in this run sets it again.
		PrefManager.getInstance().setIntToPrefs(ctx, "LOG_REPORTING", 0);

		if (enable_file_log) {
			try {
				if (logFile.exists()) {
					logFile.delete();
				}
				logFile.createNewFile();
				Log.i(TAG, "[LOG] <init> newlog created");

				// logcat runs on its own thread. It first clears the main buffer so the file
				// starts with this run, then follows only Info and above for TAG and silences
				// every other tag.
				new Thread() {
					@Override
					public void run() {
						Log.i(TAG, "[LOG] <init> logcat cleaning");
						try {
							Runtime.getRuntime().exec(
									new String[] { "logcat", "-cb", "main" });
							Log.i(TAG, "[LOG] <init> logcat starting");
							String[] logStr = { "logcat", "-b", "main", "-v",
									"time", "-f", logFile.getAbsolutePath(),
									"-s", TAG + ":I", "*:S" };
							mLogcatProc = Runtime.getRuntime().exec(logStr);
							Log.i(TAG, "[LOG] <init> logcat started");
						} catch (IOException e) {
							Log.w(TAG, "[LOG] <init> logcat io err");
						}
					}
				}.start();
			} catch (IOException e) {
				Log.w(TAG, "[LOG] <init> log file io err");
			}
		}
	}

	/**
	 * 判断前一次是否上传过log日志
	 * */
	public static Boolean isLogReported() {
		// Reported only when the stored value equals the current version code, so a new version
		// code reads false until setLogReported runs again.
		if (inited_ctx == null) {
			Log.w(TAG, "[LOG] <isLogReported> never inited");
			return false;
		}

		if (PrefManager.getInstance().getIntFromPrefs(inited_ctx,
				"LOG_REPORTED", 0) == inited_versionCode) {
			return true;
		}

		return false;
	}

	/**
	 * 最后一次是否有log日志
	 * */
	public static Boolean isLogReporting() {
		if (inited_ctx == null) {
			Log.w(TAG, "[LOG] <isLogReporting> never inited");
			return false;
		}

		if (PrefManager.getInstance().getIntFromPrefs(inited_ctx,
				"LOG_REPORTING", 0) == inited_versionCode) {
			return true;
		}

		return false;
	}

	/**
	 * 记录最后一次有log日志
	 * */
	private static void setLogReporting() {
		if (inited_ctx == null) {
			return;
		}
		try {
			PrefManager.getInstance().setIntToPrefs(inited_ctx,
					"LOG_REPORTING", inited_versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLogReported() {
		if (inited_ctx == null) {
			Log.w(TAG, "[LOG] <setLogReported> never inited");
			return;
		}

		PrefManager.getInstance().setIntToPrefs(inited_ctx,
				"LOG_REPORTED", inited_versionCode);
		Log.i(TAG, "[LOG] <setLogReported> done");
	}

	/**
	 * Returns the log file size in bytes. Once the size passes the limit, a stop of the logcat
	 * process is requested and the size is read again at once. The stop runs on another thread, so
	 * the file may still grow briefly.
	 */
	public static long notifyStop() {
		File logFile = StorageManager.getInstance().getLogFile();
		long logSize = 0;
		if (logFile != null) {
			logSize = logFile.length();
			// 如果logSize > 40KB
			if (logSize <= C.LOGGER.LOG_MAX_LENGTH) {
				return logSize;
			}
			quitLogcat();
			return logFile.length();
		}
		return logSize;
	}

	/**
	 * Destroys the process started in init on a background thread, and does nothing when no
	 * process was started.
	 */
	public static void quitLogcat() {
		new Thread() {
			@Override
			public void run() {
				if (mLogcatProc == null) {
					return;
				}
				try {
					mLogcatProc.destroy();
					Log.i(TAG, "[LOG] <quitLogcat> logcat stopped");
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private static Process mLogcatProc = null;

	public static void e(Throwable e) {
		// Levels compare as numbers: with init level WARNING (3), e (4) and w (3) are written
		// while i (2) and d (1) are dropped.
		if (ERROR >= inited_level) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.e(TAG, sw.toString());
			// Marks this version as having an error, so the next init keeps the log file as the
			// error log.
			setLogReporting();
		}
	}

	public static void w(Object obj, String mtd, String msg) {
		if (WARNING >= inited_level) {
			Log.w(TAG, "[" + obj.getClass().getSimpleName() + "] <" + mtd
					+ "> " + msg);
			setLogReporting();
		}
	}

	public static void i(Object obj, String mtd, String msg) {
		if (INFO >= inited_level) {
			Log.i(TAG, "[" + obj.getClass().getSimpleName() + "] <" + mtd
					+ "> " + msg);
		}
	}

	public static void d(Object obj, String mtd, String msg) {
		if (DEBUG >= inited_level) {
			Log.d(TAG, "[" + obj.getClass().getSimpleName() + "] <" + mtd
					+ "> " + msg);
		}
	}
}
