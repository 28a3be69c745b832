/*
 * For every broadcast it receives, whatever the action, this shows a long toast reading "1"
 * through the main activity instance.
 */
package com.alsavia.moodmix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alsavia.moodmix.MainActivity;

public class RemoteControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(MainActivity.getInstance(),"1",Toast.LENGTH_LONG).show();

        if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){
        }
    }
}
