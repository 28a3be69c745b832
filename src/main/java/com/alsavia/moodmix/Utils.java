/*
 * Static helpers that check for an active network connection, detect tablet-sized screens, apply a
 * saved language index to the app's resource locale, and store or read a selected language label.
 * The index and the label live in different preference files. The index is read through
 * MixApplication and recorded as an int in "MoodMedia", while the label is kept as a string in a
 * file named after the package.
 */
package com.alsavia.moodmix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavia.moodmix.app.MixApplication;

import java.util.Locale;

public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// The active network info is null when no network is active, which gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static void configureLanguageCulture(Context context) {
		String languageIndex = MixApplication
				.getStringValue("currentLanguageIndex");

		// An empty index or "0" leaves the locale alone and stores nothing; a value that is not
		// numeric makes parseInt throw. For example, "2" sets de_DE and stores LanguageID 2. An
		// index outside 1–5 changes no locale but is still stored.
		if (!"".equals(languageIndex) && !"0".equals(languageIndex)) {
			int _currentLanguageIndex = Integer.parseInt(languageIndex);
			 Resources resources =
					 context.getResources();
			Configuration configuration = new Configuration(
					resources.getConfiguration());

			switch (_currentLanguageIndex) {
			case 0:
				configuration.locale = Locale.ENGLISH;
				resources.updateConfiguration(configuration, null);
				break;
			case 1:
				configuration.locale = Locale.FRANCE;
				resources.updateConfiguration(configuration, null);
				break;
			case 2:
				configuration.locale = new Locale("de", "DE");
				resources.updateConfiguration(configuration, null);
				break;
			case 3:
				configuration.locale = new Locale("nl","NL");
				resources.updateConfiguration(configuration, null);
				break;
			case 4:
				configuration.locale = new Locale("es","ES");
				resources.updateConfiguration(configuration, null);
				break;
			case 5:
				configuration.locale = new Locale("cs","CZ");
				resources.updateConfiguration(configuration, null);
				break;
			}
			
			SharedPreferences prefs = context.getSharedPreferences(
					"MoodMedia", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("LanguageID", _currentLanguageIndex);
			// commit writes synchronously, before the method returns.
			editor.commit();

		}

	}
	public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout, so both the large and the xlarge size classes count
        // as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
	private static SharedPreferences sharedpreferences;
	private static final String KEY_SELECTED_LAN = "selected_lan";
	
	public static void setLanguageID(Context context,String selectedLan){
        // Re-read on every call, so the static field only holds the most recent lookup.
        sharedpreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(KEY_SELECTED_LAN, selectedLan);
        edit.apply();
	}
	
	public static String getSelectedLaunguage(Context context){
        sharedpreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Returns "" when no label has been saved.
		return sharedpreferences.getString(KEY_SELECTED_LAN, "");
	}
	
}
