/*
 * Builds the remote view for the media-controller notification and keeps its play button image in
 * step with the player state. Android calls onCreate before any onStartCommand, so
 * notificationView exists by the time a start command runs. Each start command builds a broadcast
 * PendingIntent for ACTION_PLAY. It then picks the pause or play image from the
 * notificationPlayerState of the player fragment held by the LocalModel singleton. The ACTION_
 * strings are the same constants NotificationPlayerControlReceiver compares incoming broadcast
 * actions against.
 */
package com.alsavia.moodmix.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.LocalModel;

public class NotiService extends Service {

    /**
     * Broadcast action strings shared with NotificationPlayerControlReceiver, which matches them
     * ignoring case.
     */
    public static final String ACTION_PLAY = "play_action";
   public static final String ACTION_NEXT = "next_action";
   public static final String ACTION_CLOSE = "close_action";
    public static final String ACTION_ICON = "icon_action";
    Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_mediacontroller);
    }

    public RemoteViews notificationView;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra("inputExtra");

        Intent notificationIntent = new Intent(this, MainActivity.class);

        handleIncomingActions(intent);
        playAndPauseOnNotification();
        // START_NOT_STICKY tells the system not to recreate the service after it is killed, so a
        // later start always comes with a real intent.
        return Service.START_NOT_STICKY;
    }

    private void handleIncomingActions(Intent playbackAction){
        if(playbackAction == null || playbackAction.getAction() == null) return;
    }


    public void playAndPauseOnNotification() {
        try {

            PendingIntent playPendingIntent = null;
            Intent playIntent = new Intent(ACTION_PLAY);
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching broadcast
            // PendingIntent has its extras replaced instead of a second one being created.
            playPendingIntent = PendingIntent.getBroadcast(this, 0,
                    playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            setNotificationPlayPauseIcon();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setNotificationPlayPauseIcon() {
        try {
            // State 1 shows the pause image and state 0 shows the play image; any other value
            // leaves the image as it was. A null fragment or model throws here and is only printed
            // by the catch.
            if(LocalModel.getInstance().getPlayerFragment().notificationPlayerState == 1) {
                notificationView.setImageViewResource(R.id.notification_play_button,R.drawable.notification_pause);
            } else if(LocalModel.getInstance().getPlayerFragment().notificationPlayerState == 0) {
                notificationView.setImageViewResource(R.id.notification_play_button,R.drawable.notification_play);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
