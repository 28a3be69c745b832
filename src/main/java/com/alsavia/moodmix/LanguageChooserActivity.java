/*
 * Lets the user pick one of six interface languages on a wheel and hands the choice back to the
 * launching activity. The wheel starts at the name passed as SelectedValue. If the device language
 * is not English and the passed value is English, the device's own language name is used instead.
 * Done stores the language through Utils.setLanguageID and the wheel index under
 * currentLanguageIndex, then returns both with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.alsavia.moodmix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsavia.moodmix.app.MixApplication;

import java.util.ArrayList;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class LanguageChooserActivity extends Activity {

	String selectedLangusge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_languauge_chooser);

		TextView titleLavel = (TextView) findViewById(R.id.singalselect_title);
		titleLavel.setText(getString(R.string.select_language));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selectedLangusge = extras.getString("SelectedValue");

		}
		
		if(!getDeviceLanguage().equalsIgnoreCase("English"))
		{
			if(selectedLangusge.equalsIgnoreCase("English")){
				selectedLangusge = getDeviceLanguage();
			}
		}

		WheelView wheel = (WheelView) findViewById(R.id.wheelView);

		ArrayList<String> itemsListValue = new ArrayList<String>();
		// These names must match the strings from getDeviceLanguage exactly, because indexOf below
		// is case-sensitive; the index saved on Done is a position in this order.
		itemsListValue.add("English");
		itemsListValue.add("Francais");
		itemsListValue.add("Deutsch");
		itemsListValue.add("Nederlands");
		itemsListValue.add("Spanish");
		itemsListValue.add("Čeština");

		DropdownListAdapter adapater = new DropdownListAdapter(
				getApplicationContext(), itemsListValue);
		wheel.setViewAdapter(adapater);
		wheel.setCurrentItem(itemsListValue.indexOf(selectedLangusge));

		// cancel button action
		ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = getIntent();
				intent.putExtra("result", "");
				// An empty "result" extra goes with the cancel.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		// done button action
		ImageButton doneBtn = (ImageButton) findViewById(R.id.done_btn);
		doneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				WheelView wheel = (WheelView) findViewById(R.id.wheelView);

				String result = ((DropdownListAdapter) wheel.getViewAdapter())
						.getSelectedResult(wheel.getCurrentItem());

				// Reuses the launching intent, with "result" as the language name and "index" as
				// an int; the preference copy of the index is stored as a string.
				Intent intent = getIntent();
				intent.putExtra("result", result);
				intent.putExtra("index", wheel.getCurrentItem());
				Utils.setLanguageID(LanguageChooserActivity.this, result);
				MixApplication.putStringValue("currentLanguageIndex",
						wheel.getCurrentItem() + "");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	// For back pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the activity; Cancel and Done do, and each of them sets a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Drop down list adapter
	private class DropdownListAdapter extends AbstractWheelTextAdapter {

		// Values
		private ArrayList<String> listValues;

		protected DropdownListAdapter(Context context,
				ArrayList<String> listValues) {
			super(context, R.layout.wheel_text_item, 0);
			this.listValues = listValues;
			setItemTextResource(R.id.wheelText);
			loadCurrentValue(0);
		}

		@Override
		public int getItemsCount() {
			return listValues.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return this.listValues.get(index);
		}

		/**
		 * Returns one more than the index of the first entry that matches, ignoring case, the
		 * entry at positon; called with 0 it gives 0 + 1 = 1.
		 */
		private int loadCurrentValue(int positon) {
			int position = -1;

			for (int i = 0; i < listValues.size(); i++) {
				if (listValues.get(i).equalsIgnoreCase(listValues.get(positon))) {
					position = i;
					break;
				}
			}
			position = position + 1;
			return position;
		}

		/**
		 * Maps the wheel's current index to its language name for the Done result.
		 */
		private String getSelectedResult(int position) {
			
			if (position <= listValues.size())
				return listValues.get(position);
			else
				return null;
		}
	}
	
	/**
	 * Maps the default locale's language code to a wheel name, such as "fr" to "Francais"; any
	 * code not listed falls back to "English".
	 */
	private String getDeviceLanguage()
	{
		String lang = Locale.getDefault().getLanguage();	
		if (lang.equalsIgnoreCase("en")) {
			lang = "English";
		} else if (lang.equalsIgnoreCase("fr")) {
			lang = "Francais";
		} else if (lang.equalsIgnoreCase("de")) {
			lang = "Deutsch";
		} else if (lang.equalsIgnoreCase("nl")) {
			lang = "Nederlands";
		} else if (lang.equalsIgnoreCase("es")) {
			lang = "Spanish";
		} else if (lang.equalsIgnoreCase("cs")) {
			lang = "Čeština";
		} else
			lang = "English";	

	return lang;
	}
}
