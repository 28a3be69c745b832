/*
 * Keeps a queue of songs received from a server, downloads its entries one at a time into a songs
 * folder under the app's files directory, and plays an entry once the server's next-song response
 * names it and it is at least 20 percent downloaded. Every API reply comes back through
 * updateView, which dispatches by API name to the handlers for queue, next, skip, play-history and
 * dummy-next results. One shared instance holds the queue, the current download, the cross-fade
 * candidate and the songs played while offline. Those offline plays are later uploaded as history,
 * and that upload's reply triggers a fresh queue request. A next song with null album and artist
 * ids is treated as news and streamed directly, bypassing the queue. When the network drops, the
 * download pauses and a handler checks again every ten seconds.
 */
package com.alsavia.moodmix.songqueue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alsavia.moodmix.LikeDislikeController;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.filedownload.FileDownloader;
import com.alsavia.moodmix.filedownload.NetworkListener;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.NextSongs;
import com.alsavia.moodmix.model.Song;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.utility.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class SongQueueController implements UpdateListener{
	
	/**
	 * When true, addSongsListToSongQueue opens a status activity each time a fresh queue is
	 * stored.
	 */
	public static final boolean SHOW_SONG_QUEUE_STATUS_UI=false;
	/**
	 * Request types kept in songQueueRequestType. When a queue reply arrives, first-time and
	 * update replies are merged into the existing queue, while a mix-change reply first wipes all
	 * queue data and then asks for the next song.
	 */
	public static final byte SONG_QUEUE_FIRST_TIME_REQUEST=0;
	public static final byte SONG_QUEUE_UPDATE_REQUEST=1;
	public static final byte SONG_QUEUE_ON_MIX_CHANGE_REQUEST=2;
	public static final int SONG_PLAY_MIN_DOWNLOAD_PER_LIMIT=20 ;// download percentage needed before a song can play
	public static final int ERROR_CODE_416=416;
	/**
	 * A download that ended with this response code is excluded from cross-fading in
	 * getNextSongToCrossFade.
	 */
	public static final int ERROR_CODE_403=403;
	
	/**
	 * Shared instance, created lazily by getInstance and set back to null by destroySongQueue.
	 */
	private static SongQueueController songQueueController;
	/**
	 * Created alongside the shared instance and used only to schedule the ten-second checks in
	 * resumeDownloadViaThread.
	 */
	static Handler handlerDownloadResume;
	/**
	 * Set by requestPostSongQueue and requestPostFreshSongQueue before sending, and read by
	 * onSongQueueResponse. A later request overwrites it before an earlier reply has arrived.
	 */
	public int songQueueRequestType;
	
	/**
	 * Entry whose file is being fetched; null means no download is active, and downloadSongs then
	 * picks the first entry not yet downloaded.
	 */
	public SongQueueDO currentDownloadingSong;
	
	/**
	 * Index 0 is the top of the queue. Entries are removed once they are deleted after play, and
	 * the whole list becomes null after a reset or a silence-schedule next response.
	 */
	public ArrayList<SongQueueDO> songQueue;
	private final int TOP_OF_QUEUE = 0;
	/**
	 * Guard that keeps downloadSongs from starting a second worker thread while one is still
	 * setting up a download.
	 */
	private boolean downloadingInProgress;
	/**
	 * Set when the downloader reports no network. The next downloadSongs call then resumes the
	 * existing downloader instead of picking a new entry.
	 */
	private boolean downloadingPaused=false;
	private FileDownloader fileDownloader;
	private SongQueueDO currentPlayingSongDO=null;
	/**
	 * After a normal next-song response, a queue of this size or smaller triggers an update
	 * request. For example, a queue of 3 asks for more, while a queue of 4 does not.
	 */
	public final int SONG_QUEUE_UPDATE_LIMIT = 3;
	
	/**
	 * Songs started by playSongOffline, kept for the song_plays upload. Null means there is
	 * nothing to upload.
	 */
	private ArrayList<SongQueueDO>offlinePlayedSongsArrrylist=null;
	/**
	 * Entry currently playing offline. The next offline play moves it into the visible history and
	 * clears it.
	 */
	private SongQueueDO offlinePlayingSong;
	/**
	 * Set when a next request fails. The 30-second retry in updateView fires only if no newer
	 * request has cleared it in the meantime.
	 */
	private boolean isErrorInSongRequest=false;
	/**
	 * Points at this instance, so every ApiHandler reply comes back to updateView.
	 */
	private UpdateListener updateListener;
	/**
	 * JSON body built for the song_plays request; cleared when that reply arrives or the queue
	 * data is reset.
	 */
	private String updateHistoryPostString=null;
	
	/**
	 * While set, playSong neither stops nor starts the player service and only updates state and
	 * UI. playSong then clears it.
	 */
	private SongQueueDO nextSongDoToCrossFade;
	/**
	 * Remembered from resetSongQueue, so that a mix-change queue reply issues a skip request
	 * instead of a plain next request.
	 */
	private boolean songSkipCalled=false;
	public boolean isSongInQueue=false;
	PlayerFragment playerFragment;
	AlertDialog alertDialog=null;
	/**
	 * Passed in by requestNextSong. When a next request fails offline, it becomes the hideAlert
	 * argument of playSongOffline, so that retries started by the 30-second timer pass true there.
	 */
	boolean calledFromThread  =false;
	/**
	 * Stored reply of a dummy_next_song request. It is consumed once, either by
	 * checkForDummyNextSong or by a mix-change queue reply while news is flagged.
	 */
	DummyNextSongDO dummyNextSongDO=null;
	/**
	 * Whether the latest next or dummy-next song was recognised as news by its null album and
	 * artist ids.
	 */
	private boolean isRivetNewsPlays = false;
	/**
	 * Written into a news item's null album and artist ids by onNextSongResponse.
	 */
	public final String RIVET_ALBUM_ID = "Rivet Album";
	public final String RIVET_ARTIST_ID = "Rivet Artist";
	
	/**
	 * Registers itself as the listener for its own API requests and caches the player fragment
	 * known to LocalModel at construction time. playSong looks the fragment up again instead of
	 * using this cache.
	 */
	public SongQueueController(){
		updateListener=this;
		playerFragment = LocalModel.getInstance().getPlayerFragment();
	}
	
	/**
	 * Lazy creation without synchronisation. The no-argument Handler binds to the calling thread's
	 * Looper, so the first call has to come from a thread that has one, normally the main thread.
	 */
	public static SongQueueController getInstance(){
		if(songQueueController==null){
			songQueueController = new SongQueueController();
			handlerDownloadResume = new Handler();
		}
		return songQueueController;
	}
	
	/**
	 * Plays the downloading song once it reaches the minimum download limit,
	 * if it is the next song and has not been played yet
	 * */
	private void notifySongToPlay(){
		// Runs on the download path whenever progress reaches the 20 percent limit. The download
		// starts playing only when the server's next song has the same id. The played flag stops
		// the repeated progress callbacks from restarting it.
		if(MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null && MainActivity.nextSong.getNext_song().getId() == currentDownloadingSong.getId()){
			if(!currentDownloadingSong.isSongPlayed()){
				playSong(currentDownloadingSong);
			}
		}
	}
	
	/**
	 * Marks the entry as played and current, then refreshes the player UI, widget, notification
	 * and like/dislike state. Any exception is logged, and the steps after the failing one are
	 * skipped.
	 */
	private void playSong(SongQueueDO sqdo){
		try{
			LocalModel instance = LocalModel.getInstance();
			PlayerFragment playerFragment = instance.getPlayerFragment();
			instance.setPlayerRunning(true);
			// With a cross-fade candidate pending, the running service is left alone. Without one,
			// it is stopped here and restarted below with the entry's URL.
			if(getInstance().getNextSongDoForCrossFade()==null){
				playerFragment.stopMyPlayService();
			}
			// The played flag lets deletePreviouslyPlayedSong remove this entry's file later, and
			// it keeps notifySongToPlay from starting it again.
			sqdo.setSongPlayed(true);
			setCurrentPlayingSongDO(sqdo);
			System.out.println(">>inside SongQueueController.playSong()");
			playerFragment.disableLikeDislikeButton(false);
			if(getInstance().getNextSongDoForCrossFade()==null){
				playerFragment.startPlayerService(sqdo.getCustom_url());
			}
			playerFragment.resetAlbumTitleArtistName(getInstance().getCurrentPlayingSongDO());
			MediaPlayerController.getInstance().updateValueOfArtistAndTitle();
			playerFragment.updateAppWidgetAndNotification(true);
			playerFragment.updateLikeDislikeButtonState();
			Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [playSong] " + Calendar.getInstance().getTime() + ",  SongName : " + sqdo.getTitle() + ", Song Id : " + sqdo.getId() );
			// Clearing the candidate means the next playSong call stops and starts the service
			// normally.
			getInstance().setNextSongDoForCrossFade(null);
		}catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception"," [SongQueueController] [playSong] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );	
		}
	}
	
	/**
	 * Expects a non-empty queue whose top entry is the one being downloaded, as
	 * cancelDownloadIfCurrentlyPlayingSameSong checks. After cancelling, the download chain
	 * restarts at the next entry not yet downloaded.
	 */
	public void cancelDownloadingCurrentSong(){
		downloadingInProgress = false;
		currentDownloadingSong = null;
		if (null != fileDownloader) {
			// The cancel flag is set and the listener detached before the reference is dropped, so
			// callbacks from the abandoned downloader no longer reach this controller.
			fileDownloader.setCancelRequest(true);
			fileDownloader.setNetworkListener(null);
		}
		fileDownloader = null;
		// Marking the partial top entry as downloaded makes the download loop skip it.
		// deleteSongLocallyAndFromQueue then removes it.
		songQueue.get(TOP_OF_QUEUE).setDownloaded(true);
		Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [cancelDownloadingCurrentSong] " + Calendar.getInstance().getTime() + ",  downloading SongName : " + songQueue.get(TOP_OF_QUEUE).getTitle() + ", downloading Song Id : " + songQueue.get(TOP_OF_QUEUE).getId() );
		downloadSongs();
	}
	
	/**
	 * Clears the song queue and request for new song queue
	 * */
	public void resetSongQueue(boolean songSkipCalled,boolean resetData){
		Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [resetSongQueue] " + Calendar.getInstance().getTime() + ",  Clears the song queue and request for new song queue" );
		this.songSkipCalled = songSkipCalled;
		downloadingInProgress=false;
		requestPostSongQueue(SONG_QUEUE_ON_MIX_CHANGE_REQUEST,true);
	}
	
	/**
	 * Stops the current song, cancels the download and destroys
	 * all song queue objects and locally stored songs
	 */
	public void resetSongQueueData(){
		Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [resetSongQueueData] " + Calendar.getInstance().getTime() + ", Reset all song_queue related objects " );
		currentDownloadingSong = null;
		if (null != fileDownloader) {
			fileDownloader.setCancelRequest(true);
			fileDownloader.setNetworkListener(null);
		}
		fileDownloader = null;
		downloadingInProgress = false;
		downloadingPaused = false;
		setCurrentPlayingSongDO(null);
		setUpdateHistoryPostString(null);
		songQueue = null;
		destroyOfflineSongObjects();
		LocalModel.getInstance().getPlayerFragment().stopMyPlayService();
		getInstance().setNextSongDoForCrossFade(null);
		deleteAllLocalStoredSongs();
	}		
	
	/**
	 * Deleting all songs from file directory  
	 * 
	 * */
	public void deleteAllLocalStoredSongs(){
		Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [deleteAllLocalStoredSongs] " + Calendar.getInstance().getTime() + ", Method call to delete all songs " );
		try{
			File filesDir = new File(MainActivity.getInstance().getFilesDir()+ "/MoodMixSongs");
			if(filesDir.isDirectory()){
				String[] children = filesDir.list();
			    for (int i = 0; i < children.length; i++){
				      File songFile=new File(filesDir, children[i]);
				      Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [deleteAllLocalStoredSongs] " + Calendar.getInstance().getTime() + ", deleted song : " + songFile.getAbsolutePath() );
				      songFile.delete();
				     }
				   }
				  }catch(Exception e){
					e.printStackTrace(); 
					Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [deleteAllLocalStoredSongs] " + Calendar.getInstance().getTime() + e.getMessage());
				 }
	
	}
	
	/**
	 * Deletes the top song of the queue from local storage and from the queue
	 * when it is not the next song
	 * */
	public void deleteSongLocallyAndFromQueue() {
		if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null && songQueue != null && songQueue.size() > 0 ) { 
			if(MainActivity.nextSong.getNext_song().getId() != songQueue.get(TOP_OF_QUEUE).getId())
			{
				String songFilepath = songQueue.get(TOP_OF_QUEUE).getFilePath();
				Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [deleteSongLocallyAndFromQueue] " + Calendar.getInstance().getTime() + ", deleted song : " + songFilepath );
				deleteSong(songFilepath,TOP_OF_QUEUE);
			}
		}
	}
	
	
	/**
	 * Method call delete song file from storage and remove from song queue
	 * */
	public void deleteSong(String filePath, int position){
		File file = new File (filePath);
		if(file.exists()){
			file.delete();
		}
		System.out.println(">>new impl>>**deleted song id="+songQueue.get(position).getId());
		songQueue.remove(position);//song removed from queue
	}
	
	/**
	 * Finds the next song in the song queue and plays it,<br>
	 * if it is downloaded or has reached the minimum download limit<br>
	 * */
	public void playSongFromSongQueue()
	{
		 if(MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null){
		for(int i= 0; i < songQueue.size(); i++)
		{
			if((MainActivity.nextSong.getNext_song().getId() == songQueue.get(i).getId()))
			{
				Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [playSongFromSongQueue] " + Calendar.getInstance().getTime()+ " song id = " + songQueue.get(i).getId() + " Song downloaded percentage " + songQueue.get(i).getDownloadPercentage() + " downloaded=" + songQueue.get(i).isDownloaded() );
				if(((songQueue.get(i).getDownloadPercentage() >= SONG_PLAY_MIN_DOWNLOAD_PER_LIMIT) ||  (songQueue.get(i).isDownloaded()))){
				 isSongInQueue = true;
				 playSong(songQueue.get(i));
				}
				// otherwise the song plays from notifySongToPlay once enough is downloaded
				return;
			}	
		}
		}
	}	
	 
	/**
	 * If the next song is not the top of song_queue 
	 * and the top song is still downloading - Cancel the download 
	 * 
	 * */
	private void cancelDownloadIfCurrentlyPlayingSameSong(){
		if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null && songQueue != null && songQueue.size() > 0)  {
			if(MainActivity.nextSong.getNext_song().getId() != songQueue.get(TOP_OF_QUEUE).getId()){
				if(songQueue.get(TOP_OF_QUEUE) == currentDownloadingSong){
					cancelDownloadingCurrentSong();											
				}
			}
		}
	}

	/**
	 * The entry is marked as downloaded even when it failed, so the download loop moves past it.
	 * An errorCode of -1 means there is no error to record. Clearing currentDownloadingSong lets
	 * the following downloadSongs call select the next entry.
	 */
	private void resetDownloading(boolean downloaded, int errorCode) {
		downloadingInProgress = false;
		currentDownloadingSong.setDownloaded(downloaded);
		if (errorCode != -1){
			currentDownloadingSong.setErrorCode(errorCode);
		}
		currentDownloadingSong = null;
	}
	
	/**
	 * Downloads the first not yet downloaded song of the queue,
	 * each finished download starts the next one
	 * */
	public void downloadSongs() {
		if(downloadingInProgress){
			return;
		}
		downloadingInProgress = true;
		new Thread(new Runnable() {
			
			public void run() {
				try{
					// A new download starts only when no entry or no downloader is active.
					// Otherwise, a paused downloader is resumed.
					if((null == currentDownloadingSong || fileDownloader == null) && songQueue!=null ){
						downloadingPaused = false; 
						// If every entry is already downloaded, nothing is selected and no
						// download starts.
						for (int i = TOP_OF_QUEUE; i < songQueue.size(); i++) {
							if(!songQueue.get(i).isDownloaded()){
								currentDownloadingSong = songQueue.get(i);
								break;
							}
						}
						if(null != currentDownloadingSong){
							String path = MainActivity.getInstance().getFilesDir() + "/MoodMixSongs/";
							// The file is named after the song id, so a song with id 42 is stored
							// as 42.mp3 in the songs folder.
							currentDownloadingSong.setFilePath(path + currentDownloadingSong.getId() + ".mp3");
							File file = new File(path);
							if(!file.exists()){
								try{
								file.mkdir();
								}catch(Exception e){
									Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [downloadSongs] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );
								}
							}
							Logger.i(MainActivity.getInstance(), "File Download", " [SongQueueController] [downloadSongs] [Start Downloading]" + Calendar.getInstance().getTime() + " downloading Song path : " + currentDownloadingSong.getFilePath() );
							fileDownloader = new FileDownloader(currentDownloadingSong.getCustom_url(),currentDownloadingSong.getFilePath(), 0, 1048576, MainActivity.getInstance());
							fileDownloader.setNetworkListener(new NetworkListener() {
								
								//using FileDownloader to download one song
								//call downloadSongs to download all song's in queue
								public void onResponseCode(int responseCode) {
									// 200 and 206, a full or partial content reply, let the
									// download continue. Any other code is stored on the entry,
									// which is then skipped: playSongOffline requires an error
									// code of 0, and a 403 also rules it out for cross-fading.
									if(responseCode != 200 && responseCode != 206) {
										Logger.i(MainActivity.getInstance(), "File Download", " [SongQueueController] [downloadSongs] [onResponseCode] : " + Calendar.getInstance().getTime() + ", Response code " + responseCode );
										resetDownloading(true, responseCode);
										downloadSongs();// as lastsong is failed, call next song download
									}
								}
								
								// Only the two-argument completion callback below acts on a
								// finished download.
								public void onFileDownloadComplete(String filePath) {
								}
			
								public void onFileDownloadComplete(String filePath, Object downloader) {
									Logger.i(MainActivity.getInstance(), "File Download", " [SongQueueController] [downloadSongs] [onFileDownloadComplete] : " + Calendar.getInstance().getTime() + ", Downloaded song path " + filePath + ", download percent" + currentDownloadingSong.getDownloadPercentage() + " downloading file size : " + currentDownloadingSong.getDownloadedSize() + " totalFileSize : " + currentDownloadingSong.getTotalSize() );
									resetDownloading(true, -1);
									downloadSongs();// as song downloaded, call next song download
								}
								
								public void setProgress(long progress,long downloadedSize, long totalFileSize) {
									// Progress is logged only at multiples of 10 that differ from
									// the stored value. For example, 30 after 29 is logged, and a
									// repeated 30 is not.
									if(progress%10==0 && progress!=currentDownloadingSong.getDownloadPercentage()){
										Logger.i(MainActivity.getInstance(), "File Download", " [SongQueueController] [setProgress] " + Calendar.getInstance().getTime() + " file path : " + currentDownloadingSong.getFilePath() + ", download percent" + progress + " downloading file size : " + downloadedSize + " totalFileSize : " + totalFileSize );
									}
									// update percentage in current downloading song
									currentDownloadingSong.setDownloadPercentage((int)progress);
									currentDownloadingSong.setDownloadedSize(downloadedSize);
									currentDownloadingSong.setTotalSize(totalFileSize);
									// Refreshes the buffered-part indicator in the player
									// fragment.
									MainActivity.getInstance().playerFragment.setSecondayProgressForBufferedPart();
									if(progress >= SONG_PLAY_MIN_DOWNLOAD_PER_LIMIT ){
										// notify song to play
										notifySongToPlay();
									}
								}
								
								public void setLoadingMessage(String message) {
								}
							
								public void onMemoryExceed() {
								}
			
								public void onErrorRecieved(byte[] data) {
									Logger.i(MainActivity.getInstance(), "File Download", " [SongQueueController] [downloadSongs] [onErrorRecieved] : " + Calendar.getInstance().getTime() + ", Error data" + data.toString() );
								}
			
								public void onDataRecieved(byte[] data) {
									Logger.i(MainActivity.getInstance(), "File Download", " [SongQueueController] [downloadSongs] [onDataRecieved] : " + Calendar.getInstance().getTime() + ", data received" + data.toString() );
								}

								public void networkNotAvailable() {
									// Only the paused flag is set here, and the polling started
									// below resumes the same downloader once the network is back.
									downloadingPaused = true;
									Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [downloadSongs] [networkNotAvailable] : " + Calendar.getInstance().getTime() + ", Network Not Available " );
									resumeDownloadViaThread();
								}

							});
							fileDownloader.downloadFile();
						}
					} else if (downloadingPaused) {
						// Resumes by calling downloadFile again on the downloader that was paused.
						downloadingPaused = false;
						if (null != fileDownloader){
							Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [downloadSongs] [Resume Downloading] : " + Calendar.getInstance().getTime() );
							fileDownloader.downloadFile();
						}
					}
					// The guard is cleared before the ten-second sleep, so a new downloadSongs
					// call is accepted while this thread still sleeps.
					downloadingInProgress = false;
					try {
						Thread.sleep(10000L);
					} catch (InterruptedException e) {
						Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [downloadSongs1] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );	
					}
				}catch(Exception e){
					Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [downloadSongs2] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );
					// Clearing the guard after a failure lets later calls start a new download
					// thread.
					downloadingInProgress = false;
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Checks every 10 seconds until the network is available, then resumes the paused download
	 * */
	public void resumeDownloadViaThread()
	{
		handlerDownloadResume.postDelayed(new Runnable() {
		    public void run() {
		    	if(songQueueController!=null){
		    		if(Utils.isNetworkAvailable(MainActivity.getInstance())) {
		    		  // A reset in the meantime clears downloadingPaused, so a stale check does
		    		  // not restart a download.
		    		  if(downloadingPaused){
						downloadSongs();
		    		  }
					} else {						
						resumeDownloadViaThread();
					}
		    	}
			   
		    }
		 }, 10000L);
		
	}
	
	
	/**
	 * Sends the offline played history and like/dislike data to the server
	 * 
	 */
	public void updateOfflinePlayedHistory(){

		dismissAleartDailogs();
		if(LikeDislikeController.likeDisLikeHashMap != null && LikeDislikeController.likeDisLikeHashMap.size() > 0 ){
			new LikeDislikeController(MainActivity.getInstance()).updateAllLikeDislike();
		}
		// Any of the three lists being null sends the flow to requestDevices instead of the
		// history upload.
		if(MainActivity.mdevicePlaylist == null || MainActivity.mGenerList == null || MainActivity.mMixesPlaylist == null){
			MainActivity.getInstance().playerFragment.requestDevices();
		}else if(!LocalModel.getInstance().isPlayerRunning() && !(LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && MixApplication.manual != true)){
			//do not update offline History to server if mMainPlayService is running or silence schedule 
			informHistoryUpdateToServer();
		}
		
		Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [notifyDownloadResume] " + Calendar.getInstance().getTime() + ",  Download Resume Called" );
		
	}

	/**
	 * With offline plays pending, it uploads them and drops the list. Otherwise, unless this is
	 * the first play, it continues with a stored dummy next song or a plain next request. Any
	 * exception is only printed.
	 */
	private void informHistoryUpdateToServer() {
		System.out.println(">>new impl>> informHistoryUpdateToServer");
		
		try{
		if(LikeDislikeController.likeDisLikeHashMap != null && LikeDislikeController.likeDisLikeHashMap.size() > 0 ){
			new LikeDislikeController(MainActivity.getInstance()).updateAllLikeDislike();
		}
		if(offlinePlayedSongsArrrylist!=null){
			System.out.println(">>new impl>> informHistoryUpdateToServer != null  111111");
			// The JSON body is built synchronously inside requestUpdateSongHistory, so the list
			// can be dropped right after the request is started.
			requestUpdateSongHistory();
			offlinePlayedSongsArrrylist = null;
		}else if(!LocalModel.getInstance().isFirstTimePlay()){
			//if dummy next song is not null then assign dummy next to next song response
			//if dummy next is null then ask for normal next song.
			checkForDummyNextSong();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores the body where the song_plays request can read it and starts the request on the
	 * thread pool. The reply reaches updateView, which clears the body and requests a fresh queue
	 * whether or not the upload succeeded.
	 */
	private void requestUpdateSongHistory() {
		setUpdateHistoryPostString(getJsonPostDataForHistory());
		LocalModel.getInstance().getPlayerFragment().startSongProgressPreparingAnimation();
		ApiHandler handler = new ApiHandler(MainActivity.getInstance(), updateListener, "song_plays", "", "",null, null,false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handler.execute();
		}
	}
	
		
	/**
	 * Builds a body such as {"device_id": first device id, "song_plays": [{"song_id", "genre_id",
	 * "rating"} for each offline play, in play order]}. It needs a non-empty device list and a
	 * non-null offline list.
	 */
	private String getJsonPostDataForHistory(){
		JsonObject updateSongHistoryObject = new JsonObject();
		updateSongHistoryObject.addProperty("device_id", MainActivity.mdevicePlaylist.get(0).getId());
		JsonArray songPlays = new JsonArray();
		 for (int i = 0; i < offlinePlayedSongsArrrylist.size(); i++) {
			 JsonObject songPlayObject = new JsonObject();
			 songPlayObject.addProperty("song_id", offlinePlayedSongsArrrylist.get(i).getId());
			 songPlayObject.addProperty("genre_id", offlinePlayedSongsArrrylist.get(i).getGenre_id());
			 songPlayObject.addProperty("rating", offlinePlayedSongsArrrylist.get(i).getRating());
			 songPlays.add(songPlayObject);
		}
		 updateSongHistoryObject.add("song_plays", songPlays);
		 System.out.println(">>new impl>> update history json string=  "+updateSongHistoryObject.toString());
		 return updateSongHistoryObject.toString();
	}
	
	/**
	 * Called when a song finishes: sends the history when online, otherwise requests the next song
	 * @param isAlertDialogShown 
	 */
	public void notifySongFinished(boolean isAlertDialogShown){
		if(Utils.isNetworkAvailable(MainActivity.getInstance())){
			informHistoryUpdateToServer();	
		}else{
			requestNextSong(false,false,false);
		}
	}
	/**
	 * adds the offline playing song to the player's song history
	 */
	private void updateHistoryRows(boolean callByNextSongResponse) {
		if((callByNextSongResponse ||haveSongsToPlayOffline())){
			System.out.println(">>new impl>> updateHistoryOffline");
			Song song = new Song();
			song.setId(offlinePlayingSong.getId());
			song.setTitle(offlinePlayingSong.getTitle());
			song.setAlbum_name(offlinePlayingSong.getAlbum_name());
			song.setArtist_name(offlinePlayingSong.getArtist_name());
			song.setDuration(offlinePlayingSong.getDuration());
			song.setCustom_url(offlinePlayingSong.getCustom_url());
			song.setCover_art(offlinePlayingSong.getCover_art());
			song.setGenre(offlinePlayingSong.getGenre_name());
			song.setRating(offlinePlayingSong.getRating());
			if(MainActivity.getInstance().playerFragment.songArrayList!=null){
				System.out.println(">>new impl>> updateHistoryOffline... songArrayList!=null");
				MainActivity.getInstance().playerFragment.songArrayList.add(0, song);
				MainActivity.getInstance().playerFragment.updateSongHistory(MainActivity.getInstance().playerFragment.songArrayList);
			}else{
				System.out.println(">>new impl>> updateHistoryOffline... songArrayList==null");
			}
			offlinePlayingSong = null;
		}
		
		
	}
	
	/**
	 * Always returns a Song. It is empty when nothing is playing, and partly filled if a getter
	 * throws.
	 */
	public Song makeSongFromCurrentPlayingSongQueueDo(){
		Song song = new Song();
		SongQueueDO currentPlayingSongQueue = getCurrentPlayingSongDO();
		if(currentPlayingSongQueue != null){
			try{
		        song.setId(currentPlayingSongQueue.getId());
				song.setTitle(currentPlayingSongQueue.getTitle());
			song.setAlbum_name(currentPlayingSongQueue.getAlbum_name());
			song.setArtist_name(currentPlayingSongQueue.getArtist_name());
			song.setDuration(currentPlayingSongQueue.getDuration());
			song.setCustom_url(currentPlayingSongQueue.getCustom_url());
			song.setCover_art(currentPlayingSongQueue.getCover_art());
			song.setGenre(currentPlayingSongQueue.getGenre_name());
			song.setRating(currentPlayingSongQueue.getRating());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
		return song;
	}
	
	/**
	 * True when any entry is downloaded without an error and not yet played.
	 */
	public boolean haveSongsToPlayOffline() {
		boolean playSongFlag = false;
		if(songQueue != null && songQueue.size() > 0 ){
			for(int i = 0; i < songQueue.size(); i++){
				
				if(songQueue.get(i).isDownloaded() && songQueue.get(i).getErrorCode() == 0 && !songQueue.get(i).isSongPlayed()){
					return true;
				}
			}
		}
		return playSongFlag;
	}
	/**
	 * Order matters here. The cross-fade candidate is reset to unplayed first, so
	 * deletePreviouslyPlayedSong keeps it and it can be picked again. Played downloads are deleted
	 * next. The previous offline song is then moved into the history. Finally the first
	 * entry downloaded without an error and unplayed is played. Each offline play is appended to
	 * offlinePlayedSongsArrrylist for a later upload. Returns whether a song was started.
	 * hideAlert only suppresses the alert when nothing can be played.
	 */
	public boolean playSongOffline(boolean callByNextSongResponseOfweb,boolean hideAlert) {
		System.out.println(">>new impl>> playSongOffline");
		if(getNextSongDoForCrossFade() != null){
			getNextSongDoForCrossFade().setSongPlayed(false);
		}
		deletePreviouslyPlayedSong();
		if(offlinePlayingSong != null) 
		updateHistoryRows(callByNextSongResponseOfweb);
		boolean playSongFlag = false;
		if(songQueue != null && songQueue.size() > 0 ){
			for(int i = 0; i < songQueue.size(); i++){
				if(songQueue.get(i).isDownloaded() && songQueue.get(i).getErrorCode() == 0 && !songQueue.get(i).isSongPlayed()){
					//call playSong for 1st song 
					System.out.println(">>new impl>> playSongOffline... got song to play");
					if(offlinePlayedSongsArrrylist == null){
						offlinePlayedSongsArrrylist = new ArrayList<SongQueueDO>();
					}
					offlinePlayingSong = songQueue.get(i);
					offlinePlayedSongsArrrylist.add(offlinePlayingSong);
					playSongFlag = true;
					Logger.i(MainActivity.getInstance(), "Song Queue", " [SongQueueController] [playSongOffline] " + Calendar.getInstance().getTime() + ",  Offline songs started playing" );
					// A first play or a running player clears the first-time flag and marks the
					// fragment as playing before the song starts.
					if (LocalModel.getInstance().isFirstTimePlay() || LocalModel.getInstance().isPlayerRunning()) {
						LocalModel.getInstance().setFirstTimePlay(false);
						LocalModel.getInstance().getPlayerFragment().isPlaying = true;
					}
					
					playSong(offlinePlayingSong);
					break;
				}
			}
		}
		// The alert appears only when nothing could be played and hideAlert is false. A successful
		// start resets the fragment's progress counters instead.
		if(!playSongFlag && !hideAlert){
			showAleartDailog(MainActivity.getInstance().getResources().getString(R.string.no_songs_in_queue_to_play_offline));
		}else{
			if(playSongFlag)
			MainActivity.getInstance().playerFragment.resetSongProgressVariables();
		}
		
		return playSongFlag;
	}
	/**
	 * Only entries that are both downloaded and played are removed. For example, in [A played and
	 * downloaded, B played but partial, C] only A is deleted.
	 */
	public void deletePreviouslyPlayedSong() {
		
		if(songQueue != null && songQueue.size() > 0 ){
			// iterate backwards so removing a song does not skip the following one
			for(int i = songQueue.size() - 1; i >= 0; i--){
				if(songQueue.get(i).isDownloaded() && songQueue.get(i).isSongPlayed()){
					deleteSong(songQueue.get(i).getFilePath(),i);
				}
			}
		}
	}
	
	/**
	 * Only one alert exists at a time. While one is showing, a new message is dropped. The OK
	 * button has no action of its own, so it just closes the dialog.
	 */
	public void showAleartDailog(String message){
		if(alertDialog == null || !alertDialog.isShowing()){
			alertDialog = new AlertDialog.Builder(MainActivity.getInstance()).create();
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
	}
	/**
	 * Closes this controller's alert and also asks the player fragment to close its own.
	 */
	public void dismissAleartDailogs(){
		if(alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		MainActivity.getInstance().playerFragment.dismissAlertDailog();
	}
	
	
	/**
	 * Drops the pending offline history without uploading it.
	 */
	public void destroyOfflineSongObjects(){
		if(offlinePlayedSongsArrrylist != null)
			offlinePlayedSongsArrrylist = null;
		if(offlinePlayingSong != null)
			offlinePlayingSong = null;
	}
	/**
	 * Records the request type before sending, so the reply is merged or wipes the queue as that
	 * type requires. A mix-change request passes false as the handler's last flag, and every other
	 * type passes true.
	 */
	public void requestPostSongQueue(int songQueueRequestType,boolean showProgressAnimation) {
		isErrorInSongRequest = false;
		this.songQueueRequestType = songQueueRequestType;
		boolean showProgress=true;  
		if(songQueueRequestType==SONG_QUEUE_ON_MIX_CHANGE_REQUEST)
			showProgress=false;  
		if(showProgressAnimation)
		LocalModel.getInstance().getPlayerFragment().startSongProgressPreparingAnimation();
		ApiHandler handler = new ApiHandler(MainActivity.getInstance(), updateListener, "song_queue", "", "",null, null,showProgress);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handler.execute();
		}
		
	}
	/**
	 * Same request flow with the fresh_song_queue API and false as the handler's last flag. It is
	 * used after a history upload with the mix-change type, so its reply replaces all queue data.
	 */
	public void requestPostFreshSongQueue(int songQueueRequestType,boolean showProgressAnimation) {
		isErrorInSongRequest = false;
		this.songQueueRequestType = songQueueRequestType;
		boolean showProgress=false;  				
		if(showProgressAnimation)
			LocalModel.getInstance().getPlayerFragment().startSongProgressPreparingAnimation();
		ApiHandler handler = new ApiHandler(MainActivity.getInstance(), updateListener, "fresh_song_queue", "", "",null, null,showProgress);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			handler.execute();
		}
		
	}
	
		/**
		 * Requests the next song,<br>
		 * or a new song queue when the queue is empty or the mix changed<br>
		 */
		public void requestNextSong(boolean isMixChanged,boolean callOnSilenceSchedule, boolean calledFromThread) {
			this.calledFromThread = calledFromThread;
			isErrorInSongRequest=false;
			
			if(callOnSilenceSchedule){
				System.out.println(">>new imple>> requestNextSong... silenceScheduleCall");
				callNextSong(true);
			}else if (songQueue == null || songQueue.size() == 0 || isMixChanged) {
				System.out.println(">>new imple>> requestNextSong... songQueue == null || songQueue.size() == 0 || mixChanged");
				System.out.println(">>MIX SongQueueController.requestNextSong()");
				resetSongQueue(false,isMixChanged);
			} else {
					System.out.println(">>new imple>> requestNextSong... callNextSong(false)");
					callNextSong(false);
			}
			
		}

		/**
		 * Unless cross-fading is on or silence is scheduled, the player is marked as stopped and
		 * the preparing animation is shown before the request. This request uses plain execute
		 * instead of the thread-pool executor.
		 */
		private void callNextSong(boolean silenceScheduleCall) {
			
			if(!MediaPlayerController.getInstance().isEnableCrossFading() && !silenceScheduleCall){
				LocalModel.getInstance().setPlayerRunning(false);
				LocalModel.getInstance().getPlayerFragment().startSongProgressPreparingAnimation();
			}
			
			new ApiHandler(MainActivity.getInstance(), updateListener, "next", "", "",null, null,true).execute();
		}

		/**
		 * requests the next song, skipping the current one<br>
		 */
		public void requestNextSkipSong() {
			getInstance().setNextSongDoForCrossFade(null);
			isErrorInSongRequest=false;
			if(offlinePlayedSongsArrrylist != null){
				informHistoryUpdateToServer();
			}
			else if(songQueue == null || songQueue.size() == 0){
				System.out.println(">>new imple>> song queue is null... asking for song queue");
				resetSongQueue(true,false);
			}else{
				System.out.println(">>new imple>> requestNextSkipSong");
				new ApiHandler(MainActivity.getInstance(), updateListener, "nextskipped", "", "",null, null,true).execute();
			}
		}
		
		
		
		/**
		 * Current song's history will not update<br>
		 */
		public void requestNextSongWithoutHistory() {
			isErrorInSongRequest=false;
			if(songQueue == null || songQueue.size() == 0){
				System.out.println(">>new imple>> song queue is null... asking for song queue");
				resetSongQueue(false,false);
			}
			else{
				LocalModel.getInstance().getPlayerFragment().startSongProgressPreparingAnimation();
				System.out.println(">>new impl>> requestNextSongWithoutHistory");
				new ApiHandler(MainActivity.getInstance(),updateListener, "songwithouthistory", "", "",null, null,true).execute();
			}
			
		}

		/**
		 * Clears download and playback state, deletes the song files and nulls the shared
		 * instance, so the next getInstance builds a new controller and handler. A resume check
		 * already scheduled still runs, sees the null instance and stops.
		 */
		public void destroySongQueue() {
			
			if(songQueueController!=null){
				isErrorInSongRequest=false;
				downloadingInProgress = false;
				currentDownloadingSong = null;
				if (null != fileDownloader) {
					fileDownloader.setCancelRequest(true);
					fileDownloader.setNetworkListener(null);
				}
				handlerDownloadResume=null;
				fileDownloader = null;
				downloadingPaused=false;
				songQueue = null;
				setCurrentPlayingSongDO(null);
				setUpdateHistoryPostString(null);
				
				System.out.println(">>MIX SongQueueController.destroySongQueue()");
				deleteAllLocalStoredSongs();
				destroyOfflineSongObjects();
				songQueueController = null;
			}
			
		}
		
		
		/**
		 * Stores the received song queue, starts downloading
		 * and requests the next song on a mix change request
		 * 
		 * @param song_queue
		 *            the song_queue json received from server
		 * @param apiName
		 */
		private void onSongQueueResponse(String song_queue, String apiName) {
				// Only a mix-change reply wipes the existing queue, download, files and playback
				// first. Types 0 and 1 keep them and merge.
				if(songQueueRequestType!=SONG_QUEUE_UPDATE_REQUEST && songQueueRequestType!=SONG_QUEUE_FIRST_TIME_REQUEST)
					resetSongQueueData();
			System.out.println(">>new impl>> onSongQueueResponse");
			// On the first queue reply with mixes loaded, the drawer is refreshed and a hint to
			// press play is shown.
			if(songQueueRequestType==SONG_QUEUE_FIRST_TIME_REQUEST && MainActivity.mMixesPlaylist!=null && MainActivity.mMixesPlaylist.size()>0 ){
				MainActivity.getInstance().sliderNevigationMenuNew.setMyCurrentMixsOnDrawer();
				
				String msg = MainActivity.getInstance().getString(R.string.hit_play_btn);
				Toast.makeText(MainActivity.getInstance(),msg, Toast.LENGTH_LONG).show();
			}
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<SongQueueDO>>(){}.getType();
			// Gson fills SongQueueDO objects from the JSON array in server order.
			ArrayList<SongQueueDO> songQueueArrList = gson.fromJson(song_queue, type);
			
			addSongsListToSongQueue(songQueueArrList);
			// Starts, or continues, the download chain over the merged queue.
			downloadSongs(); //downloading all songs in queue
			if(songQueueRequestType==SONG_QUEUE_ON_MIX_CHANGE_REQUEST && songSkipCalled){
				requestNextSkipSong();
			}
			else if(songQueueRequestType==SONG_QUEUE_ON_MIX_CHANGE_REQUEST){
				// On a mix change with news flagged and a dummy reply stored, that reply is
				// replayed as a next response and consumed. Otherwise, a normal next request is
				// sent.
				if(getDummyNextSongDO()!=null && isRivetNewsPlays()){
					onNextSongResponse(getDummyNextSongDO().getDummyNextSongJsonString(), "next", false, "");
					setDummyNextSongDO(null);
				}else{
					requestNextSong(false, false,false);	
				}
				
			}
			
		}

		/**
		 * An empty or missing queue is replaced by the parsed list itself. Otherwise, the new
		 * entries are merged in.
		 */
		private void addSongsListToSongQueue(ArrayList<SongQueueDO> songQueueArrList) {
			
				if(songQueue == null || songQueue.size() == 0){
					System.out.println(">>new impl>>addSongsListToSongQueue... made fresh queue");
					setSongQueueDOsArrayList(songQueueArrList);
					if(SHOW_SONG_QUEUE_STATUS_UI){
						Intent intent = new Intent(MixApplication.getContext(), SongQueueStatusTempActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MixApplication.getContext().startActivity(intent);
					}
				}else{
					System.out.println(">>new impl>>addSongsListToSongQueue... updating song queue");
					updateSongQueue(songQueueArrList);
				}
		}
		
		/**
		 * Appends only ids not yet present, keeping their order. For example, an existing [1, 2]
		 * and an incoming [2, 3] give [1, 2, 3]. Existing entries keep their download and played
		 * state.
		 */
		private void updateSongQueue(ArrayList<SongQueueDO> songQueueArrList) {
			for(int i = 0; i < songQueueArrList.size(); i++){
				SongQueueDO tempSQDO =  songQueueArrList.get(i);
				boolean isSame = false;
				for(int j = 0; j < songQueue.size(); j++){
					if(tempSQDO.getId() == songQueue.get(j).getId()){
						isSame = true;
						break;
						
					}
					
				}
				if(!isSame) {
					songQueue.add(tempSQDO);
					System.out.println(">>new impl>>addSongsListToSongQueue... song added in queue");
				}
				
			} 
			
	}
		
		/**
		 * Single callback for every API started here. song_plays is routed through the success
		 * branch even on error, so a failed upload still leads to a fresh queue request. Any
		 * exception is logged and swallowed.
		 */
		public void updateView(String jsonstring, String apiName, boolean isError, String errorMessage) {
			try{
			if(!isError || apiName.equals("song_plays")){
			if(apiName.equals("song_queue") || apiName.equals("fresh_song_queue")){
				System.out.println("rivet >> SongQueueController.updateView() song_queue response");
				onSongQueueResponse(jsonstring,apiName);
				// After a queue reply, the fragment's profusion request is triggered.
				MainActivity.getInstance().playerFragment.requestProfusionAPI();
			}
			else if(apiName.equals("next")){
				System.out.println(">>new imple>>updateview333");
				onNextSongResponse(jsonstring,apiName,isError,errorMessage);
			}
			else if(apiName.equals("songwithouthistory"))
				onSongWithoutHistoryResponse(jsonstring,apiName);
			else if(apiName.equals("nextskipped"))
				onNextSkipResponse(jsonstring,apiName);
			else if(apiName.equals("song_plays")){
				setUpdateHistoryPostString(null);
				requestPostFreshSongQueue(SONG_QUEUE_ON_MIX_CHANGE_REQUEST, true);
			} else if(apiName.equals("dummy_next_song")) {
				onDummyNextSongResponse(jsonstring);
			}
			}else {
				System.out.println(">>new imple>>updateview222");
				// A failed queue request with nothing queued falls back to asking for the next
				// song directly.
				if(apiName.equals("song_queue")){
					if(songQueue == null || songQueue.size() == 0){
						callNextSong(false);
					}
				}
				else if(apiName.equals("next") || apiName.equals("songwithouthistory")){
					
					
					// The conditions are checked in order, so playSongOffline runs only for a
					// failed next request while the network is down. If it starts a song, no error
					// handling follows.
					if(apiName.equals("next") && 
							!Utils.isNetworkAvailable(MainActivity.getInstance()) &&
							playSongOffline(true,calledFromThread)){
						return;
					}
					if(apiName.equals("songwithouthistory")){
						System.out.println("SongQueueController.updateView()");
						Toast.makeText(MainActivity.getInstance(),errorMessage, Toast.LENGTH_LONG).show();
					}
					isErrorInSongRequest=true;
					MainActivity.getInstance().playerFragment.isPlaying = false;
					System.out.println(">>new impl>> on next song errorrrrrrrrrrrrrrrrrrrrrrrrrrrr");
					// Retries every 30 seconds. A retry is skipped if another request has cleared
					// the error flag in the meantime.
					new Handler().postDelayed(new Runnable() {// retry after 30 sec on error
									public void run() {
										if(isErrorInSongRequest){
											requestNextSong(false,false,true);
										}
									}
								}, 30*1000);
				}
				else if(apiName.equals("dummy_next_song")){
					// A failed dummy request is sent again at once. Offline, requestDummyNextSong
					// sends nothing, which ends the repeat.
					requestDummyNextSong();
				}
				else{
					// Any other failure stops the preparing animation and shows the server's
					// message.
					if(MainActivity.getInstance().playerFragment.isProgressAnimationRunning)
						MainActivity.getInstance().playerFragment.stopSongPreparingProgressAnimation();
					System.out.println(">> tomas SongQueueController.updateView() : "+errorMessage);
					System.out.println(">> ruben >> SongQueueController.updateView() : "+apiName+"  "+errorMessage);
					Toast.makeText(MainActivity.getInstance(),errorMessage, Toast.LENGTH_LONG).show();
				}
				
			}
		}catch(Exception e){
			Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [updateView] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );
			System.out.println("Tomas exception "+e.getMessage());
		}
	}

		/**
		 * Clears the first-time flag, switches the play button to pause and lets the fragment
		 * handle the JSON. Then the shared flow runs, which reads MainActivity.nextSong.
		 */
		private void onNextSongResponse(String nextSong_response,String apiName,boolean isError,String errorMessage) {
			
			if (LocalModel.getInstance().isFirstTimePlay())
				LocalModel.getInstance().setFirstTimePlay(false);
			
			MainActivity.getInstance().playerFragment.setIsPlaying(true);
			MainActivity.getInstance().playerFragment.mPlayButton.setBackgroundResource(R.drawable.pause);	
			
			LocalModel.getInstance().getPlayerFragment().onNextSongResponse(nextSong_response,apiName,isError,errorMessage);
			onNextSongResponse(false);
		}
			
		/**
		 * Runs the shared flow in skip mode, so the queue is not topped up afterwards.
		 */
		private void onSongWithoutHistoryResponse(String nextSong_response,String apiName) {
			LocalModel.getInstance().getPlayerFragment().onSongWithoutHistoryResponse(nextSong_response,apiName);
			onNextSongResponse(true);
		}
		
		/**
		 * Any stored dummy reply is discarded. During a scheduled silence, only a toast is shown.
		 * Otherwise, the service is stopped and the preparing animation shown. The shared flow
		 * runs even if these steps throw.
		 */
		private void onNextSkipResponse(String nextSong_response,String apiName){
			try{
			setDummyNextSongDO(null);
			MainActivity.getInstance().playerFragment.setIsPlaying(true);
			MainActivity.getInstance().playerFragment.mPlayButton.setBackgroundResource(R.drawable.pause);		
			
			LocalModel.getInstance().getPlayerFragment().onNextSkipSongResponse(nextSong_response,apiName);
			if(LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && MixApplication.manual != true)// This condition is not allow silence schedule
				Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getResources().getString(R.string.silence_is_scheduled), Toast.LENGTH_SHORT).show();
			else{
				LocalModel.getInstance().getPlayerFragment().stopMyPlayService();
				LocalModel.getInstance().setPlayerRunning(false);
				LocalModel.getInstance().getPlayerFragment().startSongProgressPreparingAnimation();//showing preparing song play
			}
			
			}catch(Exception e){
				Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [onNextSkipResponse] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );
			}
			onNextSongResponse(false);
			
		}
		
		/*
		 * Check for rivet news or song to play
		 */
		private void onNextSongResponse(boolean isCalledBySkip){
			if(MainActivity.nextSong.getNext_song().getAlbum_id() == null && MainActivity.nextSong.getNext_song().getArtist_id() == null){// song with album and artist id as null will be news
				
				// Replacing the null ids means this news item no longer matches the null-id news
				// test.
				MainActivity.nextSong.getNext_song().setAlbum_id(RIVET_ALBUM_ID);
				MainActivity.nextSong.getNext_song().setArtist_id(RIVET_ARTIST_ID);
				Logger.i(MainActivity.getInstance(), "Rivet", " [SongQueueController] [onNextSongResponse] : " + Calendar.getInstance().getTime() + ", News will play ");
				setRivetNewsPlays(true);
				// The request's progress dialog is closed here, because news playback does not go
				// through the queue flow.
				if(ApiHandler.progressDialog != null &&  ApiHandler.progressDialog.isShowing()){
					ApiHandler.progressDialog.dismiss();
				}
				streamNews(MainActivity.nextSong.getNext_song().getCustom_url());
			}else{
				setRivetNewsPlays(false);
				Logger.i(MainActivity.getInstance(), "Rivet", " [SongQueueController] [onNextSongResponse] : " + Calendar.getInstance().getTime() + ", Continue with song_queue flow ");
				LocalModel.getInstance().setPlayerRunning(false);
				if(LocalModel.getInstance().getSilenceSchedule()!=null && LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && MixApplication.manual != true){
					System.out.println(">>MIX new impl>> silence scheduled found");
					if(songQueue!=null){
						System.out.println(">>new impl>> silence scheduled found cleard queue data");
						songQueue = null;
					}
				}else {
					cancelDownloadIfCurrentlyPlayingSameSong();
					deleteSongLocallyAndFromQueue();//it is called to delete old local song and song queue properly
					if (checkSongIsInTopOfQueue() && songQueue != null)  
						startSongQueueFlow(isCalledBySkip);
					else {
						System.out.println(">>new impl>>onNextSongResponse.... songQueue == null || !checkSongIsInSongQueue()");
						resetSongQueue(false,false);
					}
				}
			}
			
		}
		
		/*
		 * check whether the next song is at the top of song_queue
		 */
		private boolean checkSongIsInTopOfQueue() {
			boolean isOnTop = false;
			if(songQueue != null && songQueue.size() > 0 && MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null && MainActivity.nextSong.getNext_song().getId() == songQueue.get(TOP_OF_QUEUE).getId()){
				isOnTop = true;
			}			
			return isOnTop;
		}

		
		/**
		 * Both paths play from the queue. Only the non-skip path then checks whether the queue
		 * needs topping up.
		 */
		private void startSongQueueFlow(boolean isCalledBySkip)
		{
			if (!isCalledBySkip) {
				compareNextSongAndSongQueue();
				playSongFromSongQueue();
				needToUpdateQueueAgain();
			} else if (isCalledBySkip) {
				compareNextSongAndSongQueue();
				playSongFromSongQueue();
			}
		}
		
		/*
		 * to check song queue size to update again
		 */
		private void needToUpdateQueueAgain() {
			if (songQueue.size() <= SONG_QUEUE_UPDATE_LIMIT) {
				//update song queue
				requestPostSongQueue(SONG_QUEUE_UPDATE_REQUEST,false);
			}
		}

		private void compareNextSongAndSongQueue() {
			
		}
		
		public SongQueueDO getCurrentPlayingSongDO() {
			return currentPlayingSongDO;
		}
		
		public void setCurrentPlayingSongDO(SongQueueDO currentPlayingSongDO) {
			this.currentPlayingSongDO = currentPlayingSongDO;
		}
		
		public ArrayList<SongQueueDO> getSongQueueDOsArrayList() {
			return songQueue;
		}
		
		public void setSongQueueDOsArrayList(
				ArrayList<SongQueueDO> songQueueDOArrayList) {
			this.songQueue = songQueueDOArrayList;
		}
		
		public String getUpdateHistoryPostString() {
			return updateHistoryPostString;
		}
		
		public void setUpdateHistoryPostString(String updateHistoryPostString) {
			this.updateHistoryPostString = updateHistoryPostString;
		}

		public SongQueueDO getNextSongDoForCrossFade() {
			return nextSongDoToCrossFade;
		}

		public void setNextSongDoForCrossFade(SongQueueDO nextSongDoToCrossFade) {
			this.nextSongDoToCrossFade = nextSongDoToCrossFade;
		}
		
		

		/**
		 * The cross-fade candidate is always index 1, because index 0 is the song playing now. The
		 * field is cleared first, so a candidate from an earlier call never survives. Online, a
		 * song whose download ended with 403 is never cross-faded. Otherwise it needs the same 20%
		 * threshold as normal playback. Offline it must be fully downloaded without an error, since
		 * the rest cannot be fetched.
		 */
		public SongQueueDO getNextSongToCrossFade() {
			SongQueueDO songToCrossFade = null; 
			setNextSongDoForCrossFade(null);
			try{
			
			if (songQueue != null && songQueue.size() > 1) {
				if(Utils.isNetworkAvailable(MainActivity.getInstance())){
					Logger.i(MainActivity.getInstance(), "Crossfade ", " [SongQueueController] [getNextSongToCrossFade] [check for crossfade]: " + Calendar.getInstance().getTime() + ",  Song Id = " + songQueue.get(1).getId() + " Song Name = " + songQueue.get(1).getTitle() + " Start on per downloaded = " + songQueue.get(1).getDownloadPercentage() + "" + " Song downloaded = " + songQueue.get(1).isDownloaded()  + " Error Code = " + songQueue.get(1).getErrorCode());
					if (songQueue.get(1).getErrorCode() == ERROR_CODE_403 ){
						Logger.i(MainActivity.getInstance(), "Crossfade ", " [SongQueueController] [getNextSongToCrossFade]  " + Calendar.getInstance().getTime() + ", Song won't crossfade" );
						songToCrossFade = null;
					} else if (!songQueue.get(1).isSongPlayed() && ((songQueue.get(1).getDownloadPercentage() >= SONG_PLAY_MIN_DOWNLOAD_PER_LIMIT ) ||  (songQueue.get(1).isDownloaded()))) {
						Logger.i(MainActivity.getInstance(), "Crossfade ", " [SongQueueController] [getNextSongToCrossFade]  " + Calendar.getInstance().getTime() + ", Song will crossfade" );
						songToCrossFade  = songQueue.get(1);
						setNextSongDoForCrossFade(songToCrossFade);
						// Marking the candidate as played stops notifySongToPlay and the offline
						// loop from starting it a second time. playSongOffline undoes this while
						// the candidate is still set.
						songToCrossFade.setSongPlayed(true);
						songToCrossFade.setSongCrossfaded(true);
					} else {
						songToCrossFade = null;
					}
				}else{
					if (!songQueue.get(1).isSongPlayed() && songQueue.get(1).isDownloaded() && songQueue.get(1).getErrorCode() == 0) {
						Logger.i(MainActivity.getInstance(), "Crossfade ", " [SongQueueController] [getNextSongToCrossFade]  " + Calendar.getInstance().getTime() + ", Offline Song will crossfade" );
						songToCrossFade  = songQueue.get(1);
						setNextSongDoForCrossFade(songToCrossFade);
						songToCrossFade.setSongPlayed(true);
						songToCrossFade.setSongCrossfaded(true);
					} else {
						songToCrossFade = null;
					}
				}
			} else {
				songToCrossFade = null;
			}
		}catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [SongQueueController] [getNextSongToCrossFade] : " + Calendar.getInstance().getTime() + ", " + e.getMessage() );	
		}
			
			return songToCrossFade;
		}
		
		/**
		 * Check for the internet connection
		 * @return True: if internet connection is available, the player is running
		 * or the top song of the queue is downloaded
		 * <br>False: otherwise, and an alert is shown
		 */
		public boolean checkSongAvailibility(){
			boolean isSongAvailable=true;
			if(!Utils.isNetworkAvailable(MainActivity.getInstance())){
				boolean isSongAvailableInQueue = false;
				if(songQueue != null && songQueue.size()>0 && songQueue.get(TOP_OF_QUEUE).isDownloaded()){
					isSongAvailableInQueue = true;
				}
				LocalModel localModel = LocalModel.getInstance();
				if(localModel != null && localModel.isPlayerRunning()){
					isSongAvailable = true;
				}else if(!isSongAvailableInQueue){
					isSongAvailable = false;
					showAleartDailog(MainActivity.getInstance().getResources().getString(R.string.no_songs_in_queue_to_play_offline));
				}
			}
			
			return isSongAvailable;
		}
		
		/**
		 * Drops any stored dummy reply, then sends the request only when online and the user is
		 * flagged as from the US. In other cases, the stored reply stays null.
		 */
		public void requestDummyNextSong() {
			setDummyNextSongDO(null);
			if (Utils.isNetworkAvailable(MainActivity.getInstance()) ) {
				if( LocalModel.getInstance().isUserFromUS()) {
					new ApiHandler(MainActivity.getInstance(), updateListener,
							"dummy_next_song", "", "", null, null, true)
							.execute();
				}
			} 
		}

		/**
		 * Holds the raw JSON, which is replayed later through onNextSongResponse, and the parsed
		 * object, which is used for the news check and the toast text.
		 */
		public class DummyNextSongDO {

			String dummyNextSongJsonString = "";
			NextSongs dummyNextSong;

			public String getDummyNextSongJsonString() {
				return dummyNextSongJsonString;
			}

			public void setDummyNextSongJsonString(
					String dummyNextSongJsonString) {
				this.dummyNextSongJsonString = dummyNextSongJsonString;

			}

			public NextSongs getDummyNextSong() {
				return dummyNextSong;
			}

			public void setDummyNextSong(NextSongs dummyNextSong) {
				this.dummyNextSong = dummyNextSong;
			}

		}	
		
		public DummyNextSongDO getDummyNextSongDO() {
			return dummyNextSongDO;
		}

		public void setDummyNextSongDO(DummyNextSongDO dummyNextSongDO) {
			this.dummyNextSongDO = dummyNextSongDO;
		}

		/**
		 * Stores the reply and sets the news flag and cross-fading from it. A news item turns
		 * cross-fading off. A song turns it back on only if the previous dummy was not news. For
		 * example, a song after news leaves cross-fading off, and a song after a song turns it on.
		 */
		private void onDummyNextSongResponse(String response) {
			dummyNextSongDO = new DummyNextSongDO();
			Gson gson = new Gson();
			dummyNextSongDO.setDummyNextSongJsonString(response);
			NextSongs dummyNextSong = gson.fromJson(response, NextSongs.class);
			dummyNextSongDO.setDummyNextSong(dummyNextSong);
			if(dummyNextSong.getNext_song().getAlbum_id() == null && dummyNextSong.getNext_song().getArtist_id() == null){// song with album and artist id as null will be news
				setRivetNewsPlays(true);
				MediaPlayerController.crossFadeEnabled = false;
				
			}else{
				if(!isRivetNewsPlays()){
					MediaPlayerController.crossFadeEnabled = true;
				}
				setRivetNewsPlays(false);
			}
			

		}
		
		public boolean isRivetNewsPlays() {
			return isRivetNewsPlays;
		}

		public void setRivetNewsPlays(boolean isRivetNewsPlays) {
			this.isRivetNewsPlays = isRivetNewsPlays;
		}
		
		/**
		 * Clears the current and cross-fade entries, so the queue state no longer refers to the
		 * previous song. It then restarts the player service with the news URL, provided
		 * LocalModel returns an instance.
		 */
		private void streamNews(String custom_url){
			setCurrentPlayingSongDO(null);
			setNextSongDoForCrossFade(null);
			LocalModel instance = LocalModel.getInstance(); 
			if(instance != null ){
				instance.getPlayerFragment().stopMyPlayService();
				Logger.i(MainActivity.getInstance(), "Rivet", " [SongQueueController] [streamNews] : " + Calendar.getInstance().getTime() + ", Rivet news will play " );
				instance.getPlayerFragment().startPlayerService(custom_url);
			}	
		}
		
		/**
		 * Replays a stored dummy reply as if a next response had arrived, then clears it so it is
		 * used only once. Without a stored reply, a normal next request is sent.
		 */
		private void checkForDummyNextSong(){
			
			if(getDummyNextSongDO() == null){
				Logger.i(MainActivity.getInstance(), "Rivet", " [SongQueueController] [checkForDummyNextSong] : " + Calendar.getInstance().getTime() + ", Request for next song when dummy next song is null " );
				requestNextSong(false,false,false);
			}else if(getDummyNextSongDO() != null){
				Logger.i(MainActivity.getInstance(), "Rivet", " [SongQueueController] [checkForDummyNextSong] : " + Calendar.getInstance().getTime() + ", Assign dummy next song detail to next song " );
				onNextSongResponse(getDummyNextSongDO().getDummyNextSongJsonString(),"next",false,"");
				setDummyNextSongDO(null);
			} 
		}
		
		/**
		 * Builds text from the stored dummy song's title, album id and artist id and shows it. If
		 * no dummy is stored or a getter throws, the toast shows an empty string.
		 */
		private void ShowToast(){
			String text = "";
			try{
			if(getDummyNextSongDO() != null){
				text = "title : "+getDummyNextSongDO().getDummyNextSong().getNext_song().getTitle()+" album : "+getDummyNextSongDO().getDummyNextSong().getNext_song().getAlbum_id()+" artist : "+getDummyNextSongDO().getDummyNextSong().getNext_song().getArtist_id();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(MainActivity.getInstance(), text, Toast.LENGTH_LONG).show();
	 } 
		
}
