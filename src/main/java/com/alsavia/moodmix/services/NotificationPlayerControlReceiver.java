/*
 * Routes notification button broadcasts, identified by the NotiService action strings, to the
 * player fragment or the main activity. It does nothing at all while LocalModel holds no player
 * fragment. Play toggles playback through playButton, next requests a skip, close finishes the
 * application, and icon dismisses dialogs and returns to the home screen.
 */
package com.alsavia.moodmix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.notification.NotiService;

public class NotificationPlayerControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LocalModel localModel = LocalModel.getInstance();
        PlayerFragment playerFragment =   localModel.getPlayerFragment();
        String progressText = context.getString(R.string.getting_song_details);
        if(playerFragment != null) {

            if(action.equalsIgnoreCase(NotiService.ACTION_PLAY)) {

                // States 0 and 1 both call playButton, which toggles playback. Other states are
                // ignored, and so is any press while the API handler's dialog text equals the
                // getting-song-details string.
                if(playerFragment.notificationPlayerState == 0 && !progressText.equals(LocalModel.getInstance().getApiHandler().dialogText)) {
                    playerFragment.playButton();
                } else if(playerFragment.notificationPlayerState == 1 && !progressText.equals(LocalModel.getInstance().getApiHandler().dialogText)) {
                    playerFragment.playButton();
                }

            } else if(action.equalsIgnoreCase(NotiService.ACTION_NEXT)) {

                LocalModel.getInstance().getApiHandler();
                // A skip is requested only when no static progress dialog exists and this is not
                // the first play.
                if(ApiHandler.progressDialog == null && !localModel.isFirstTimePlay()) {
                    playerFragment.requestNextSkipSong();
                }


            } else if(action.equalsIgnoreCase(NotiService.ACTION_CLOSE)) {
                MainActivity.getInstance().finishApplicationFromNotification();
            } else if(action.equalsIgnoreCase(NotiService.ACTION_ICON)) {
                // Open dialogs are dismissed before the home screen is launched.
                MainActivity.getInstance().dismissAllOpenedDialog();
                System.out.println("MainActivity NotificationPlayerControlReceiver.onReceive() icon");
                Intent notificationIntent = new Intent(MainActivity.getInstance(), MainActivity.class);
                MainActivity.getInstance().launchHomeScreen();
            }
        }
    }



    /**
     * Gives the fully qualified name of the runtime class.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
