/*
 * Zips the per-user log file written through Logger and posts it as a multipart request to the log
 * endpoint on a background thread. startUploadingLog sets isFileToUpload and starts a thread
 * running run, which zips the file to mix.zip and calls uploadFileOnServer. That method first
 * calls stopUploadingLog, clearing the flag and interrupting and dropping the thread reference, so
 * the loop in run ends after one pass. After a successful response, a mix.zip of 5 MiB or more
 * makes the player fragment delete the log files.
 */
package com.alsavia.moodmix.utility;

import android.os.Handler;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.model.LocalModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFileToServer implements Runnable {

	private final String SERVER_URL_TO_UPLOAD =MixApplication.APP_LOG_URL + "/api/v1/devices/upload_log.json";
	/**
	 * Archive path beside the log file; each zipLogFile call overwrites it.
	 */
	final String UPLOAD_ZIP_FILE_PATH = Logger.FILE_PATH + "/" + "mix.zip";
	Thread uploadFileThread;
	File file;
	Handler handler;
	Runnable runnable;

	private String fileName;
	private long uploadTimeInterval=9000;
	/**
	 * Chunk size in bytes for both the read buffer and the BufferedInputStream in zipLogFile.
	 */
	private static final int BUFFER = 2048;
	protected boolean stopUploading = false;
	/**
	 * Loop flag for run, set by startUploadingLog and cleared by stopUploadingLog.
	 */
	public boolean isFileToUpload = false;
	private Timer timer;
	private String appVersionName="";

	/**
	 * fileName must start with a slash, because run appends it directly to Logger.FILE_PATH;
	 * Logger passes /name.txt.
	 */
	public UploadFileToServer(final String fileName, long uploadTime, String appVersion) {
		
		this.fileName=fileName;
		setUploadTimeInterval(uploadTime);
		setAppVersionName(appVersion);
	}
	
	public void startUploadingLog(){
		try{
			
			isFileToUpload=true;
			// A new thread is created on every call, and the field keeps only the latest one,
			// which stopUploadingLog interrupts.
			uploadFileThread = new Thread(this);
			uploadFileThread.start();
		}catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [UploadFileToServer] [startUploadingLog] : "
							+ Calendar.getInstance().getTime()
							+ ", " + e.getMessage());
		}
	}
	public void stopUploadingLog(){
		try {

			isFileToUpload = false;
			// destroy dereferences the thread, so it is called only when one is held.
			if (uploadFileThread != null) {
				this.destroy();
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [UploadFileToServer] [stopUploadingLog] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}
	
	public void uploadFileOnServer(String serverUrl, File file) {
		// Stopping first clears isFileToUpload, which ends the loop in run after this single
		// upload even when the request below throws, because this call sits outside the try.
		stopUploadingLog();
		try {

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(serverUrl);

			// set Headers
			post.addHeader("X-Api-Key", "YOUR_API_KEY");
			// Both IDs come from the first entry of MainActivity.mdevicePlaylist; an empty list
			// throws here and the catch below logs it without posting.
			post.addHeader(
					"X-Device-Id",
					String.valueOf(MainActivity.mdevicePlaylist.get(0)
							.getId()));
			post.addHeader(
					"X-User-Id",
					String.valueOf(MainActivity.mdevicePlaylist.get(0)
							.getUser_id()));
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			
			FileBody fileBody = new FileBody(file);

			entity.addPart("device[log]", fileBody);
			entity.addPart(
					"device[app_version]",
					new StringBody(getAppVersionName(), Charset
							.forName("UTF-8")));
			post.setEntity(entity);

			 // The request is logged with the API key masked as ***, and when file logging is
			 // enabled it lands in the same log file being uploaded.
			 Logger.i(MainActivity.getInstance(), "DataCommunication"," [Request] [UploadFileToServer] [uploadFileOnServer] : "+
			 Calendar.getInstance().getTime()+", RequestType : "+"UploadFile"+
			 ", URL : " + serverUrl + ", MethodType : " +
			 "HTTP_POST" +", X-Api-Key : ***"
			 +", X-Device-Id : "+MainActivity.mdevicePlaylist.get(0).getId()
			 +", X-User-Id : "+String.valueOf(MainActivity.mdevicePlaylist.get(0).getUser_id())
			 +", App Version : "+getAppVersionName());

			// Get Response
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			String result = EntityUtils.toString(httpEntity);

			 Logger.i(MainActivity.getInstance(), "DataCommunication"," [Response] [UploadFileToServer] [uploadFileOnServer] : "+
			 Calendar.getInstance().getTime()+ " URL : "+serverUrl+
			 ", Response : "+result);
			// A response counts as success only if it is non-empty and contains neither the text
			// error nor html; otherwise no cleanup happens.
			if (result!=null && !result.isEmpty() && (!result.contains("error")) && (!result.contains("html"))) {
				File zipFile=new File(UPLOAD_ZIP_FILE_PATH);
				if(zipFile.isFile()){
					// 5242880 bytes is 5 × 1024 × 1024, that is 5 MiB; a smaller archive leaves
					// the log files in place to keep accumulating.
					if(zipFile.length()>=5242880L){
						PlayerFragment fragment =LocalModel.getInstance().getPlayerFragment();
						if (fragment!=null) {
							fragment.deleteLogFiles();
						}
					}
				}
			}	
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [UploadFileToServer] [uploadFileOnServer] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}

	public void destroy() {
		// uploadFileOnServer reaches this from run's own thread, so the upload thread interrupts
		// itself; run's loop checks the cleared flag, not the interrupt status.
		uploadFileThread.interrupt();
		uploadFileThread = null;
	}

	public void zipLogFile(String sourcePath, String targetPath) {
		try {
			FileOutputStream fosZipFile = new FileOutputStream(targetPath);
			ZipOutputStream zipOutputStream = new ZipOutputStream(
					new BufferedOutputStream(fosZipFile));
			BufferedInputStream origin = null;
			byte data[] = new byte[BUFFER];

			FileInputStream fi = new FileInputStream(sourcePath);

			origin = new BufferedInputStream(fi, BUFFER);
			// The entry takes the name after the last slash, so a source of FILE_PATH/user1.txt is
			// stored as user1.txt.
			ZipEntry entry = new ZipEntry(
					sourcePath.substring(sourcePath.lastIndexOf("/") + 1));
			zipOutputStream.putNextEntry(entry);
			int count;
			// read returns -1 at end of file, which ends the copy; each pass writes only the count
			// bytes actually read.
			while ((count = origin.read(data, 0, BUFFER)) != -1) {
				zipOutputStream.write(data, 0, count);
			}
			origin.close();
			// Closing the ZipOutputStream finishes the open entry, writes the archive directory
			// and closes the wrapped file stream.
			zipOutputStream.close();

		} catch (Exception e) {
			// No archive is left, so run's upload fails instead of sending a broken one.
			new File(targetPath).delete();
			Logger.e(MainActivity.getInstance(), "Exception",
					" [UploadFileToServer] [zipLogFile] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public long getUploadTimeInterval() {
		return uploadTimeInterval;
	}

	public void setUploadTimeInterval(long uploadTimeInterval) {
		this.uploadTimeInterval = uploadTimeInterval;
	}

	@Override
	public void run() {
		try {

			// The loop repeats only if isFileToUpload is set again, because uploadFileOnServer
			// clears it on every pass.
			while (true) {
				if (!isFileToUpload) {

					return;
				} else {

					System.out
							.println("________________________________________________");

					// fileName already carries its leading slash, so this yields
					// FILE_PATH/user1.txt.
					zipLogFile(Logger.FILE_PATH + fileName,
							UPLOAD_ZIP_FILE_PATH);
					uploadFileOnServer(SERVER_URL_TO_UPLOAD, new File(
							UPLOAD_ZIP_FILE_PATH));
				}

			}

		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [UploadFileToServer] [run] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}
}
