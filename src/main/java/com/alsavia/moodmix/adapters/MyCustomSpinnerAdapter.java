/*
 * Array adapter that draws the closed spinner and its dropdown rows with the same layout and fills
 * the text from the string array it is given. When the label saved by Utils matches "Čeština",
 * ignoring case, it replaces "am" with "dop" in the text, and in any other value it replaces "pm"
 * with "odp".
 */
package com.alsavia.moodmix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;

public class MyCustomSpinnerAdapter extends ArrayAdapter<String> {

    private String[] timevalues = null;
    private LayoutInflater layoutInflater;

    public MyCustomSpinnerAdapter(Context activityIn, int viewResourceId, String[] objects) {
        super(activityIn, viewResourceId, objects);
        timevalues = objects;
        layoutInflater = (LayoutInflater) activityIn.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }
	@Override
	 public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	
	
	}
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	
	
	}
	
	
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		// First check to see if the view is null. If so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (convertView == null) {
			// A recycled view is reused as it is; a new one is inflated without a parent.
			convertView = layoutInflater.inflate(R.layout.spinner_layout, null);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.spinnerText);
		// Reads the saved label through MainActivity's instance, not through the adapter's own
		// context.
		if (Utils.getSelectedLaunguage(MainActivity.getInstance()).equalsIgnoreCase("Čeština")) {
			String spinnerValueStr = timevalues[position];
			// contains matches anywhere in the text, and replace changes every match. For example,
			// "9:00 am" becomes "9:00 dop", and "3:00 pm" becomes "3:00 odp".
			if (spinnerValueStr.contains("am")) {
				spinnerValueStr = spinnerValueStr.replace("am", "dop");
				tv.setText(spinnerValueStr);
			}else {
				spinnerValueStr = spinnerValueStr.replace("pm", "odp");
				tv.setText(spinnerValueStr);
			}	
		}else {
			tv.setText(timevalues[position]);	
		}
		return convertView;
		
		
	}
}
