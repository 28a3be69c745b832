/*
 * Hosts the main screen: at start-up it shows either the login form or the player in one fragment
 * container, swaps fragments there as slide-menu items are picked, and tears down shared player
 * state on logout, exit or a close from the notification. Login and mix-change requests go out
 * through ApiHandler with this activity as the UpdateListener, and updateView branches on the
 * connType string ('login', 'changeMix', 'next') to store credentials, build the menu drawer and
 * drive PlayerFragment. Public and static fields, including the instance returned by getInstance,
 * let other code reach its lists, fragments and dialogs, and clearAllStaticMember resets most of
 * those statics. setUPMenuDrawer has to run before sliderNevigationMenuNew or
 * menuContainerLinearLayout are used.
 */
package com.alsavia.moodmix;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorrorix.slidemenu.SlideMenuInterface;
import com.lorrorix.slidemenu.SliderNevigationMenuNew;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.minodor.moodmix.widget.MediaAppWidgetProvider;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.exceptions.HandleUncaughtException;
import com.alsavia.moodmix.fragments.DayFragment;
import com.alsavia.moodmix.fragments.LoginFragment;
import com.alsavia.moodmix.fragments.MixesFragment;
import com.alsavia.moodmix.fragments.MusicControlNotificationService;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.Gener;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.NextSongs;
import com.alsavia.moodmix.model.PlayerType;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.model.Song;
import com.alsavia.moodmix.model.User;
import com.alsavia.moodmix.net.HttpRequestHandlerImpl;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.alsavia.moodmix.songqueue.SongQueueController;
import com.alsavia.moodmix.utility.Logger;
import com.alsavia.support.SettingScreenActivity;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launches the main screen of the application.
 * 
 */
public class MainActivity extends FragmentActivity implements PlayerFragment.BackListner,
		LoginFragment.LoginListner, UpdateListener, SlideMenuInterface.OnSlideMenuItemClickListener{
	public int mixDialogCalledFrom = 0;

	public static int CURRENTLY_SELECTED_DEVICE_TYPE;
	/**
	 * Static, so it outlives the activity; clearAllStaticMember sets the id to null but leaves
	 * CURRENTLY_SELECTED_DEVICE_TYPE as it is.
	 */
	public static String CURRENTLY_SELECTED_DEVICE_ID;

	/**
	 * Set to the new instance in onCreate and returned by getInstance; neither onDestroy nor
	 * clearAllStaticMember resets it, so it keeps pointing at the last instance that got past the
	 * task-root check.
	 */
	public static MainActivity activity;
	ImageView slideBtn;
	private static final String TAG = "MainActivity";
	LoginFragment loginFragment;
	public PlayerFragment playerFragment;
	public MixesFragment mixFragment;
	public DayFragment scheduleFragment;
	private DownloadManager dManager;
	private long did;
	/**
	 * Display size in pixels, read in onCreate and again in onConfigurationChanged, then handed to
	 * BizAdminManager for its margin setup.
	 */
	public int deviceWidth,deviceHeight;
	public FrameLayout fragmentContainerLinearLayout;
	public ImageView playerLoactionBtn;
	RelativeLayout parentLinearLayout;
	public BizAdminManager bizAdminManager;
	/**
	 * Shared lists held statically. mMixesPlaylist is indexed by menu position in
	 * onSlideMenuItemClick, and the first entry of mdevicePlaylist supplies the current playlist
	 * id there and every device value in getDeviceInfo.
	 */
	public static ArrayList<Gener> mProgramList;
	public static ArrayList<Gener> mGenerList;
	public static ArrayList<Playlist> mMixesPlaylist;
	public static ArrayList<PlayerType> mdevicePlaylist;
	/**
	 * Once play has started, onSlideMenuItemClick reads the current mix from nextSong;
	 * clearAllStaticMember sets it to null.
	 */
	public static NextSongs nextSong;
	public static ArrayList<Gener> mElementList;
	public static ArrayList<Song> mSongsList;
	AudioManager.OnAudioFocusChangeListener afChangeListener;
	AudioManager am;
	Field mEdgeSize = null;
	
	/**
	 * Set to false when the slide button opens the drawer and to true whenever the player fragment
	 * is brought back.
	 */
	public boolean isClick = false;
	/**
	 * Holds "play", "mix" or "schedule" for the screen last chosen. onResume and
	 * onSlideMenuItemClick show the player location button only for "play"; after
	 * clearAllStaticMember it is null, and both checks then leave the button alone.
	 */
	public static String MYCURRENTFRAGMENT = "";
	public SliderNevigationMenuNew sliderNevigationMenuNew;
	UpdateListener myUpdateListner;
	/**
	 * Name of the mix last picked from the slide menu.
	 */
	public static String item_no_playing = "";
	public DrawerLayout mDrawerLayout;
	private LinearLayout menuContainerLinearLayout;
	private View menuView;
	/**
	 * Read from the launch intent; lets an instance that is not the task root, started by
	 * logout(), keep running instead of finishing.
	 */
	private boolean isFromLogout=false;
	public Locale locale = null;
	/**
	 * Copied from the stored HAS_LOCALE_CHANGED flag. onResume and logout store false again, so
	 * the flag only affects the launch that directly follows a change.
	 */
	public boolean localeHasChanged=false;
	public boolean isLogOut;
	/**
	 * Set by actionLaunchSettingScreen and consumed in drawerListener.onDrawerClosed, so the
	 * settings screen starts only after the drawer has finished closing.
	 */
	private boolean isLaunchSettingScreen=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		/**
		 * Sets up crash reporting with Crashlytics.
		 */
		Fabric.with(this, new Crashlytics());
		
		/**
		 * This code is to handle crash if crash occur then it will be reported.
		 */
		try {
			// A failure to install the handler is only printed, so start-up continues either way.
			Thread.setDefaultUncaughtExceptionHandler(new HandleUncaughtException(
					this));
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		
		//This code to detect the change of locale.
		locale = getResources().getConfiguration().locale;
		// Reading the flag here lets a relaunched instance that is not the task root get past the
		// check below.
		localeHasChanged = MixApplication.getBooleanValue(MixApplication.HAS_LOCALE_CHANGED);
		
		/**
		 * This code will call when user logs out from the application to just
		 * resume the activity.
		 */
		Intent launchIntent=getIntent();
		if(launchIntent != null){
			 isFromLogout = launchIntent.getBooleanExtra(MixApplication.LAUNCH_FROM_LOGOUT, false);
		}
		// Finish when this is not the task root, unless relaunched after logout or a locale change.
		if(!isTaskRoot()){
			if(!isFromLogout && !localeHasChanged){
				// Returning right after finish skips setContentView, so this instance never
				// assigns its view fields; onDestroy skips its teardown for it because it is not
				// the task root.
				finish();
				return;
			}
			
		}
		// Queues a pop of the top back-stack entry, if one exists, before this method adds its own
		// first fragment.
		getSupportFragmentManager().popBackStack();
		// requestWindowFeature must come before setContentView; the platform throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Published only after the layout is set, so on a first launch getInstance returns null to
		// anything that runs before this point.
		activity = this;

		/*Menu Slide Button**/
		slideBtn = (ImageView)findViewById(R.id.slide_btn);
		mixHeaderImageView=(ImageView) findViewById(R.id.mixHeaderImageView);
		/* Setting the variable value for the device height and width */
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// this will give the device height and width.
		deviceHeight = displaymetrics.heightPixels;
		deviceWidth = displaymetrics.widthPixels;
		playerLoactionBtn = (ImageView)findViewById(R.id.location_btn);
		parentLinearLayout = (RelativeLayout)findViewById(R.id.bar_container);
		fragmentContainerLinearLayout = (FrameLayout)findViewById(R.id.fragment_container);
		// Assign the reference for the biz admin manager.
		bizAdminManager = new BizAdminManager(this,deviceHeight,deviceWidth);
		bizAdminManager.setUpPlayerLocationMargin(deviceHeight,deviceWidth);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.container);	
		
		// Opens the menu drawer.
		slideBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isClick=false;
				// menuContainerLinearLayout is assigned in setUPMenuDrawer; the login paths in
				// this method and in updateView call it before making the button visible.
				mDrawerLayout.openDrawer(menuContainerLinearLayout);
				Log.v("Roless",MixApplication.getStringValue("roles"));
			}
		});
	
		setOnTouchOnMixHeaderImageView();
		
		// Passed as the UpdateListener to every ApiHandler created in this class.
		myUpdateListner = this;         
	   
		// Both fragments are created up front, so transactions, onBackPressed and
		// dismissAllOpenedDialog can use them before they have been shown.
		playerFragment= new PlayerFragment();
    	loginFragment= new LoginFragment();
    	
    	// The stored ISLOGIN flag picks the first screen. Each fragment is added with a back-stack
    	// name ('playerFragment' or 'loginFragment') that finishApplicationFromNotification later
    	// reads to decide whether to finish.
    	if(MixApplication.getBooleanValue(MixApplication.ISLOGIN))
    	{
    		slideBtn.setVisibility(View.VISIBLE);
    		// commitAllowingStateLoss lets the transaction run even after state has been saved, at
    		// the cost that this add may be lost if the activity is restored.
    		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, playerFragment,"").addToBackStack("playerFragment").commitAllowingStateLoss();
    		setUPMenuDrawer();
    	
    		
    	}
    	else
    	{
    		// Records whether this login screen came from a logout relaunch.
    		isLogOut=isFromLogout;
    		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, loginFragment,"").addToBackStack("loginFragment").commitAllowingStateLoss();
    		
    	}
		setAppVersionName();

	}
	String UserName, password;
	ImageView mixHeaderImageView;
	/**
	 * This method is used for touch operation on the top header text
	 */
	private void setOnTouchOnMixHeaderImageView(){
		// Registering a listener makes the header clickable, but the handler does nothing.
		mixHeaderImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		});
	}
	/**
	 * Login interface
	 * 
	 * @param uname
	 * @param password
	 */
	@Override
	public void onLoginClick(String uname, String password) {
		// Credentials are copied into fields only when the network check passes, because the
		// 'login' branch of updateView saves these fields. Offline, a dialog is shown and no
		// request is made.
		if (Utils.isNetworkAvailable(MainActivity.this)) {
			this.UserName=uname;
			this.password = password;
			// The 'login' connType passed here is the string that updateView matches.
			new ApiHandler(MainActivity.this,myUpdateListner, "login", uname, password,null,null,true).execute();
			
		} else {
			showDialog(getString(R.string.no_internet_access_tryagain));

		}
	}

	
	public static MainActivity getInstance() {
		
		// Returns the instance stored in onCreate; it is null until the first onCreate gets that
		// far.
		return activity;
	}

	private Fragment getCurrentFragment()

	{
		// Reads the name of the top back-stack entry and looks up a fragment with that name as its
		// tag. On an empty back stack the index is -1 and getBackStackEntryAt throws.
		final FragmentManager fm = getSupportFragmentManager();

		String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1).getName();
		return getSupportFragmentManager()
				.findFragmentByTag(tag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press goes to the shared media controller and is then still handed to the
		// default handling, because the controller's return value is ignored.
		MoodMixMediaController.getInstance().onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void updateView(String responseText, String connType,boolean isNetworkError,
			String errorMessage) {
	
		// Branches on connType with equals, so a null connType throws here. The 'login' and
		// 'changeMix' requests are started in this class.
		if (connType.equals("login")) 
		{
			Toast.makeText(activity, getString(R.string.user_successfully_authenticated), Toast.LENGTH_SHORT).show();
			// id stays -1 when isNetworkError is true or when the response has no integer 'id'. In
			// both cases the string "-1" is what gets stored.
			int id=-1;
				if(!isNetworkError)
					try {
						id = new JSONObject(responseText).getInt("id");
					
					} catch (JSONException e) {
						Logger.e(getInstance(), "Exception",
								" [PlayerFragment] [updateView] [login] : "
										+ Calendar.getInstance().getTime() + ", "
										+ e.getMessage());
					}
				MixApplication.putStringValue("id", String.valueOf(id)
						
				);
				slideBtn.setVisibility(View.VISIBLE);
				
		    	// The roles text saved here is what setUPMenuDrawer later searches for
		    	// 'readonly_mix'. The username and password come from the fields that onLoginClick
		    	// set.
		    	User user=new Gson().fromJson(responseText, User.class);
		    	MixApplication.putStringValue("username", UserName);
		    	MixApplication.putStringValue("password", password);
		    	MixApplication.putStringValue("roles", user.getRoles().toString());
				// This is used to clear the whole backStack.
				FragmentManager manager = getSupportFragmentManager();
				try {
					// Each inclusive pop of null empties the whole stack, and
					// executePendingTransactions runs it at once, so getBackStackEntryCount drops
					// to 0 and the loop ends after one pass. Any exception is printed and login
					// continues.
					while (manager.getBackStackEntryCount() != 0) {
						manager.popBackStack(null,
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
						manager.executePendingTransactions();
					}	
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(">>Crashed");
				}
		    	
		    	// The drawer is built here, before the player is shown, so the slide button made
		    	// visible above has a menu to open.
		    	setUPMenuDrawer();
		    	
		    	getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container,playerFragment,"")
				.addToBackStack("playerFragment")
				.commitAllowingStateLoss();
		    	
		    	if (Utils.isNetworkAvailable(MainActivity.this)) {
		    	
		    	}
		    	// ISLOGIN is stored last, so the next cold start goes straight to the player.
		    	MixApplication.putBooleanValue(MixApplication.ISLOGIN, true);
		}
		else if (connType.equals("changeMix")) 
		{
			
			// setDummyNextSongDO(null) clears the queued entry before songs from the new mix are
			// requested.
			SongQueueController.getInstance().setDummyNextSongDO(null);
			// setMixId copies current_playlist.id from the response into playerFragment.mixId; a
			// missing or null id leaves mixId unchanged.
			setMixId(responseText);
			// The drawer is updated to show the new current mix and the next song is requested.
			// The extra state update is skipped when the change request reported a network error.
			sliderNevigationMenuNew.setMyCurrentMixsOnDrawer();
			playerFragment.requestNextSong(true,false);
			
			if(!isNetworkError){
				playerFragment.requestUpdateState(true,false);
			}
		}
		
		else if(connType.equals("next"))
		{
			// A network error on a next-song request stops the play service. A success is parsed
			// by PlayerFragment below.
			if (isNetworkError) {
				/**
				 * Stop the play service on a network error.
				 */
				stopMyPlayService();
			} else {
				
				// The first successful 'next' response ends first-time play and sets
				// NotificationNotShowOnFirstTime to true.
				if(LocalModel.getInstance().isFirstTimePlay()){
				LocalModel.getInstance().setFirstTimePlay(false);
				LocalModel.getInstance().setNotificationNotShowOnFirstTime(true);
				}
				// The player switches to the playing state and the pause icon before the response
				// is handed to PlayerFragment.
				playerFragment.setIsPlaying(true);
				playerFragment.mPlayButton.setBackgroundResource(R.drawable.pause);
				playerFragment.onNextSongResponse(responseText,connType,isNetworkError,errorMessage);
			}
			
		}
		
	}

	/**
	 * This method is used to stop the play service.
	 */
	private void stopMyPlayService(){
		// Any exception from stopService is logged and swallowed, so the caller carries on.
		try{
			stopService(serviceIntent);
		}catch(Exception e){
			Logger.e(getInstance(), "Exception",
					" [MainActivity] [stopMyPlayService] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}

	
	// Instance of the service intent
	Intent serviceIntent;
	/**
	 * This method is used to play the audio file.
	 * @param audioLink of the song that we are going to play.
	 */
	private void playService(String audioLink) {
		// Restarts the play service with a new link: the current run is stopped, the link is put
		// into the same intent under "sentAudioLink", and the service is started again. Offline,
		// nothing is stopped and a dialog with one OK button is shown.
		if (Utils.isNetworkAvailable(MainActivity.this)) {
			stopMyPlayService();
			serviceIntent.putExtra("sentAudioLink", audioLink);
			try{
			startService(serviceIntent);
			}catch(Exception e){
				Logger.e(getInstance(), "Exception",
						" [MainActivity] [playService] : "
								+ Calendar.getInstance().getTime() + ", "
								+ e.getMessage());
			}
		} else {

			final AlertDialog alertDialog = new AlertDialog.Builder(
					MainActivity.this).create();
			alertDialog.setTitle(getString(R.string.mood_mix));

			TextView tv = new TextView(MainActivity.this);
			tv.setText(getString(R.string.no_internet_access_tryagain));
			tv.setPadding(10, 10, 10, 10);
			tv.setGravity(Gravity.CENTER);

			alertDialog.setView(tv);

			alertDialog.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			alertDialog.show();

		}
	}

		@Override
	public void onSlideMenuItemClick(int itemId) {
			// itemId is read in two ways. A value below mMixesPlaylist.size() is an index into the
			// mix list, and anything else is a menu resource id handled by the switch. Example:
			// with five mixes, itemId 2 picks the third mix, while R.id.mixes, a large resource
			// id, falls through to the switch. A null list sends every id to the switch.
			if(mMixesPlaylist!=null && itemId < mMixesPlaylist.size())
			{
				
				if (Utils.isNetworkAvailable(MainActivity.this)) {
					int mId=mMixesPlaylist.get(itemId).getId();
					item_no_playing = mMixesPlaylist.get(itemId).getName();
					// Only change the mix when a different one is selected.
					if(LocalModel.getInstance().isFirstTimePlay()){
						// Before the first play, the current playlist of the first device is the
						// reference. A changeMix request is sent only when its id differs from the
						// picked mix id.
						if(mdevicePlaylist.get(0).getCurrent_playlist().getId()  != mId ){
							// change the buffering status to false.
							LocalModel.getInstance().setSongBuffered(false);
							// The buffered flag is cleared and the widget and notification are
							// refreshed before the request is sent.
							playerFragment.updateAppWidgetAndNotification(true);
							
							new ApiHandler(
									MainActivity.this, myUpdateListner,
									"changeMix", "" + mId, "",
									null,null,false).execute();
						}
					
					}else {
						// After first play, nextSong's playlist is the reference. When nextSong
						// exists but has no playlist, nothing is sent. When nextSong is null, the
						// device list is used as in the first-time case.
						if(nextSong != null && nextSong.getCurrent_playlist() != null){
							if(nextSong.getCurrent_playlist().getId()  != mId ){
							// change the buffering status to false.
							LocalModel.getInstance().setSongBuffered(false);
							playerFragment.updateAppWidgetAndNotification(true);
							new ApiHandler(
									MainActivity.this, myUpdateListner,
									"changeMix", "" + mId, "",
									null,null,false).execute();
						  }
						}else if(nextSong == null ) {
							if(mdevicePlaylist != null){
								if(mdevicePlaylist.get(0).getCurrent_playlist().getId()  != mId ){
									// change the buffering status to false.
									LocalModel.getInstance().setSongBuffered(false);
									playerFragment.updateAppWidgetAndNotification(true);
									new ApiHandler(
											MainActivity.this, myUpdateListner,
											"changeMix", "" + mId, "",
											null,null,false).execute();
								}
							}
						  }
					}
					// The player is shown again even when no change request went out. The replace
					// runs after 310 ms and adds no back-stack entry.
					isClick = true;
					 MYCURRENTFRAGMENT="play";
				    new Handler().postDelayed(new Runnable() { 
				         public void run() { 
				        	 getSupportFragmentManager()
							.beginTransaction()
							 .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
							.replace(R.id.fragment_container, playerFragment,"")
							.commitAllowingStateLoss();
				    }; 
				    }, 310);
				    
				} else {

					// Offline, only a toast is shown and the current screen stays.
					Toast.makeText(MainActivity.this,
							getString(R.string.no_internet_access_tryagain), Toast.LENGTH_SHORT).show();
				}
			}
			else {
				switch (itemId) {
				
				// The mixes and schedule screens each get a fresh fragment on every pick. They are
				// swapped in after 260 ms with a fade and without a back-stack entry.
				case R.id.mixes:
					MYCURRENTFRAGMENT="mix";
					mixFragment = new MixesFragment();
					
					
					new Handler().postDelayed(new Runnable() { 
				    	public void run() { 
				    getSupportFragmentManager()
				    .beginTransaction()
					 .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.replace(R.id.fragment_container, mixFragment,"")
					.commitAllowingStateLoss();;
				    }; 
				    }, 260);
					
					 break;
					
					
				case R.id.schedule:
					MYCURRENTFRAGMENT="schedule";
					scheduleFragment= new DayFragment();
				   
					
					new Handler().postDelayed(new Runnable() { 
				    	public void run() { 
				    getSupportFragmentManager()
				    .beginTransaction()
					 .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.replace(R.id.fragment_container, scheduleFragment,"")
					.commitAllowingStateLoss();;
				    }; 
				    }, 260);
					
					// The schedule screen is shown even offline; this check only adds a toast.
					if (Utils.isNetworkAvailable(MainActivity.this)) 
					{
						 
					}
					else
					{
						Toast.makeText(MainActivity.this,R.string.no_internet_access_tryagain,Toast.LENGTH_SHORT).show();
					}
					 break;
					
				case R.id.mannual:
					// The 'ismanual' request is sent whether or not the network is up; the check
					// below only decides whether the toast appears.
					new ApiHandler(MainActivity.this,myUpdateListner,"ismanual","","",null,null,false).execute();
					playerFragment.setCurrentMixAndSongName();
						
					if (Utils.isNetworkAvailable(MainActivity.this)) 
					{
						
					}
					else
					{
						Toast.makeText(MainActivity.this,R.string.no_internet_access_tryagain,Toast.LENGTH_SHORT).show();
					}
					 break;
					
				case R.id.slide_menu_label_logout:
					 logout();
					
					 break;
					 
				case R.id.now_playing:
						isClick = true;
						MYCURRENTFRAGMENT="play";
						new Handler().postDelayed(new Runnable() { 
					    	public void run() { 
							 getSupportFragmentManager()
							 .beginTransaction()
							 .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
							 .replace(R.id.fragment_container, playerFragment,"")
							 .commitAllowingStateLoss();
					    }; 
					    }, 260);
					break;
				case R.id.side_navigation_menu_item0:
					// Pops the whole back stack and runs the pops at once, the same as
					// clearbackstack.
					FragmentManager manager = getSupportFragmentManager();
					manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					manager.executePendingTransactions();
					break;
				case R.id.side_navigation_menu_item1:
					// Unlike the mixes item, this path swaps the mix screen in without delay and
					// records a 'mixFragment' back-stack entry.
					MYCURRENTFRAGMENT="mix";
					mixFragment = new MixesFragment();
					getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, mixFragment,"")
					.addToBackStack("mixFragment")
					.commitAllowingStateLoss();
					break;
				case R.id.supportScreenLogo:
					// Does not start the settings screen itself. The flag set there makes
					// onDrawerClosed start it once the drawer has closed.
					actionLaunchSettingScreen();
					break;
				default:
					break;
				}
			}
			// Shows the player location button only when the chosen screen is "play"; a null
			// MYCURRENTFRAGMENT leaves it as it was.
			if(MYCURRENTFRAGMENT!=null){
				if(MYCURRENTFRAGMENT.equals("play")){
					if(playerLoactionBtn!=null){
						playerLoactionBtn.setVisibility(View.VISIBLE);
					}else{
					playerLoactionBtn.setVisibility(View.GONE);
					}
				}else{
					playerLoactionBtn.setVisibility(View.GONE);
				}
			}
	}

	
	public void clearbackstack()
	{

		// Pops every entry down to the bottom and executes the pops immediately, so the back stack
		// is empty when this returns.
		FragmentManager manager = getSupportFragmentManager();
	        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        manager.executePendingTransactions();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back never pops fragments here. It calls loginFragment.setEmailPassword and starts the
		// home launcher with FLAG_ACTIVITY_NEW_TASK, which sends the app to the background without
		// finishing this activity.
		Log.v(TAG, "onBackPressed()");
		loginFragment.setEmailPassword();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * This method is called from music control notification service to destroy the opened activity.
	 */
	public void finishApplicationFromNotification(){
		// Tears down the notification, the please-wait flag and the widget, then decides how to
		// close. If the BizAdminManager popup is showing, the container and button are re-enabled,
		// the popup dismissed and the activity finished. Otherwise the name of the top back-stack
		// entry decides: 'playerFragment' or 'loginFragment' finishes, and anything else sets
		// "play" and runs the default back handling.
		MoodMixMediaController controll=MoodMixMediaController.getInstance();
		if(controll != null){
			// Below is the code to remove the music controller notification.
			if( controll.getMusicControlNotificationService() != null){
				controll.getMusicControlNotificationService().closeOnNotification();
			}
		}
		stopMusicControlNotificationService();
		LocalModel.getInstance().setShowPleaseWait(false);
		// Reset the app widget to its default state.
		MediaAppWidgetProvider.getInstance().defaultAppWidget(this, null);
		if(bizAdminManager.isPopUpShowing()){
			fragmentContainerLinearLayout.setEnabled(true);
			// enable walks the whole view tree, undoing any earlier disable of the container.
			enable(fragmentContainerLinearLayout);
			playerLoactionBtn.setEnabled(true); 
			bizAdminManager.dissmissPopUp();
			finish();
			return;
		}
		try {
		// An empty back stack makes the index -1 and getBackStackEntryAt throws; the catch only
		// logs, so the activity then neither finishes nor pops.
		String tag = getSupportFragmentManager()
				.getBackStackEntryAt(
						getSupportFragmentManager().getBackStackEntryCount() - 1)
						.getName();
		if( tag.equals("playerFragment") || tag.equals("loginFragment") ){
			// Activity will be destroyed over here.
			this.finish();
		}else {
			MYCURRENTFRAGMENT="play";
			super.onBackPressed();
		}
				
		} catch (Exception e) {
			Logger.e(getInstance(), "Exception",
					" [MainActivity] [onBackPressed] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}
	
	AlertDialog alertDialogBox;
	public void showDialog(String msg) {
		// Each call replaces alertDialogBox with a new dialog, so only the latest one can be
		// closed by dismissAllOpenedDialog. The OK button's empty listener still closes its
		// dialog.
		alertDialogBox = new AlertDialog.Builder(MainActivity.this)
				.create();
		alertDialogBox.setTitle(getString(R.string.mood_mix));

		TextView tv = new TextView(MainActivity.this);
		tv.setText(msg);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);

		alertDialogBox.setView(tv);

		alertDialogBox.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialogBox.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Full teardown runs only for the task root, so an extra instance finished early in
			// onCreate does not wipe shared state. The order is player callbacks, static data, log
			// upload and LocalModel, media controller, then the notification service and the
			// widget.
			if(isTaskRoot()){
			Logger.i(this, "Player State",
					" [Application Exit] [MainActivity] [onDestroy] : "
							+ Calendar.getInstance().getTime());
				playerFragment.removeAllCallbacks();
				clearAllStaticMember();
				LocalModel localModel=LocalModel.getInstance();
				if(localModel != null){
					// This code is use to stop uploading log to the server.
					if( localModel.getUploadFileToServer() != null){
						localModel.getUploadFileToServer().stopUploadingLog();
					}
					localModel.destroy();
				}
				MoodMixMediaController controll=MoodMixMediaController.getInstance();
				if(controll != null){
					controll.destroy();
				}
				MixApplication.manual=false;
				stopMusicControlNotificationService();
				musicControlService= null;
				// LocalModel.getInstance() is called again after localModel.destroy(), and the
				// please-wait flag is cleared on whatever it returns.
				LocalModel.getInstance().setShowPleaseWait(false);
				// Reset the app widget to its default state.
				MediaAppWidgetProvider.getInstance().defaultAppWidget(this, null);
			}
			
		} catch (Exception e) {
			// Any exception stops the rest of the teardown and is only logged.
			Logger.e(getInstance(), "Exception",
					" [PlayerFragment] [onDestroy] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}

	}

	/**
	 * This method is used to clear all the static members of the class which in turn will help to release the memory for the class.
	 */
	void clearAllStaticMember(){
		// Nulls the shared lists, nextSong, MYCURRENTFRAGMENT and the device id, and empties the
		// song queue and the like/dislike map. mProgramList, mElementList, item_no_playing and
		// CURRENTLY_SELECTED_DEVICE_TYPE are left as they are.
		mGenerList=null;
		
		MYCURRENTFRAGMENT=null;
		mMixesPlaylist =null;
		mdevicePlaylist= null;
		mSongsList = null;
		nextSong = null;
		CURRENTLY_SELECTED_DEVICE_ID = null;
		ApiHandler.progressDialog = null;
		SongQueueController.getInstance().destroySongQueue();
		LikeDislikeController.likeDisLikeHashMap.clear();
	}
	
	@Override
	public void onBackClick() {
		// PlayerFragment's back callback is handled as a logout.
		logout();

	}
	
	/**
	 * This method is used when log out from the app by clicking the logout button.
	 */
	
	public void logout()
	{
		// Ends the session and starts a fresh MainActivity on the login screen. The stored ISLOGIN
		// and HAS_LOCALE_CHANGED flags become false, the static data and LocalModel are cleared,
		// and the new instance gets LAUNCH_FROM_LOGOUT so its onCreate does not finish it when it
		// is not the task root.
		Logger.i(MainActivity.this, "Player State",
				" [Logout] [MainActivity] [logout] : "
						+ Calendar.getInstance().getTime());

		// finish() only takes effect after this method returns, so the steps below still run on
		// this instance.
		this.finish();
		stopMusicControlNotificationService();
		MixApplication.putBooleanValue(MixApplication.HAS_LOCALE_CHANGED, false);
	    MixApplication.putBooleanValue(MixApplication.ISLOGIN, false);
	    // Clear the whole app specific static member.
	    clearAllStaticMember();     
	    slideBtn.setVisibility(View.GONE);
	    isLogOut=true;
	    
	    LocalModel localModel=LocalModel.getInstance();
		if(localModel != null){
			// This code is use to stop uploading log to the server.
			if( localModel.getUploadFileToServer() != null){
				localModel.getUploadFileToServer().stopUploadingLog();
			}
			
			localModel.destroy();
		}
		MixApplication.manual=false;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MixApplication.LAUNCH_FROM_LOGOUT,true);
		startActivity(intent);
	}
	public void playMusic()
	{
		playerFragment.playSongs();
	}

	public void pauseMusic()
	{
		// isFocus is reset to 0 before the pause is requested.
		playerFragment.isFocus=0;
		playerFragment.pauseSongs();
	}
	
	/**
	 * Setting screen launch 
	 */
	private void actionLaunchSettingScreen(){
		if( mDrawerLayout != null){
			// The flag is set before closeDrawers so that onDrawerClosed sees it. Without a
			// drawer, nothing happens.
			isLaunchSettingScreen=true;
			mDrawerLayout.closeDrawers();
		}
	}
	
	private void launchSettingScreen(){
		Intent goToSettingsScreenActivity = new Intent(
				MainActivity.this, SettingScreenActivity.class);
		startActivity(goToSettingsScreenActivity);
		// Clearing the flag after the start keeps later drawer closes from opening the settings
		// screen again.
		isLaunchSettingScreen=false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	
	/**
	 * This method is used to disable all the view available for this view group.
	 * @param viewGroup for which we will disable its inner view.
	 */
	public void disable(ViewGroup viewGroup){
		// Recursive: nested ViewGroups go through the same call, so every descendant is disabled,
		// not only the direct children.
		viewGroup.setEnabled(false);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if(child instanceof ViewGroup){
				disable((ViewGroup)child);
			}else {
				child.setEnabled(false);
			}
			
		}
	}
	
	/**
	 * This method is used to enable all the view available for this view group.
	 * @param viewGroup for which we will enable its inner view.
	 */
	public void enable(ViewGroup viewGroup){
		// Mirror of disable: every descendant at any depth is enabled again.
		viewGroup.setEnabled(true);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if(child instanceof ViewGroup){
				enable((ViewGroup)child);
			}else{
				child.setEnabled(true);
			}
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
		// Applies the same button rule as the end of onSlideMenuItemClick.
		if (MYCURRENTFRAGMENT != null) {

			if (MYCURRENTFRAGMENT.equals("play")) {
				if (playerLoactionBtn != null) {
					playerLoactionBtn.setVisibility(View.VISIBLE);
				} else {
					playerLoactionBtn.setVisibility(View.GONE);
				}
			} else {
				playerLoactionBtn.setVisibility(View.GONE);
			}
		}
		// The locale-change flag is cleared on every resume, so only the launch right after a
		// change sees it as true.
		MixApplication.putBooleanValue(MixApplication.HAS_LOCALE_CHANGED, false);
	}
	

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v(TAG, "onNewIntent()");
		// When logged in, every dialog, popup and drawer is closed and the player is brought back
		// with a new 'playerFragment' back-stack entry. When logged out, the intent changes
		// nothing here.
		if (MixApplication.getBooleanValue(MixApplication.ISLOGIN)) {
			MainActivity.getInstance().dismissAllOpenedDialog();

			slideBtn.setVisibility(View.VISIBLE);
            if(playerFragment != null){
            	isClick=true;
            	MYCURRENTFRAGMENT = "play";
            	 getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, playerFragment,"")
					.addToBackStack("playerFragment")
					.commitAllowingStateLoss();
            }
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "onConfigurationChanged()");
		 // Re-reads the display size after a configuration change and re-applies the
		 // BizAdminManager margin, but only once bizAdminManager exists.
		 DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// this will give the device height and width.
		deviceHeight = displaymetrics.heightPixels;
		deviceWidth = displaymetrics.widthPixels;
		if(bizAdminManager != null)
		bizAdminManager.setUpPlayerLocationMargin(deviceHeight,deviceWidth);
	}

	/**
	 * This method is used to convert from DP to pixels.
	 * @param dp
	 * @param context
	 * @return
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by densityDpi / 160, the platform's baseline density. Example: 10 dp on a 480 dpi
	    // screen gives 10 × 3 = 30 px.
	    return dp * (metrics.densityDpi / 160f);
	}
	/**
	 * This method is used to convert pixel to dp related to specific resource.
	 * @param px
	 * @param context
	 * @return
	 */
	public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel. Example: 30 px at 480 dpi gives 30 / 3 = 10 dp.
        return px / (metrics.densityDpi / 160f);
    }
	
	/**
	 * This method is used to return status bar height
	 * @return int 
	 */
	public static int getTopStatusBarHeight(){
	    // Takes the top edge of the visible display frame of the current instance's window as the
	    // status bar height; a null getInstance() makes this throw.
	    Rect rect = new Rect();
	    getInstance().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    return rect.top;
	}
	
	int screenWidth;
	
	/**
	 *
	 * Setting up the menu drawer and listener.
	 */
	public void setUPMenuDrawer()
	{

		try{
		  	// Inflates the slide menu into its container and wraps it in SliderNevigationMenuNew
		  	// with this activity as the item-click listener. It then hides the mixes item for
		  	// read-only roles, stores the screen width and attaches drawerListener. Each call
		  	// inflates and adds a new menu view, and any exception is logged, which leaves the
		  	// drawer only partly set up.
		  	menuContainerLinearLayout = (LinearLayout)findViewById(R.id.menuContainerLinearLayout);
	    	menuView= getLayoutInflater().inflate(R.layout.slidemenu, null);
	    	menuContainerLinearLayout.addView(menuView);
	    	sliderNevigationMenuNew= new SliderNevigationMenuNew(this,menuView,mDrawerLayout,this, R.menu.side_navigation_menu);
	    	
	    	// Hide the mixes entry for read-only roles, ignoring case.
	    	if(MixApplication.getStringValue("roles").toLowerCase().contains( "readonly_mix".toLowerCase()))
		    	sliderNevigationMenuNew.mMixes.setVisibility(View.GONE);
		   
	    	DisplayMetrics displaymetrics = new DisplayMetrics();
	    	this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    	screenWidth =displaymetrics.widthPixels;
	    	setPlayerFramentSliderDown();
		}catch(Exception e){
			Logger.e(getInstance(), "Exception",
					" [PlayerFragment] [setUPMenuDrawer] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
		
	}

	 /** Widens the edge area from which the drawer can be dragged open. */
	 private void increaseDragAreaForTheDrawer(int edgeSize) {
		 	// Uses reflection on DrawerLayout's non-public mLeftDragger field and on its
		 	// ViewDragHelper's mEdgeSize to set how far from the left edge a drag can start. Each
		 	// lookup failure is logged before the next step runs.
		 	Field mLeftDragger = null;
	        try {
	            mLeftDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
	        } catch (NoSuchFieldException e) {
	        	Logger.e(getInstance(), "Exception",
	        			" [PlayerFragment] [increaseDragAreaForTheDrawer1] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
	        }
	        mLeftDragger.setAccessible(true);

	        ViewDragHelper draggerObj = null;
	        
	        // get mLeftDragger value from your NavigationDrawer
	        try {
	        	draggerObj = (ViewDragHelper) mLeftDragger.get(mDrawerLayout);
	        } catch (Exception e) {
	        	Logger.e(getInstance(), "Exception",
	        			" [PlayerFragment] [increaseDragAreaForTheDrawer2] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
	        }

	        // get mEdgeSize from you mLeftDragger
	        Field mEdgeSize = null;
	        try {
	            mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
	        } catch (Exception e) {
	        	Logger.e(getInstance(), "Exception",
	        			" [PlayerFragment] [increaseDragAreaForTheDrawer3] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
	        }
	        mEdgeSize.setAccessible(true);
	        int mEdgeSizeValue = 0;  // store previous value of mEdgeSize
	        try {
	            mEdgeSizeValue = mEdgeSize.getInt(draggerObj);
	        } catch (Exception e) {
	        	Logger.e(getInstance(), "Exception",
	        			" [PlayerFragment] [increaseDragAreaForTheDrawer4] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
	        }
	        // set mEdgeSize value that you want
	        try {
	            // edgeSize is written as a raw pixel value into the helper.
	            mEdgeSize.setInt(draggerObj, edgeSize);
	        } catch (Exception e) {
	        	Logger.e(getInstance(), "Exception",
	        			" [PlayerFragment] [increaseDragAreaForTheDrawer5] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
	        }
	    }
    public void setPlayerFramentSliderDown() {
    	// setDrawerListener replaces any drawer listener that was set before.
    	mDrawerLayout.setDrawerListener(drawerListener);
	}

    /**
     * Keeps the screen in step with the drawer. It hides the mixes keyboard while sliding and
     * after closing, turns the slide button by slideOffset × 180 degrees (0 closed, 90 halfway,
     * 180 open), collapses the player panel on open, and on close starts the settings screen if
     * one was requested.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if(mixFragment!=null)
			mixFragment.hideKeyboard();
			if(slideBtn!=null)
			{
				slideBtn.setRotation(slideOffset*180);
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Uses the PlayerFragment held by LocalModel, not this activity's playerFragment
			// field.
			if(LocalModel.getInstance().getPlayerFragment().mLayout !=null)
				LocalModel.getInstance().getPlayerFragment().mLayout.collapsePanel();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if(mixFragment!=null)
				mixFragment.hideKeyboard();
			
			if(isLaunchSettingScreen){
				launchSettingScreen();
			}
			}
		};

		/**
		 * This method is used to lock the drawer.
		 */
		public void lockDrawer(){
			// LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes until unlockDrawer
			// sets LOCK_MODE_UNLOCKED. Errors are only logged.
			try{
				if( mDrawerLayout != null ){
					Log.v("MainActivity","drawer lock");
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			}catch(Exception e){
				Logger.e(getInstance(), "Exception",
						" [PlayerFragment] [lockDrawer] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
			}
			
		}
		
		/**
		 * This method is used to unlock drawer
		 */
		public void unlockDrawer(){
			try{
				if( mDrawerLayout != null ){
					Log.v("MainActivity","drawer unlock");
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}catch(Exception e){
				Logger.e(getInstance(), "Exception",
						" [PlayerFragment] [unlockDrawer] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
			}
			
		}
		/**
	     * Fetches the player status for the stored mix id.
	     */
	    public class GetVolumeTask extends AsyncTask<String, Void, String> {

	        @Override
	        protected void onPreExecute() {
	        }

	       
	        @Override
	        protected String doInBackground(String... params) {
	          
	            // Runs fetchStatus off the main thread. An IOException turns into a fixed error
	            // text returned in place of a response, and onPostExecute does nothing with either
	            // result.
	            try {
	                return fetchStatus();
	            } catch (IOException e) {
	                return "Unable to retrieve data, try again later";
	            }
	        }

	        private String fetchStatus() throws IOException {
				// Builds PROFUSION_STATUS + mix_id + "/status" from the stored mix id that
				// getDeviceInfo writes. The handler is kept in the shared httpRequestHandlerImpl
				// field.
				String mixId = MixApplication.getStringValue("mix_id");
				String url = MixApplication.PROFUSION_STATUS + mixId
						+ "/status";
				// Getting a response from the url.
				System.out.println("Profusion Get Url : " + url);
				httpRequestHandlerImpl = new HttpRequestHandlerImpl(url,
						MainActivity.this, "SearchLocation");
				httpRequestHandlerImpl.setMethodType("GET");
				httpRequestHandlerImpl.setHeaders("X-Api-Key",
						"YOUR_API_KEY");
				httpRequestHandlerImpl.setHeaders("Content-Type", "application/json");
				String responeString = new String(httpRequestHandlerImpl.execute());
				System.out.println("Profusion Status : " + responeString);
				return responeString;

			}

	        @Override
	        protected void onPostExecute(String result) {

	        }
    }
	    public HttpRequestHandlerImpl httpRequestHandlerImpl;

	    /**
	  	 * This method is used to get the device information.
	  	 * @return device information in string format */
	  	public String getDeviceInfo()
	  	{
	  		// Returns an empty string when anything fails, for example when mdevicePlaylist is
	  		// null or empty, because the JSON is assigned only after every value has been read.
	  		String JSONstring="";
	  		try {
	  			//ANDROID_ID
	  			String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	  			
	  			String version = System.getProperty("os.version");
	  			String releaseVersion = Build.VERSION.RELEASE;
	  			String codeName = "";
				// After the loop, codeName holds only the name of the last public field that
				// getFields returns, and Java gives no guarantee about the order of that array.
				for (Field apiCode : Build.VERSION_CODES.class.getFields()) {
					codeName = apiCode.getName();
				 }
	  			
	  			// Numbers (device_id, user_id) are written bare and text values in quotes. Example
	  			// shape: {"device":{"device_id":12,"device_name":"...",...}}.
	  			JSONstring = "{\"device\":"+
	  		            "{\"device_id\":"+mdevicePlaylist.get(0).getId()+","+
		  		        "\"device_name\":\""+Build.MODEL+"\","+
		  				"\"os_version\":\""+releaseVersion+"\","+
		  				"\"os_name\":\""+codeName+"\","+
		  				"\"kernel_version\":\""+version+"\","+
		  				"\"user_id\":"+String.valueOf(mdevicePlaylist.get(0).getUser_id())+","+
		  				"\"email\":\""+MixApplication.getStringValue("username")+"\","+
	  				    "\"player_name\":\""+mdevicePlaylist.get(0).getSerial()+"\""+
	  			        "}}";
	  			
	  			// assign it again to the mix id.
	  			MixApplication.putStringValue("mix_id", String.valueOf(mdevicePlaylist.get(0).getId()));
			} catch (Exception e) {
				Logger.e(getInstance(), "Exception",
						" [PlayerFragment] [getDeviceInfo] : " + Calendar.getInstance().getTime()+", "+e.getMessage());
			}
	  		return JSONstring;
	  	}   
	    
	    Intent musicControlService;
	    public void startMusicControlNotificationService(){
	    	// The intent doubles as the running flag: non-null means the service was started, so
	    	// repeated calls do not start it again, and stop sets it to null so a later start
	    	// works.
	    	if (musicControlService == null) {
	    		musicControlService = new Intent(MainActivity.this, MusicControlNotificationService.class);
				startService(musicControlService);
				
			}
		}
		public void stopMusicControlNotificationService(){
			if (musicControlService != null) {
				stopService(musicControlService);
				musicControlService = null;
			}
		}
		
		public void launchPlayerFragment(){
			// Uses add, not replace, so the player is placed over whatever the container already
			// holds and gets a 'playerFragment' back-stack entry.
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.fragment_container,playerFragment,"")
			.addToBackStack("playerFragment")
			.commitAllowingStateLoss();
		}
		
		 AlertDialog alertDialog;
		
		public void showAleartDailog(String msg)
		{
			// Like showDialog, but with a plain message and the literal "OK"; the dialog is kept
			// in alertDialog for dismissAllOpenedDialog.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(msg);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			  }
			});
			alertDialog.show(); 

		}
		
	    
	    /**
	     * This method is used to dismiss all the dialogs which are being opened.
	     */
	    public void dismissAllOpenedDialog(){
	    	// Closes everything this screen may have open: LocalModel's mix-board and genre
	    	// dialogs, each fragment's dialog, the BizAdminManager popup, the drawer and both
	    	// alert dialogs. It also sets MYCURRENTFRAGMENT to "play" and refreshes the menu
	    	// highlight. Any exception stops the remaining dismissals and is only printed.
	    	try{
	    		LocalModel localMOdel=LocalModel.getInstance();
	    		if( localMOdel != null ){
	    		if (localMOdel.getMyDialogFragment() != null) {
	    			localMOdel.getMyDialogFragment().dissmissMixBoardDialog();
	    			
	    		}
	    		
		    		if (localMOdel.getMyEditDialogFragment() != null) {
		    			localMOdel.getMyEditDialogFragment().dissmissMixBoardDialog();
		    			
		    		}
		    		if (localMOdel.getGenreDailogFragment() != null) {
		    			localMOdel.getGenreDailogFragment().dismissGenreDialog();
		    			
		    		}
	    		}
	    		if(scheduleFragment!=null)
	    			scheduleFragment.dissmissDialog();
	    		if(playerFragment!=null)
	    			playerFragment.dismissDialog();
	    		if(mixFragment!=null)
	    			mixFragment.dismissDialogBox();
	    		
	    		 if(bizAdminManager!=null)
	    			 bizAdminManager.dissmissPopUp();
	    		 
	    		 if(sliderNevigationMenuNew!=null)
	    		 {
	    			MYCURRENTFRAGMENT="play";
	    		    sliderNevigationMenuNew.setCurrentSelectedMenuColor();
	    		 }
	    		 
	    		 if(mDrawerLayout!=null)
	  	    	   mDrawerLayout.closeDrawers();
	    		 /**
	    		  * Dismiss both alert dialogs.
	    		  */
	    		 if(alertDialog != null && alertDialog.isShowing()==true)
	    			 alertDialog.dismiss();
	    		 // alertDialogBox is closed only when the network is available at this moment, so
	    		 // a no-internet message stays up while the device is still offline.
	    		 if(Utils.isNetworkAvailable(MainActivity.getInstance()))
	    		 if(alertDialogBox != null && alertDialogBox.isShowing() == true )
	    			 alertDialogBox.dismiss();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	    
	
	    /**
		 * This method is used to launch the home screen from the notification bar.
		 */
		public void launchHomeScreen(){
			// Starts MainActivity through an explicit component with FLAG_ACTIVITY_NEW_TASK;
			// because the component is set, the action string plays no part in choosing the
			// target.
			System.out.println("MainActivity.launchHomeScreen()");
			Intent startMain = new Intent("android.intent.action");
			startMain.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
		
		/**
		 * This method which is used by Music control notification service when using kill the music control notification using the button on notification click.
		 */
		public void destroyActivity(){
			// Delegates to finishApplicationFromNotification.
			finishApplicationFromNotification();
		}
		
		/**
		 * This method is used to get the version name and set it into the local model.
		 */
		public void setAppVersionName(){
			
			// Copies the package's versionName into LocalModel. A lookup failure is ignored and
			// leaves the stored value as it was.
			try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
			        this.getPackageName(), 0);
				
					
					String versionName = info.versionName;		
					LocalModel localModel=LocalModel.getInstance();
					if( localModel != null ){
						localModel.setAppVersionName(versionName);
					}
				
			} catch (Exception e) {
				
			}
		}
		
		private void setMixId(String responseText) {
			// Only a present, non-null current_playlist.id changes playerFragment.mixId; invalid
			// JSON or a missing field leaves it unchanged. Example: {"current_playlist":{"id":7}}
			// sets mixId to 7.
			try {
				JSONObject jObject = new JSONObject(responseText);
				if (jObject.has("current_playlist")) {
					JSONObject json = jObject.getJSONObject("current_playlist");
					if (json.has("id")) {
						if (!json.isNull("id")) {
							playerFragment.mixId = json.getInt("id");
						}
					}
				}
			} catch (Exception e) {

			}
		}

	}
