/*
 * Holds process-wide state: API and log endpoint strings built from the system properties
 * moodmix.api.host and moodmix.log.host, a few mutable flags, and a static key-value store backed
 * by SharedPreferences. onCreate must run before any other static helper here, because it opens
 * the private preferences file, creates the one editor that all put methods share, stores the base
 * context and then applies language settings through Utils. The put methods write through that
 * shared editor and commit synchronously, while the get methods read with fixed or caller-given
 * defaults. On a configuration change, the main activity's locale is compared with the new one and
 * a change flag is saved to preferences.
 */
package com.alsavia.moodmix.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.Utils;

public class MixApplication extends Application{

	/**
	 * Base context stored in onCreate, so getContext returns null and showToast fails before
	 * onCreate has run.
	 */
	private static Context context;
	private static SharedPreferences liteSharedPreferences;
    private static SharedPreferences.Editor liteEditor;
    
    public static final String ChannelPrefix = "production";
    
    public static boolean appFirstLoad;
    public static final String HAS_LOCALE_CHANGED = "false";
    public static AudioManager am;
    
    /**
     * Mutable, unlike the final URL fields below, and replaced by setAppURL.
     */
    public static String APP_LOG_URL = System.getProperty("moodmix.log.host", "https://logs.musicservice.example");
    public static String APP_URL = System.getProperty("moodmix.api.host", "https://api.musicservice.example");
    public static final String DEVICE_URL = "/api/v1/devices?include_songs=true";
    
    /**
     * Static final fields that concatenate APP_URL, here and below, are computed once at class
     * initialization, so a later setAppURL call does not change them.
     */
    public static final String PROFUSION_STATUS = APP_URL + "/api/v1/devices/";
    
    public static final String GENER_URL = "/api/v1/genres.json?all=true";
    
    public static final String URL_SONG_QUEUE_FRESH = "/song_queue.json?clear_queue=1";
    public static final String URL_SONG_QUEUE = "/song_queue.json?count=5";
    
    public static final String GENER_URL_PROGRAMS = "/api/v1/genres/search?q=&elements=0";
    public static final String GENER_URL_ELEMENTS = "/api/v1/genres/search?q=&elements=1";
    
    public static final String API_VERSION = "/api/v1";
    public static final String PLAYLIST_URL = API_VERSION + "/playlists.json";
        
    public static final String NEXTSONGSKIPPED_PRE = APP_URL + API_VERSION;
    
    public static final String LOGIN_URL = "/users/sign_in.json";
    public static final String MIXES_URL = API_VERSION + "/playlists";
    public static final String ADD_MIXES_URL = API_VERSION + "/playlists";
    public static final String CURRENT_PLAYLIST_URL = API_VERSION + "/playlists";
    public static String AUTH;
    
    public static final String SONGHISTORY = "/song_plays.json";
    
    public static final String LIKESTARTINGURL = APP_URL + API_VERSION + "/songs/";
    public static final String LIKEENDURL = "/song_ratings/rate.json";
    public static final String LIKEURL = LIKESTARTINGURL + "122807" + LIKEENDURL;
    public static final String SONGWITHOUTHISTORY = "/next_song.json";
    public static final String NEXTSONGSKIPPED_POST = SONGWITHOUTHISTORY + "?include_songs=true";
    public static final String URL_SONG_PLAYS = "/song_plays.json";
    
    /**
     * Logged in will be true in case the use is logged in
     */
    public static final String ISLOGIN = "isLogin";
	public static final String LAUNCH_FROM_LOGOUT = "launchFromLogout";
	
	public static String ETAG = "";
	public static String ONLINE_SESSION ="";
	public static String LOCATION = "";
	public static final String MIXCHANGE = NEXTSONGSKIPPED_PRE;
	
	public static final String SCHEDULE_URL = APP_URL + API_VERSION + "/schedules.json?device_id=";
	public static final String CREATE_SCHEDULE_URL = APP_URL + API_VERSION+ "/schedules.json";
	public static final String EDIT_SCHEDULE_URL = APP_URL + API_VERSION + "/schedules/";
	
	public static final String SET_MANUAL = APP_URL + API_VERSION+ "/devices/";
	public static boolean manual = true;
	public static final String LOGGING_URL = APP_LOG_URL + API_VERSION + "/devices/detail.json";
	public static final String RIVET_CATEGORIES = "/api/v1/news_categories.json";
	
	public static boolean isProfusionDeviceMix = false;
	
	public static boolean isAblySet;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		liteSharedPreferences = this.getSharedPreferences("", Context.MODE_PRIVATE);

		// Must follow the line above, because getSharedPreferences() returns the field that line
		// assigns.
		liteEditor = getSharedPreferences().edit();
		context = getBaseContext();

		// Runs after context is assigned, because it is passed that context.
		Utils.configureLanguageCulture(context);
	}

	public static Context getContext()
	{
		return context;
	}
	/**
	 * 
	 * @return Helper method to access shared preferences outside activities
	 */
	private static SharedPreferences getSharedPreferences()
	{
		return liteSharedPreferences;
	}

	/**
	 * commit() writes synchronously on the calling thread and returns whether the write succeeded;
	 * the shared editor is null until onCreate, so calling earlier throws a NullPointerException.
	 */
	public static boolean putStringValue(String key, String value)
	{
		liteEditor.putString(key, value);
		return liteEditor.commit();
	}

	public static String getStringValue(String key)
	{
		// Returns an empty string when the key has never been stored.
		return getSharedPreferences().getString(key, "");
	}

	public static boolean putBooleanValue(String key, Boolean value)
	{
		liteEditor.putBoolean(key, value);
		return liteEditor.commit();
	}

	public static boolean getBooleanValue(String key)
	{
		// Returns false for an absent key.
		return getSharedPreferences().getBoolean(key, false);
	}

	public static boolean putLongValue(String key, long value)
	{
		liteEditor.putLong(key, value);
		return liteEditor.commit();
	}

	public static long getLongValue(String key, long defaultVal)
	{
		// The caller chooses the default returned when the key is absent.
		return getSharedPreferences().getLong(key, defaultVal);
	}
	public static void showToast(String message){
		
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	@Override
	public void onLowMemory() {
        super.onLowMemory();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Acts only while a MainActivity instance exists; the flag is set to true here and never
		// cleared by this class.
		MainActivity mainActivity = MainActivity.getInstance();
		if (mainActivity != null) {
			if (!mainActivity.locale.equals(newConfig.locale)) {
				MixApplication.putBooleanValue(HAS_LOCALE_CHANGED, true);
			}

		}
	}
	
	/**
	 * Sets the app URL to the base host followed by the given path.
	 * @param appUrl
	 */
	public static void setAppURL(String appUrl) {
		APP_URL = "";
		APP_URL = System.getProperty("moodmix.api.host", "https://api.musicservice.example");
		APP_URL = APP_URL + "/" + appUrl;
	}
	
	/**
	 * Returns the app URL.
	 */
	public static String getAppUrl() {
		return APP_URL;
	}
	public static boolean isKindle() { 
		// True for the manufacturer and model pair on the left, or for any model starting with
		// "KF" whatever the manufacturer.
		return (Build.MANUFACTURER.equals("Amazon") &&(Build.MODEL.equals("Kindle Fire"))) || Build.MODEL.startsWith("KF");
	}
	
	public static void setIsProfusionDeviceMix(boolean isProfusionDeviceMix) {
		MixApplication.isProfusionDeviceMix = isProfusionDeviceMix;
	}

}
