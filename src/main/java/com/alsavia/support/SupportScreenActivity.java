/*
 * Builds and sends a support email with a device and user report added to it. onCreate loads the
 * form, hides the soft keyboard, fades in and wires the handlers. The recipient field is filled
 * according to the selected language and made read-only, and the subject starts with a default.
 * Submit sends an ACTION_SEND intent through a chooser. The screen fades out and finishes when the
 * chooser returns, or when the title bar, the cross button or back is pressed. Device details come
 * from getters that read each value once and keep it in a field.
 */
package com.alsavia.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.app.MixApplication;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SupportScreenActivity extends Activity
{
	/**
	 * Request code for the mail chooser; onActivityResult does not check it.
	 */
	final int REQ_SENT_MAIL = 1;
	/**
	 * Default recipient; getRecipients always places it in the recipient list.
	 */
	private final String SUPPORT_EMAIL_ID = "support@company.example";
	private final String SUPPORT_EMAIL_ID_FRENCH = "support-fr@company.example";
	/**
	 * Prefilled subject and fallback when the subject field is empty.
	 */
	private final String FEEDBACK_SUBJECT = "MOOD:MIX Feedback";

	Button submit;
	EditText emailReciepientsEditText;
	EditText emailBodyEditText;
	EditText emailSubject;
	/**
	 * Filled on first successful call to getAppVersion; while null, the lookup is tried again.
	 */
	private String versionName = null;
	LinearLayout moodMixTitleBar;


	// Device Info
	private String kernelVersion;
	/**
	 * Each of these stays null until its getter reads it, and a getter repeats the lookup while
	 * the field is still null.
	 */
	private String androidOSVersion;
	private String androidOSName;
	private String deviceName;
	private String userId;
	private String deviceIMEI_No;
	private String deviceSerialNo;
	/**
	 * Unlike the others, getPlayerName rereads this value on every call.
	 */
	private String playerName;

	ImageButton supportScreenCrossBtn;

	private RelativeLayout supportScreenLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_screen_layout);
		supportScreenLayout=(RelativeLayout)findViewById(R.id.supportScreenLayout);
		// Views must be found before registerEvents, which also fills the recipient field.
		intiViews();
		// Keeps the soft keyboard hidden when the form first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		loadFadeInAnimation();
		registerEvents();
	}

	private void loadFadeInAnimation()
	{
		Animation fadeInAimation= AnimationUtils.loadAnimation(this,R.anim.fade_in);

		supportScreenLayout.startAnimation(fadeInAimation);

	}

	/**
	 * Finishes the activity from onAnimationEnd, so every close path shows the full fade-out
	 * first.
	 */
	private void loadFadeOutAnimation()
	{
		Animation fadeOutAnimation= AnimationUtils.loadAnimation(this,R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finishActivity();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		supportScreenLayout.startAnimation(fadeOutAnimation);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void intiViews() {
		emailReciepientsEditText = (EditText) findViewById(R.id.email);
		emailSubject = (EditText) findViewById(R.id.subject);
		emailBodyEditText = (EditText) findViewById(R.id.message);
		submit = (Button) findViewById(R.id.btnSubmit);
		moodMixTitleBar=(LinearLayout)findViewById(R.id.moodMixTitleBar);
		supportScreenCrossBtn=(ImageButton)findViewById(R.id.supportScreenCrossBtn);
		// Prefills the subject; the user may change it, and constructAndGetSubject falls back to
		// this text if it is cleared.
		emailSubject.setText(FEEDBACK_SUBJECT);
	}


	private void registerEvents() {
		setUpRecipientsField();
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitButtonClicked();
			}
		});

		moodMixTitleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				loadFadeOutAnimation();

			}
		});

		supportScreenCrossBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				loadFadeOutAnimation();

			}
		});


	}

	/**
	 * Reads the selected language using MainActivity's instance as the context.
	 */
	private void setUpRecipientsField() {

		String language=Utils.getSelectedLaunguage(MainActivity.getInstance());
		// Matches regardless of case; any other language gets SUPPORT_EMAIL_ID.
		if(language.equalsIgnoreCase("Francais"))
		{
			emailReciepientsEditText.setText(SUPPORT_EMAIL_ID_FRENCH);
		}else
			emailReciepientsEditText.setText(SUPPORT_EMAIL_ID);

		// With no key listener and no focus, the user cannot edit the recipient.
		emailReciepientsEditText.setKeyListener(null);
		emailReciepientsEditText.setFocusable(false);
		emailReciepientsEditText.setCursorVisible(false);


	}

	/**
	 * Fades out and finishes for every request and result code, so leaving the chooser closes the
	 * screen whether or not a mail was sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		loadFadeOutAnimation();


	}
	protected void finishActivity()
	{
		finish();
	}

	/**
	 * The chooser lets the user pick a mail app; its result returns through onActivityResult.
	 */
	private void composeAndSendMail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, getRecipients());
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, constructAndGetSubject());
		emailIntent.putExtra(Intent.EXTRA_TEXT, getMessageBody());
		emailIntent.setType("text/html");
		startActivityForResult(Intent.createChooser(emailIntent, "Send mail"),
				REQ_SENT_MAIL);
	}

	protected void submitButtonClicked() {
		composeAndSendMail();
	}

	/**
	 * Makes sure SUPPORT_EMAIL_ID is present, then splits on commas. For example, a field holding
	 * only the French address becomes SUPPORT_EMAIL_ID, the French address, which gives two
	 * recipients. The presence check matches a substring, not a whole entry.
	 */
	private String[] getRecipients() {
		String emails = emailReciepientsEditText.getText().toString();
		if (emails.equals("") || emails == null) {
			emails = SUPPORT_EMAIL_ID;
		}

		if (!emails.contains(SUPPORT_EMAIL_ID)) {
			emails = SUPPORT_EMAIL_ID + "," + emails;
		}
		return emails.split(",");
	}

	private String constructAndGetSubject() {
		String subject = emailSubject.getText().toString();
		if (subject.equals("") || subject == null) {
			subject = FEEDBACK_SUBJECT;
		}
		return subject;
	}

	/**
	 * Puts the user's text first, then a blank line, then the report inside square brackets.
	 */
	private String getMessageBody() {
		return emailBodyEditText.getText().toString()
				+ "\n\n" + "[User & Device info: " + "\n"
				+ getUserAndDeviceInfo() + "]";
	}


	public String getKernelVersion() {
		if (kernelVersion == null) {
			kernelVersion = System.getProperty("os.version");
		}
		return kernelVersion;
	}

	public String getAndroidOSVersion() {
		if (androidOSVersion == null) {
			androidOSVersion = Build.VERSION.RELEASE;
		}
		return androidOSVersion;
	}

	/**
	 * Takes the name of the last public field declared in Build.VERSION_CODES.
	 *
	 * @return name of the os.
	 */
	public String getAndroidOSName() {
		// If reading the fields throws, the name stays null, which drops its line from the report
		// and makes the next call try again.
		if (androidOSName == null) {
			try {
				Field[] fields = Build.VERSION_CODES.class.getFields();
				for (Field field : fields) {
					androidOSName = field.getName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return androidOSName;
	}

	public String getDeviceName() {
		if (deviceName == null) {
			deviceName = Build.MODEL;
		}

		return deviceName;
	}

	public String getUsername() {
		if (userId == null) {
			userId = MixApplication.getStringValue("username");
		}
		return userId;
	}

	/**
	 * Any exception is caught and null is returned. Only showUserInfo calls this, so the value is
	 * not part of the mailed report.
	 */
	public String getIMEI(Context context) {
		if (deviceIMEI_No == null) {
			try {
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceIMEI_No = mTelephonyManager.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return deviceIMEI_No;
	}

	public String getDeviceSerialNo() {
		if (deviceSerialNo == null) {
			deviceSerialNo = android.os.Build.SERIAL;
		}
		return deviceSerialNo;
	}

	/**
	 * Reads the serial of the first entry in MainActivity.mdevicePlaylist, so the list must hold
	 * at least one entry. If that serial is null, the earlier value is kept.
	 */
	public String getPlayerName() {
		if (MainActivity.mdevicePlaylist.get(0).getSerial()!= null) {
			playerName = MainActivity.mdevicePlaylist.get(0).getSerial();
		}
		return playerName;
	}

	/**
	 * Writes each value to standard output and does not change the form.
	 */
	public void showUserInfo() {

		System.out.println(">>>>getAndroidOSName=" + getAndroidOSName());
		System.out.println(">>>>getAndroidOSVersion=" + getAndroidOSVersion());
		System.out.println(">>>>getDeviceName=" + getDeviceName());
		System.out.println(">>>>getKernelVersion=" + getKernelVersion());
		System.out.println(">>>>getUserId=" + getUsername());
		System.out.println(">>>>getIMEI=" + getIMEI(getApplicationContext()));
		System.out.println(">>>>getDeviceSerialNo=" + getDeviceSerialNo());
		System.out.println(">>>>>>>>>>>getUserAndDeviceInfo()="+getUserAndDeviceInfo());

	}

	/**
	 * Adds a "Label:value" line only for values that are not null, and each getter is called
	 * twice. For example, with only the device name known, the result is "Device Name:" plus the
	 * name, a newline, then "Report Time" and the current date, with no newline after it.
	 */
	public String getUserAndDeviceInfo() {

		String userAndDeviceInfo = "";

		if (getDeviceName() != null) {
			userAndDeviceInfo += "Device Name:" + getDeviceName() + "\n";
		}

		if (getAndroidOSName() != null) {
			userAndDeviceInfo += "Android OS Name:" + getAndroidOSName() + "\n";
		}

		if (getAndroidOSVersion() != null) {
			userAndDeviceInfo += "Android OS Version:" + getAndroidOSVersion()
					+ "\n";
		}
		if (getUsername() != null) {
			userAndDeviceInfo += "Username:" + getUsername() + "\n";
		}
		if (getDeviceSerialNo() != null) {
			userAndDeviceInfo += "Device Id :" + getDeviceSerialNo() + "\n";
		}

		if (getKernelVersion() != null) {
			userAndDeviceInfo += "Kernel Version:" + getKernelVersion() + "\n";
		}
		if (getPlayerName() != null) {
			userAndDeviceInfo += "Player Name :" + getPlayerName() + "\n";
		}

		if (getAppVersion() != null) {
			userAndDeviceInfo += "App Version:" + getAppVersion() + "\n";
		}
		userAndDeviceInfo += "Report Time "
				+ Calendar.getInstance().getTime();
		return userAndDeviceInfo;

	}

	/**
	 * @return version name of your android app
	 */
	private String getAppVersion() {
		// Looks up this app's own package. On an exception the version stays null, so the "App
		// Version" line is left out.
		if (versionName == null) {
			try {
				versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	/**
	 * Sends back presses through the fade-out as well, so the screen closes after the animation
	 * instead of at once.
	 */
	@Override
	public void onBackPressed() {
		loadFadeOutAnimation();
	}
}
