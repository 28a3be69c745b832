/*
 * Starts downloading one song to a file named after it with an .mp3 suffix in the MoodMixSongs
 * folder under the app's files directory. The constructor creates the folder and file, builds a
 * FileDownloader with 1048576-byte chunks, and either starts the chunked download() on a new
 * thread at once or, when Utils reports no network, shows a dialog whose Retry button starts it.
 * The listener attached to the downloader leaves every callback empty, so progress, completion and
 * errors have no visible effect.
 */
package com.alsavia.moodmix.filedownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.utility.Logger;

import java.io.File;
import java.util.Calendar;

public class FileDownloaderManager {
	String path;
	private String savePath = "path";
	FileDownloader fileDownloader;
	public Context context;
	public int fullScreenWidth, fullScreenHeight;
	AlertDialog.Builder alertDialogBuilder;
	AlertDialog alertDialog;
	String remotePath = "";
	String songName = "";
	/**
	 * Evaluated when the class is first loaded, so MainActivity.getInstance() must already return
	 * an instance by then.
	 */
	public static final String EXP_PATH = MainActivity.getInstance().getFilesDir() + "/MoodMixSongs/";

	public FileDownloaderManager(Context context, String remotePath, String songName) {
		this.context = context;
		this.remotePath = remotePath;
		this.songName = songName;
		alertDialogBuilder = new AlertDialog.Builder(context);
		File newFile = null;
		try {
			// Create a new folder in if directory not exists
			File saveFileDirectory = new File(EXP_PATH);

			if (!saveFileDirectory.exists()) {
				try {
					// mkdir creates one level only; its parent is the app files directory.
					saveFileDirectory.mkdir();
				} catch (Exception e) {
					Logger.e(MainActivity.getInstance(), "Exception",
							" [FileDownloaderManager] [FileDownloaderManager()] [mkdir] : "+ Calendar.getInstance().getTime() + ", "
									+ e.getMessage());
				}
			}
			newFile = new File(saveFileDirectory, songName + ".mp3");

			//create a new file, if it already does not exist
			if (!newFile.exists()) {
				newFile.createNewFile();
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [FileDownloaderManager] [FileDownloaderManager()] : "+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
		// newFile is assigned before createNewFile(), so a failure to create the file still leads
		// to a downloader; download() itself creates the file if it is missing.
		if(newFile !=null) {
			fileDownloader = new FileDownloader(remotePath,newFile.getPath(),0,1024 * 1024,context);

			if (Utils.isNetworkAvailable(context))
				fileDownload();
			else {
				showAlertDialogBox();
			}
		}
	}
	
	/**
	 * Each call starts a new worker thread and attaches a new listener; calling it while a
	 * download runs gives two threads sharing the same downloader's fields.
	 */
	public void fileDownload(){
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					fileDownloader.download();
				}
			}).start();

			fileDownloader.setNetworkListener(new NetworkListener() {

				@Override
				public void onErrorRecieved(final byte[] error) {
				}

				@Override
				public void onDataRecieved(final byte[] data) {
				}

				@Override
				public void onResponseCode(final int statuscode) {
				}

				@Override
				public void networkNotAvailable() {
				}

				@Override
				public void onFileDownloadComplete(String fileSavedPath,
												   final Object downloader) {
				}

				@Override
				public void onFileDownloadComplete(String fileSavedPath) {

				}

				@Override
				public void setProgress(final long progress,
										final long downloadedBytesSize, final long totalBytesSize) {
				}

				@Override
				public void setLoadingMessage(final String message) {
				}

				@Override
				public void onMemoryExceed() {

				}
			});

		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(),
					"Exception",
					" [FileDownloaderManager] [fileDownload] : "+ Calendar.getInstance().getTime()+", " + e.getMessage());
		}
	}
	
	/**
	 * Whole mebibytes by integer division: 1572864 bytes gives 1.
	 */
	public long byteToMB(long bytes){
		return bytes/(1024*1024);
	}
	
	/**
	 * This method can be called to display alert dialog box
	 */
	public void showAlertDialogBox() {
		// The builder is configured on the calling thread, while creating and showing the dialog
		// is posted to the UI thread of MainActivity.activity; Retry calls fileDownload() without
		// checking the network again, and download() then does its own check.
		try {
					alertDialogBuilder.setTitle(MainActivity.getInstance().getString(
							R.string.mood_mix));
					alertDialogBuilder
							.setMessage(MainActivity.getInstance().getString(
									R.string.no_internet_access_tryagain))
							.setCancelable(false)
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											fileDownload();
										}
									});

				MainActivity.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// create alert dialog
						alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}
				});
		} catch (Exception e) {
			Logger.e(
					MainActivity.getInstance(),
					"Exception",
					" [FileDownloaderManager] [showAlertDialogBox] : "+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}
}
