/*
 * On an uncaught exception, schedules MainActivity to start again one second later through
 * AlarmManager, finishes the given activity, logs the exit and ends the process with status 2. The
 * handler that was the default when the object was built is kept and called afterwards, which
 * happens only when no activity was given or a step of the restart path throws.
 */
package com.alsavia.moodmix.exceptions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;

public class HandleUncaughtException implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    Activity activity;

    public HandleUncaughtException(Activity activity) {
        try {
            this.activity = activity;
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // With no activity nothing is scheduled here, and the crash goes on to the handler
            // that was the default before this one.
            if (activity != null) {
                Intent intent = new Intent (activity, MainActivity.class);
                // Clearing the old task and starting a new one makes the relaunch begin with a
                // fresh MainActivity rather than on top of the crashed stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_CANCEL_CURRENT replaces any pending intent still held for the same intent
                // with request code 0, so only one relaunch is set.
                PendingIntent pendingIntent = PendingIntent.getActivity(MixApplication.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager mgr = (AlarmManager) MixApplication.getContext().getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

                activity.finish();
                Logger.i(activity, "Player State",
                        " [Application Exit] [HandleUncaughtException] [uncaughtException] : "+ Calendar.getInstance().getTime());
                System.exit(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(thread, ex);
        }
    }
}
