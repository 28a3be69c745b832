/*
 * Toggles a song's rating between like, dislike and neutral from a like button and a block button,
 * swaps the two button images to match, and copies each new rating onto the queue's currently
 * playing song. Each change is sent through ApiHandler on a background executor, with this
 * controller as the callback. A failed request puts the song into the shared static map, and
 * updateAllLikeDislike later sends every stored song again. When loading for the first time, a
 * controller only paints the buttons from the stored rating; otherwise constructing it counts as
 * one press.
 */
package com.alsavia.moodmix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.Song;
import com.alsavia.moodmix.songqueue.SongQueueController;

import java.util.HashMap;
import java.util.Map;

public class LikeDislikeController implements UpdateListener {

	private Song song;
	private Context context;

	private ImageView mlikeBtn;
	private ImageView mblockBtn;
	/**
	 * Every constructor sets this to the instance itself, and it is passed to ApiHandler so that
	 * request results reach this instance's updateView.
	 */
	public UpdateListener mUpdateListner;

	/**
	 * Static, so it is shared by every instance. Keyed by song id. updateView adds a song after a
	 * failed request, a new click removes it, and updateAllLikeDislike resends every entry and
	 * then empties it.
	 */
	public static HashMap<Long, Song> likeDisLikeHashMap = new HashMap<Long, Song>(); 
	
	/**
	 * Ratings stored on Song; every comparison with these ignores case.
	 */
	private final String STATE_LIKE = "like";
	private final String STATE_DISLIKE = "dislike";
	private final String STATE_NEUTRAL = "neutral";
	
	private String tempPreviousState = null;

	/**
	 * Has no buttons and no song; updateAllLikeDislike uses it to resend songs, so nothing here
	 * may touch views.
	 */
	public LikeDislikeController(Context context) {
		this.context = context;
		mUpdateListner = this;
	}
	/**
	 * Sets up the buttons only. Disabling also resets both to their inactive images at half
	 * opacity; enabling restores full opacity and leaves the images as they are.
	 */
	public LikeDislikeController(Context context,ImageView mlikeBtn,ImageView mBlockBtn,boolean disableButton) {
		this.context= context;
		this.mlikeBtn = mlikeBtn;
		this.mblockBtn = mBlockBtn;
		mUpdateListner = this;
		if(disableButton) {
			disableLikeDislikeButton();
		}else {
			enableLikeDislikeButton();
		}

    }
	/**
	 * With firstTimeLoading the images are painted from the song's rating and nothing is sent.
	 * Otherwise the rating toggles at once, as a like press when isLike is true and a block press
	 * when it is false, and the result is sent.
	 */
	public LikeDislikeController(Context context,ImageView mlikeBtn,ImageView mBlockBtn,Song song,boolean isLike,boolean firstTimeLoading) {
		this.song = song;
		this.context= context;
		this.mlikeBtn = mlikeBtn;
		this.mblockBtn = mBlockBtn;
		mUpdateListner = this;
   if(firstTimeLoading) {
	    updateLikeDislikeButtonState();
   }else {
	   if(isLike){
		   onLikeButtonClick();
	   }else {
		   onBlockButtonClick();
	   }
   }
	}
    /**
     * Pressing block on a disliked song makes it neutral; any other rating becomes dislike. For
     * example, like becomes dislike, with the block image active and the like image inactive. The
     * new value is what the request sends.
     */
    private void onBlockButtonClick() {
    	tempPreviousState = song.getRating();
    	if(song.getRating().equalsIgnoreCase(STATE_DISLIKE)) {
    		System.out.println(">>making neutral");
    		setLikeDislikeBtnToNeturalState();
    	}else {
    		System.out.println(">>making dislike");
    		song.setRating(STATE_DISLIKE);
    		SongQueueController.getInstance().getCurrentPlayingSongDO().setRating(STATE_DISLIKE);
    		mblockBtn.setImageResource(R.drawable.iconblockactive);
    		mlikeBtn.setImageResource(R.drawable.iconlike);
    	}
    	requestLikeDislike(song, true);
    }
    private void onLikeButtonClick() {
    	tempPreviousState = song.getRating();
    	// Pressing like on a liked song makes it neutral; any other rating becomes like.
    	if(song.getRating().equalsIgnoreCase(STATE_LIKE)) {
    		setLikeDislikeBtnToNeturalState();
    	}else {
    		song.setRating(STATE_LIKE);
    		SongQueueController.getInstance().getCurrentPlayingSongDO().setRating(STATE_LIKE);
    		mlikeBtn.setImageResource(R.drawable.iconlikeactive);
    		mblockBtn.setImageResource(R.drawable.iconblock);
    	}
    	requestLikeDislike(song,true);
    }
    /**
     * Any rating other than the three states leaves both images unchanged.
     */
    private void updateLikeDislikeButtonState() {
    	if(song.getRating().equalsIgnoreCase(STATE_LIKE)) {
			mlikeBtn.setImageResource(R.drawable.iconlikeactive);
			mblockBtn.setImageResource(R.drawable.iconblock);
		}else 	if(song.getRating().equalsIgnoreCase(STATE_DISLIKE)) {
			mlikeBtn.setImageResource(R.drawable.iconlike);
			mblockBtn.setImageResource(R.drawable.iconblockactive);
		}else 	if(song.getRating().equalsIgnoreCase(STATE_NEUTRAL)) {
			mlikeBtn.setImageResource(R.drawable.iconlike);
			mblockBtn.setImageResource(R.drawable.iconblock);
		}
    	
    }
    private void onErrorInResponse() {
    	song.setRating(tempPreviousState);
    	SongQueueController.getInstance().getCurrentPlayingSongDO().setRating(tempPreviousState);
    	System.out.println(">>inside onErrorInResponse tempPreviousState="+tempPreviousState);
    	if(tempPreviousState.equalsIgnoreCase(STATE_LIKE)) {
			mlikeBtn.setImageResource(R.drawable.iconlikeactive);
			mblockBtn.setImageResource(R.drawable.iconblock);
		}else 	if(tempPreviousState.equalsIgnoreCase(STATE_DISLIKE)) {
			mlikeBtn.setImageResource(R.drawable.iconlike);
			mblockBtn.setImageResource(R.drawable.iconblockactive);
		}else 	if(tempPreviousState.equalsIgnoreCase(STATE_NEUTRAL)) {
			mlikeBtn.setImageResource(R.drawable.iconlike);
			mblockBtn.setImageResource(R.drawable.iconblock);
		}
    }
    private void enableLikeDislikeButton() {
    	System.out.println(">>inside enable");
    	mlikeBtn.setEnabled(true);
		mblockBtn.setEnabled(true);
		mlikeBtn.setAlpha(1f);
		mblockBtn.setAlpha(1f);
    }
    private void disableLikeDislikeButton() {
    	System.out.println(">>inside disable");
    	mlikeBtn.setImageResource(R.drawable.iconlike);
    	mblockBtn.setImageResource(R.drawable.iconblock);
    	
    	mlikeBtn.setAlpha(0.5f);
		mblockBtn.setAlpha(0.5f);
		
		mlikeBtn.setEnabled(false);
		mblockBtn.setEnabled(false);
    }
    
    /**
     * Writes neutral to both song objects and shows both buttons as inactive; the caller sends the
     * request.
     */
    private void setLikeDislikeBtnToNeturalState() {
    	song.setRating(STATE_NEUTRAL);
    	SongQueueController.getInstance().getCurrentPlayingSongDO().setRating(STATE_NEUTRAL);
    	mlikeBtn.setImageResource(R.drawable.iconlike);
		mblockBtn.setImageResource(R.drawable.iconblock);
    }
    
    /**
     * Passes the lower-cased rating as ApiHandler's third argument. From HONEYCOMB on, plain
     * execute runs tasks one at a time, so the thread pool executor is used to let requests run
     * side by side.
     */
    private void requestLikeDislike(Song song,boolean removeFromHashMap) {
    	 
    	ApiHandler apiHandler = new ApiHandler(context, mUpdateListner, song.getRating().toLowerCase(), "","", song, null,false);
    	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
   			apiHandler
   					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   		else
   			apiHandler.execute();
    	  // A new press drops any failed copy of the song that is waiting, so the older rating is
    	  // not resent. Resends pass false because they run inside the loop over the map, and
    	  // removing an entry there would throw ConcurrentModificationException.
    	  if(removeFromHashMap) {
      	    removeSongFromHashMapIfExist(song);
      	  }
    }
    private void removeSongFromHashMapIfExist(Song song) {
    	// Exceptions are printed and swallowed, so the request already started goes on unaffected.
    	try {
    		 if(likeDisLikeHashMap.size()>0 && likeDisLikeHashMap.containsKey(song.getId())) {
    			 System.out.println(">>new impl>>removed from hashmap");
       		     likeDisLikeHashMap.remove(song.getId());
    		 }
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Does nothing when the map is empty.
     */
    public void updateAllLikeDislike() {
    	System.out.println(">>key hasmap size="+likeDisLikeHashMap.size());
    	if(likeDisLikeHashMap.size()>0) {
			System.out.println(">>like/dislike size="+likeDisLikeHashMap.size());
		    for (Map.Entry<Long, Song> entry : likeDisLikeHashMap.entrySet()) {
				Long key = entry.getKey();
				Song mSong = entry.getValue();
				System.out.println(">>key=="+key+"value="+mSong.getRating().toString());
				System.out.println(">>like/dislike request="+mSong.getId());
				// updateView stores the field song, so each entry is sent by a controller of its own
				// whose song is that entry.
				LikeDislikeController resend = new LikeDislikeController(context);
				resend.song = mSong;
				resend.requestLikeDislike(mSong,false);
			}
		    // Cleared only after the loop ends, because changing the map while iterating its entry
		    // set would throw.
		    likeDisLikeHashMap.clear();
		}
    }
	/**
	 * ApiHandler calls this through mUpdateListner. The map holds a reference to this song object,
	 * not a copy, and an entry already stored under the same id is replaced.
	 */
	@Override
	public void updateView(String result, String connType, boolean isError,
			String errorMessage) {
		// Only failures go into the map, to be sent again.
		if(isError) {
			System.out.println(">> jordan LikeDislikeController.updateView()");
			likeDisLikeHashMap.put(song.getId(),song);
		}
	}

}
