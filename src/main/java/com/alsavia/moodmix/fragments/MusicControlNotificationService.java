/*
 * Runs a foreground service that shows a media-control notification built from a custom
 * RemoteViews layout. onStartCommand registers the service with MoodMixMediaController, then
 * builds and posts the notification when the player fragment has a title in TEXTS[0]. Building
 * creates the channel on Android O and later, inflates notificationView, wires its buttons to
 * broadcasts for NotificationPlayerControlReceiver, sets the play/pause icon from the player
 * state, and calls startForeground with id 1. setSongTitleToNotification then rewrites the title
 * on the stored view and reposts the stored notification under the same id, so it only has an
 * effect after a build.
 */
package com.alsavia.moodmix.fragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.alsavia.moodmix.services.NotificationPlayerControlReceiver;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;

public class MusicControlNotificationService extends Service {

	/**
	 * The last built notification, reposted by setSongTitleToNotification under id 1.
	 */
	Notification notification;

    public MusicControlNotificationService()
    {
    }

    @Override
    public void onCreate(){
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registration comes first, so the controller can reach this instance even when no title
		// is available yet.
		MoodMixMediaController.getInstance().setMusicControlNotificationService(this);
	    handleIncomingActions(intent);
		// Without a title nothing is built here and startForeground is not called from this start.
		if (LocalModel.getInstance().getPlayerFragment().TEXTS[0] != null)
		{
			setNotification(LocalModel.getInstance().getPlayerFragment().TEXTS[0]);
		}
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system recreate the service after killing it, and that restart
		// delivers a null intent, which handleIncomingActions returns on.
		return Service.START_STICKY;
	}

	public void setNotification(String songTitle)
	{
		// Using RemoteViews to bind custom layouts into Notification
		startNotificationWithLatestSupport(songTitle);
	}

    private void startNotificationWithLatestSupport(String songTitle) {
        String mCHANNEL_ID="mood_mix_notification_player";
        NotificationManager mNotificationManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel id is also used as its user-visible name. Creating a channel that
            // already exists is allowed, so this runs on every build.
            NotificationChannel notificationChannel = new NotificationChannel(mCHANNEL_ID, mCHANNEL_ID,NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // NotificationCompat ignores the channel id on versions before O.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MusicControlNotificationService.this, mCHANNEL_ID);
        notificationBuilder.setContentTitle(songTitle);
        notificationBuilder.setContentText(songTitle);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // A fresh RemoteViews replaces the field on each build. The helper calls below all write
        // into this field, so it must be assigned before they run.
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_mediacontroller);
        showAppInFrontFromNotification();
        playAndPauseOnNotification();
        nextOnNotification();
        closeOnNotification();
        updateSongTitleInNotification(songTitle);
        notificationBuilder.setContent(notificationView);
        notification = notificationBuilder.build();

        // Id 1 is the same id setSongTitleToNotification reposts under and that cancelNotification
        // can remove.
        startForeground(1, notification);
	}

	/**
	 * Holds the layout of the current notification; the button and title helpers all write into
	 * it.
	 */
	public RemoteViews notificationView;
	private void updateSongTitleInNotification(String songTitle)
	{
		try
		{
			if (notificationView != null)
			{
				setSongTitleToNotification(songTitle);
			}
		}
		catch (Exception e)
		{
            Logger.e(MainActivity.getInstance(),"Exception","["+getClass().getName()+"] [updateSongTitleInNotification] "+Calendar.getInstance().getTime()+", "+ e.getMessage());
		}
	}

	private String getCurrentPlayingSongTitle()
	{
		return getString(R.string.please_wait);
	}

	public void setSongTitleToNotification(String songTitle)
	{
		try
		{
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Changing the text alters the RemoteViews already attached to the stored
			// notification. Posting again with the same id replaces the notification on screen.
			if (notificationView != null && songTitle != null)
			{
				notificationView.setTextViewText(R.id.title_text, songTitle);
				mNotificationManager.notify(1, notification);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
            Logger.e(MainActivity.getInstance(),"Exception","["+getClass().getName()+"] [setSongTitleToNotification] "+Calendar.getInstance().getTime()+", "+ e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	private void startMyOwnForeground(){

        // Uses its own channel and notification id 2, separate from the player notification.
        String NOTIFICATION_CHANNEL_ID = "com.alsavia.moodmix";
        String channelName = "MusicControlNotificationService";
        NotificationChannel chan = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            manager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

	public void closeOnNotification()
	{
		try
		{
			Intent closeIntent = new Intent(MusicControlNotificationService.this, NotificationPlayerControlReceiver.class);
			closeIntent.setAction(ACTION_CLOSE);
			// All three button broadcasts use request code 0. Their different actions still make
			// the intents distinct, so FLAG_UPDATE_CURRENT does not let them overwrite each other.
			PendingIntent closePendingIntent = PendingIntent.getBroadcast(MusicControlNotificationService.this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationView.setOnClickPendingIntent(R.id.notification_close, closePendingIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void nextOnNotification()
	{
		try
		{
			Intent nextIntent = new Intent(MusicControlNotificationService.this, NotificationPlayerControlReceiver.class);
			nextIntent.setAction(ACTION_NEXT);
			PendingIntent nextPendingIntent = PendingIntent.getBroadcast(MusicControlNotificationService.this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The next button gets a click intent only while ApiHandler shows no progress dialog;
			// otherwise the freshly built view leaves that button without one.
			if (LocalModel.getInstance().getApiHandler().progressDialog == null)
			{
				notificationView.setOnClickPendingIntent(R.id.notification_next, nextPendingIntent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void playAndPauseOnNotification()
	{
		try
		{
			Intent playIntent = new Intent(MusicControlNotificationService.this, NotificationPlayerControlReceiver.class);
			playIntent.setAction(ACTION_PLAY);
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(MusicControlNotificationService.this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationView.setOnClickPendingIntent(R.id.notification_play_button, playPendingIntent);
			setNotificationPlayPauseIcon();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void cancelNotification(Context ctx, int notifyId)
	{
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes a posted notification by id, for example 1 for the player notification.
		nMgr.cancel(notifyId);
	}

	private void showAppInFrontFromNotification()
	{
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// The same action and category as a launcher tap, used for the icon's click target.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before this one is
		// created.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.notification_icon, contentIntent);
	}
	
	private void setNotificationPlayPauseIcon()
	{	
		try
		{
			// 1 = playing, 0 = stopped
			if (LocalModel.getInstance().getPlayerFragment().notificationPlayerState == 1)
			{					
				// States other than 1 and 0 leave whatever icon the layout already has.
				notificationView.setImageViewResource(R.id.notification_play_button, R.drawable.notification_pause);
			}
			else if (LocalModel.getInstance().getPlayerFragment().notificationPlayerState == 0)
			{						
				notificationView.setImageViewResource(R.id.notification_play_button, R.drawable.notification_play);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	public static final String ACTION_CLOSE = "close_action";
	public static final String ACTION_PLAY = "play_action";
	public static final String ACTION_ICON = "icon_action";
	public static final String ACTION_NEXT = "next_action";
	
	private void handleIncomingActions(Intent playbackAction)
	{
			// Null intents, such as those from a sticky restart, are ignored.
			if (playbackAction == null || playbackAction.getAction() == null)
			{
				return;
			}
	}
}
