/*
 * Keeps home-screen widgets built from the music_player_lock_screen layout in step with the
 * player. Each refresh builds a RemoteViews, fills title and artist from LocalModel and
 * MediaPlayerController, picks the play or pause icon from the PlayerFragment's
 * lockScreenPlayerState, attaches click PendingIntents in linkButtons and hands the result to
 * AppWidgetManager in pushUpdate. onUpdate draws a default state and then broadcasts a
 * widget-update command. notifyChange lets the playback service trigger a full redraw. The views
 * field is shared: performUpdate and setWidgetPlayPauseIcon assign it, and updateWidgetsIcon
 * writes into it.
 */
package com.minodor.moodmix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.fragments.myPlayService;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;

public class MediaAppWidgetProvider extends AppWidgetProvider {
	static final String TAG = "MusicAppWidgetProvider";

	private static MediaAppWidgetProvider sInstace;
	/**
	 * Null until performUpdate or setWidgetPlayPauseIcon assigns it, so updateWidgetsIcon works
	 * only after one of them has run.
	 */
	RemoteViews views;

	/**
	 * Lazily creates one shared provider; synchronized so that concurrent first calls still create
	 * a single object.
	 */
	public static synchronized MediaAppWidgetProvider getInstance() {
		if (sInstace == null) {
			sInstace = new MediaAppWidgetProvider();
		}
		return sInstace;
	}

	/**
	 * Sent as the "command" extra of the broadcast in onUpdate.
	 */
	public static final String CMDAPPWIDGETUPDATE = "mixPlayerWidget";

	@Override
	public void onReceive(Context context, Intent intent) {
		// AppWidgetProvider's implementation routes widget broadcasts to callbacks such as
		// onUpdate.
		super.onReceive(context, intent);
	}	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The default state is pushed first, so the widgets show something even if no receiver
		// answers the broadcast below.
		defaultAppWidget(context, appWidgetIds);
		Intent updateIntent = new Intent(
				"com.alsavia.moodmix.fragments.musicservicecommand");

		updateIntent.putExtra("command", CMDAPPWIDGETUPDATE);
		updateIntent.putExtra("appWidgetIds", appWidgetIds);
		// Only receivers registered at runtime get this broadcast; receivers declared in the
		// manifest are skipped.
		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(updateIntent);
	}

	/**
	 * Initialize given widgets to default state, where a click on the widget
	 * launches MainActivity
	 */
	public void defaultAppWidget(Context context, int[] appWidgetIds) {
		// Any exception is logged with the current time and swallowed, so an update already pushed
		// before the failure stays on screen.
		try {
		LocalModel localModel = LocalModel.getInstance();
		PlayerFragment fragment = null;
		if (localModel != null && localModel.getPlayerFragment() != null) {
			fragment = localModel.getPlayerFragment();
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.music_player_lock_screen);

		views.setViewVisibility(R.id.title, View.VISIBLE);
		views.setViewVisibility(R.id.artist, View.VISIBLE);
		views.setTextViewText(R.id.artist, "");
		// Title text is set only while a MainActivity instance exists, because the strings are
		// read through it; otherwise the layout's own text stays.
		if (MainActivity.getInstance() != null) {
			// Example: a schedule value of "TRUE" matches, and the text becomes "silence
			// scheduled" only if playback was not started manually and the player is idle.
			if (localModel.getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual && !localModel.isPlayerRunning()) {
				views.setTextViewText(R.id.artist, "");
				views.setTextViewText(R.id.title, MainActivity.getInstance()
						.getString(R.string.silence_scheduled));
			} else if (localModel.isShowPleaseWait()) {
				views.setTextViewText(R.id.title, MainActivity.getInstance()
						.getString(R.string.please_wait));
			} else {
				views.setTextViewText(R.id.title, MainActivity.getInstance()
						.getString(R.string.no_songs_loaded));
				views.setImageViewResource(R.id.control_play,
						R.drawable.lock_select_play);
			}
		}
		// lockScreenPlayerState 1 selects the pause drawable and 0 the play drawable; any other
		// value leaves the icon as it is.
		if (fragment != null) {
			if (fragment.lockScreenPlayerState == 1) {
				views.setImageViewResource(R.id.control_play,
						R.drawable.lock_select_pause);
			} else if (fragment.lockScreenPlayerState == 0) {
				views.setImageViewResource(R.id.control_play,
						R.drawable.lock_select_play);
			}
		}

		// Both branches in linkButtons attach the same MainActivity intent, so the false flag does
		// not change the links.
		linkButtons(context, views, false /* not playing */);
		pushUpdate(context, appWidgetIds, views);
		// Song details are drawn only once a song is buffered; performUpdate then replaces the
		// default views pushed just above.
		if (MoodMixMediaController.getInstance() != null
				&& MoodMixMediaController.getInstance().getMyPlayService() != null) {
			if (localModel.isSongBuffered()) {
				performUpdate(MoodMixMediaController.getInstance()
						.getMyPlayService(), appWidgetIds);
			}
		}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [MediaAppWidgetProvider] [defaultAppWidget] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		} 
	}

	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		// Update specific list of appWidgetIds if given, otherwise default to all
		final AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// A null array updates every widget of this provider class.
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
		}

	}

	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName musicAppWidget = new ComponentName(context, this.getClass());
		int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(musicAppWidget);
		// True when at least one widget of this provider is placed.
		return (mAppWidgetIds.length > 0);
	}

	public void notifyChange(myPlayService service, String what) {
		try {
		if (service != null) {
			if (hasInstances(service)) {
				// Only metadata and play-state change actions cause a redraw; other values are
				// ignored.
				if ("com.android.music.metachanged".equals(what)
						|| "com.android.music.playstatechanged".equals(what)) {
					System.out
							.println(">> cross PlayerFragment.notifyChange()");
					performUpdate(service, null);
				}
			}
		} else {
			// With no service, only the play/pause icon and the button links are refreshed, using
			// MainActivity as the context.
			setWidgetPlayPauseIcon();
		}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [MediaAppWidgetProvider] [notifyChange] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		} 
	}

	/**
	 * Update the given widget instances, or all of them, by pushing changes
	 */
	void performUpdate(myPlayService service, int[] appWidgetIds) {
		System.out
				.println(">> cross MediaAppWidgetProvider.performUpdate()");
		LocalModel localModel = LocalModel.getInstance();
		PlayerFragment fragment = null;
		if (localModel != null && localModel.getPlayerFragment() != null) {
			fragment = localModel.getPlayerFragment();
		}
		views = new RemoteViews(service.getPackageName(),
				R.layout.music_player_lock_screen);
		// These stay empty unless the title or the artist is null; in that case the placeholders
		// below are what the widget shows.
		String artistName = "";
		String songName = "";
		if (MediaPlayerController.getInstance().getSongTitle() == null
				|| MediaPlayerController.getInstance().getSongArtist() == null) {
			artistName = "Aartist";
			songName = "Title";
		}

		views.setViewVisibility(R.id.title, View.VISIBLE);
		views.setViewVisibility(R.id.artist, View.VISIBLE);

		if (localModel.getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual && !localModel.isPlayerRunning()) {
			views.setTextViewText(R.id.artist, "");
			views.setTextViewText(R.id.title, service
					.getString(R.string.silence_scheduled));
		} else if (localModel.isShowPleaseWait() || (fragment != null && fragment.isProgressAnimationRunning)) {
			views.setTextViewText(R.id.artist, "");
			views.setTextViewText(R.id.title,
					service.getString(R.string.please_wait));
		} else {

			if (fragment == null || fragment.isProgressAnimationRunning == false) {
				// Real values are used only when both are non-null; otherwise the placeholders set
				// earlier are written.
				if (MediaPlayerController.getInstance().getSongTitle() != null
						&& MediaPlayerController.getInstance().getSongArtist() != null) {
					songName = MediaPlayerController.getInstance().getSongTitle();
					artistName = MediaPlayerController.getInstance().getSongArtist();

					System.out.println("MediaAppWidgetProvider.performUpdate() : "
							+ songName + " artistName " + artistName);
				}
				views.setTextViewText(R.id.title, songName);
				views.setTextViewText(R.id.artist, artistName);
			}
		}

		if (fragment != null) {

			// Writes into the views field assigned above, so the icon is part of this update.
			updateWidgetsIcon(fragment.lockScreenPlayerState);
		}

		if (service != null) {
			// The playing flag comes from LocalModel, not from the service.
			boolean playing = localModel.isPlayerRunning();
			linkButtons(service, views, playing);
			pushUpdate(service, appWidgetIds, views);
		}
	}

	public void updateWidgetsIcon(int state) {
		// Same 1/0 mapping as in defaultAppWidget; other states leave the icon unchanged.
		if (state == 1) {
			views.setImageViewResource(R.id.control_play,
					R.drawable.lock_select_pause);
		} else if (state == 0) {
			views.setImageViewResource(R.id.control_play,
					R.drawable.lock_select_play);
		}
	}

	/**
	 * Link up various button actions using {@link PendingIntent}.
	 * 
	 * @param playerActive
	 *            True if player is active in background; a widget click
	 *            launches {@link MainActivity} in either case.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {
		LocalModel localModel = LocalModel.getInstance();
		// Connect up various buttons and touch events
		PendingIntent pendingIntent;
		ComponentName serviceName = new ComponentName(context,
				myPlayService.class);

		if (playerActive) {
			// Request code 0 and flags 0 give one shared PendingIntent that opens MainActivity.
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
			views.setOnClickPendingIntent(R.id.lock_imageview,
					pendingIntent);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
			views.setOnClickPendingIntent(R.id.lock_imageview,
					pendingIntent);
		}

		// Play and next send broadcasts with plain action strings; FLAG_UPDATE_CURRENT reuses an
		// existing matching PendingIntent and updates its extras.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"play_action"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.control_play, pendingIntent);

		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"next_action"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The next button is left unlinked while a progress dialog is showing
		if (localModel != null && localModel.getApiHandler() != null) {
			ApiHandler api = localModel.getApiHandler();
			if (!(api.progressDialog == null)) {

			} else {
				views.setOnClickPendingIntent(R.id.control_next, pendingIntent);
			}
		} else {
			views.setOnClickPendingIntent(R.id.control_next, pendingIntent);
		}
	}

	public void setWidgetPlayPauseIcon() {
		LocalModel localModel = LocalModel.getInstance();
		PlayerFragment fragment = null;
		if (localModel != null && localModel.getPlayerFragment() != null) {
			fragment = localModel.getPlayerFragment();
		}
		// Requires a live MainActivity, whose package name and context are used here and below.
		views = new RemoteViews(MainActivity.getInstance().getPackageName(),
				R.layout.music_player_lock_screen);
		if (fragment != null) {
			if (fragment.lockScreenPlayerState == 1) {
				views.setImageViewResource(R.id.control_play,
						R.drawable.lock_select_pause);
			} else if (fragment.lockScreenPlayerState == 0) {
				views.setImageViewResource(R.id.control_play,
						R.drawable.lock_select_play);
			}
		}

		linkButtons(MainActivity.getInstance(), views, false /* not playing */);
		// A null id array pushes the views to every instance of this provider.
		pushUpdate(MainActivity.getInstance(), null, views);

	}

}
