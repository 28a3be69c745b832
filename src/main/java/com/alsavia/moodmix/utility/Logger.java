/*
 * Mirrors app log messages to logcat and, when the logging settings held by LocalModel enable it,
 * appends them to a per-user text file on external storage. The e, i and w methods each check
 * Log.isLoggable for their level and write to logcat. They pass the message on to logToFile only
 * when logcat reports a positive byte count. The d and v methods do nothing. logToFile also
 * creates, registers and starts an UploadFileToServer task whenever LocalModel holds none, so an
 * enabled write can trigger sending the log.
 */
package com.alsavia.moodmix.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.model.LocalModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Logger {

	// Directory on external storage where the log files are written.
	public static final String FILE_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "Mix";

	/**
	 * Any of LocalModel, its logging attribute or its device being null, or logging being
	 * disabled, makes the call a no-op.
	 */
	private static void logToFile(Context context, String TAG, String messeage) {

		try {

			LocalModel localModel = LocalModel.getInstance();
			// The checks run in this order so each getter is called only on a non-null result.
			if (localModel != null
					&& localModel.getLoggingAttribute() != null
					&& localModel.getLoggingAttribute().getDevice() != null) {
				if (localModel.getLoggingAttribute().getDevice().isLog_enabled()) {

					try {

						File dirpath = new File(FILE_PATH);
						if (!dirpath.exists()) {
							// mkdir creates only the last directory level, so the external storage
							// directory above it must already exist.
							dirpath.mkdir();
						}

						// The file is named after the stored username, so a username of user1
						// gives user1.txt in FILE_PATH; the same name with a leading slash is
						// later handed to UploadFileToServer.
						String fileName = MixApplication.getStringValue("username");
						final File logFile = new File(dirpath, fileName + ".txt");
						if (!logFile.exists()) {
							logFile.createNewFile();
						}

						// BufferedWriter for performance, true to set append to
						// file flag
						BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
						// %1s pads the empty first argument to width one, so TAG Player and
						// message ok give the line " [Player]:ok" followed by CRLF.
						String line = String.format("%1s [%2s]:%3s\r\n",
								"", TAG, messeage);
						try {
							buf.write(line);
						} finally {
							buf.close();
						}

						String uploadFileInterval = localModel.getLoggingAttribute().getDevice().getUpload_file_interval();

						// A non-numeric interval throws NumberFormatException here, which the
						// catch below logs after the line has already been written.
						long time = Long.parseLong(uploadFileInterval);
						// A task is created only while LocalModel holds none, so later writes do
						// not start another upload thread while one is registered.
						if (localModel.getUploadFileToServer() == null) {
							
							String appVersion = localModel.getAppVersionName();
							final UploadFileToServer uploadTask = new UploadFileToServer(("/" + fileName + ".txt"), time, appVersion);
							System.out.println("Logger -> logToFile() ");
							LocalModel.getInstance().setUploadFileToServer(uploadTask);
							// uploadFileOnServer stops the task before it posts, so this sends the log once.
							uploadTask.startUploadingLog();

						}
					} catch (Exception e) {
						// Logged to logcat only, so a failing file write cannot recurse
						Log.e("Exception", " [Logger] [logToFile] : "
								+ Calendar.getInstance().getTime() + ", " + e.getMessage());
					}
				}

			}

		} catch (Exception e) {
			// Covers failures reading LocalModel before the inner try is reached.
			Log.e("Exception", " [Logger] [logToFile] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	/**
	 * Debug messages are discarded; neither logcat nor the file receives them.
	 */
	public static void d(Context context, String TAG, String messeage) {
	}

	public static void d(Context context, String TAG, String messeage,
			Throwable tr) {
	}

	/**
	 * Unlike the other levels, this overload takes a MainActivity; the catch blocks of e, i and w
	 * pass MainActivity.getInstance() here.
	 */
	public static void e(MainActivity activity, String TAG, String messeage) {

		try {
			// When isLoggable returns false for the tag, the message reaches neither logcat nor
			// the file.
			if (Log.isLoggable(TAG, Log.ERROR)) {
				int bytesWritten = Log.e(TAG, messeage);
				if (bytesWritten > 0)
					logToFile(activity, TAG, messeage);

			}
		} catch (Exception e) {
			// A failure is reported through this same method under the tag Exception.
			Logger.e(MainActivity.getInstance(), "Exception", " [Logger] [e] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	public static void e(Context context, String TAG, String messeage,
			Throwable tr) {
		try {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				// The file copy gets the stack trace text after a CRLF, since logToFile takes a
				// single string.
				int bytesWritten = Log.e(TAG, messeage, tr);
				if (bytesWritten > 0)
					logToFile(context, TAG, messeage + "\r\n"
							+ Log.getStackTraceString(tr));
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [Logger] [e(Throwable)] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	public static void i(Context context, String TAG, String messeage) {
		try {
			if (Log.isLoggable(TAG, Log.INFO)) {
				int bytesWritten = Log.i(TAG, messeage);
				if (bytesWritten > 0)
					logToFile(context, TAG, messeage);
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [Logger] [i] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	public static void i(Context context, String TAG, String messeage,
			Throwable tr) {
		try {
			if (Log.isLoggable(TAG, Log.INFO)) {
				int bytesWritten = Log.i(TAG, messeage, tr);
				if (bytesWritten > 0)
					logToFile(context, TAG, messeage + "\r\n"
							+ Log.getStackTraceString(tr));
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [Logger] [i(Throwable)] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	/**
	 * Verbose messages are discarded, like debug ones.
	 */
	public static void v(Context context, String TAG, String messeage) {
	}

	public static void v(Context context, String TAG, String messeage,
			Throwable tr) {
	}

	public static void w(Context context, String TAG, String messeage) {
		try {
			if (Log.isLoggable(TAG, Log.WARN)) {
				int bytesWritten = Log.w(TAG, messeage);
				if (bytesWritten > 0)
					logToFile(context, TAG, messeage);
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [Logger] [w] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	public static void w(Context context, String TAG, String messeage,
			Throwable tr) {
		try {
			if (Log.isLoggable(TAG, Log.WARN)) {
				int bytesWritten = Log.w(TAG, messeage, tr);
				if (bytesWritten > 0)
					logToFile(context, TAG, messeage + "\r\n"
							+ Log.getStackTraceString(tr));
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [Logger] [w(Throwable)] : "
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	/**
	 * Formats the current time with SHORT date and time styles in the Canada French locale.
	 */
	private static String getDateTimeStamp() {
		Date dateNow = Calendar.getInstance().getTime();
		return (DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT, Locale.CANADA_FRENCH)).format(dateNow);
	}
}
