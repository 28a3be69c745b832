package com.alsavia.moodmix.filedownload;

import android.os.Environment;

import com.alsavia.moodmix.MainActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Builds the list of .mp3 file paths from one songs folder.
 */
public class SongsManager {
	// SDCard Path
	final String MEDIA_PATH = new String(Environment
			.getExternalStorageDirectory().getParent());
	private ArrayList<String> songsList = new ArrayList<>();

	// Constructor
	public SongsManager() {

	}

	/**
	 * Function to read all mp3 files from the songs directory and store their
	 * paths in the ArrayList
	 * */
	public ArrayList<String> getPlayList() {
		File dir;
		// EXP_PATH takes precedence when set. Otherwise songs come from the app's private
		// MoodMixSongs folder.
		if (FileDownloaderManager.EXP_PATH != null) {
			dir = new File(FileDownloaderManager.EXP_PATH);
		} else {
			dir = new File(MainActivity.getInstance().getFilesDir()
					+ "/MoodMixSongs/");
		}

		File[] files = dir.listFiles(new FileExtensionFilter());
		songsList = new ArrayList<>();

		// listFiles returns null when the folder is missing or is not a directory, so nothing is
		// added.
		if (files != null)
			for (File file : files) {
				songsList.add(file.getPath());
			}
		// return songs list array
		return songsList;
	}

	/**
	 * Class to filter files which are having .mp3 extension
	 * */
	class FileExtensionFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Only all-lowercase or all-uppercase extensions match, so ".Mp3" is skipped.
			return (name.endsWith(".mp3") || name.endsWith(".MP3"));
		}
	}
}
