package com.alsavia.moodmix.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;

/**
 * Reads the installed app's version name in the background and stores it in LocalModel, where
 * the log upload picks it up.
 */
public class GetVersionTask extends AsyncTask<Void, Void, String>
{

	private Context context;

	public GetVersionTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.e(MainActivity.getInstance(), "Exception", " [GetVersionTask] [doInBackground] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
			return null;
		}
	}

	/**
	 * A failed look-up leaves the stored version name as it was.
	 */
	@Override
	protected void onPostExecute(String versionName)
	{
		if (versionName != null)
		{
			LocalModel.getInstance().setAppVersionName(versionName);
		}
	}
}
