/*
 * Shows the sign-in screen, with email and password fields, a forgot-password link, a sign-up
 * link, the app version and a language chooser. The hosting activity must implement LoginListner,
 * and the submit button checks the input locally before passing both strings to it. The email and
 * pass fields carry the credentials: stored values are loaded on create, typed text is saved on
 * pause and put back on resume. Picking a language starts LanguageChooserActivity, and its result
 * runs setLanguage, which switches the resource locale and app URL code, stores LanguageID and
 * relabels the texts already on screen.
 */
package com.alsavia.moodmix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsavia.moodmix.LanguageChooserActivity;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class LoginFragment extends Fragment {
	EditText emailText, passwordText;
	TextView mForgetTextView, signUpTextView, mVersionText, mSignInOut,
			signInToMoodMix;
	View view;
	Button submitButton;
	/**
	 * The hosting activity, cast in onAttach; submit calls it only after every local check passes.
	 */
	LoginListner mLoginlistner;
	public String email = "";
	public String pass = "";
	/**
	 * Request code that onActivityResult matches to know the result came from the language
	 * chooser.
	 */
	private static int CHOOSE_LANGUAGE_REQUEST = 123;
	private Button mLanguageChooserBtn;
	private Button mSelectedLangBtn;

	public interface LoginListner {
		public void onLoginClick(String username, String password);
	}

	public LoginFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a ClassCastException when the activity does not implement
			// LoginListner, after logging the cause.
			mLoginlistner = (LoginListner) activity;
		} catch (ClassCastException e) {
			Logger.e(MainActivity.getInstance(),"Exception"," [LoginFragment] [onAttach] : " + Calendar.getInstance().getTime()
					+ ", " + e.getMessage());
			throw new ClassCastException(activity.toString()
					+ " must implement");
		}
	}

	@Override
	public void onResume() {
		MainActivity.getInstance().lockDrawer();
		MainActivity.getInstance().playerLoactionBtn.setVisibility(View.GONE);
		setSignUpTextView();
		// The fields are refilled from email and pass on every resume, so what was typed before
		// the pause, or values loaded in onCreateView or setEmailPassword, appear here.
		emailText.setText(email);
		passwordText.setText(pass);
		super.onResume();
	}

	@Override
	public void onPause() {

		System.out.println("LoginFragment.onPause() : "
				+ emailText.getText().toString());
		// Keeps what was typed, for onResume to put back.
		email = emailText.getText().toString();
		pass = passwordText.getText().toString();
		super.onPause();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.login_fragment, container, false);

		emailText = (EditText) view.findViewById(R.id.emailField);
		passwordText = (EditText) view.findViewById(R.id.passwordField);
		submitButton = (Button) view.findViewById(R.id.loginButton);
		mForgetTextView = (TextView) view.findViewById(R.id.forgetlink);
		mVersionText = (TextView) view.findViewById(R.id.version);
		mSignInOut = (TextView) view.findViewById(R.id.signInOut);
		signInToMoodMix = (TextView) view.findViewById(R.id.signInToMoodMix);
		mLanguageChooserBtn = (Button) view
				.findViewById(R.id.language_chooser_btn);
		mSelectedLangBtn = (Button) view.findViewById(R.id.language_selected_btn);
		passwordText.setTypeface(emailText.getTypeface());
		signUpTextView = (TextView) view.findViewById(R.id.signUpLink);
		mSelectedLangBtn.setText(getDeviceLanguage());
		// The stored index is a string; an empty value or "0" leaves the current locale, any other
		// value is parsed and applied through setLanguage.
		String currentSelectedLanguage = MixApplication.getStringValue("currentLanguageIndex");
		if (!"".equals(currentSelectedLanguage) && !"0".equals(currentSelectedLanguage)) {
			setLanguage(Integer.parseInt(currentSelectedLanguage));
		}

		// Stored credentials are copied only when both exist; onResume then writes them into the
		// fields.
		if (MixApplication.getStringValue("username") != null
				&& MixApplication.getStringValue("password") != null) {
			email = MixApplication.getStringValue("username");
			pass = MixApplication.getStringValue("password");
		}

		emailText.setFocusable(true);
		emailText.requestFocus();

		// The banner text tells apart a screen reached by signing out from one shown before the
		// first sign-in.
		if (MainActivity.getInstance().isLogOut) {
			mSignInOut.setText(getActivity().getString(
					R.string.signout_success));

		} else {
			mSignInOut.setText(getActivity().getString(
					R.string.need_signin_before_continue));
		}

		String version = getAppVersion();
		String versionTxt = getActivity().getString(R.string.version);
		mVersionText.setText(versionTxt + version);

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					email = emailText.getText().toString();
					pass = passwordText.getText().toString();

					// Checks run in order and stop at the first failure: empty field, email not
					// matching the pattern, password under 6 characters, then either over 100
					// characters.
					if (email.equals("") || pass.equals("")) {
						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.enter_username_pswd),
								Toast.LENGTH_SHORT).show();
					} else if (!isValidEmail(email)) {
						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.emaiid_is_not_valid),
								Toast.LENGTH_SHORT).show();
					} else if (pass.length() < 6) {
						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.pass_must_be_at_least_six_char),
								Toast.LENGTH_SHORT).show();
					} else if (email.length() > 100
							|| pass.length() > 100) {
						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.enter_correct_username_pswd),
								Toast.LENGTH_SHORT).show();
					} else {
						// Passes the field texts read again at this point, which equal email and
						// pass set above.
						mLoginlistner.onLoginClick(emailText.getText()
								.toString(), passwordText.getText().toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mForgetTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a password-reset page in the browser: the first portal's page when APP_URL
				// contains that portal's address, otherwise the other portal's page.
				if (MixApplication.APP_URL.contains("https://qa.portal.example")) {
					Uri uri = Uri
							.parse("https://qa.portal.example/users/password/new");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					Uri uri = Uri
							.parse("https://portal.example/users/password/new");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		mLanguageChooserBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent languageChooserIntent = new Intent(getActivity(),
						LanguageChooserActivity.class);
				languageChooserIntent.putExtra("SelectedValue",
						getDeviceLanguage());
				// Both language buttons start the same chooser, passing the current device
				// language label; the pick comes back in onActivityResult.
				startActivityForResult(languageChooserIntent, CHOOSE_LANGUAGE_REQUEST);
			}
		});

		mSelectedLangBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent languageChooserIntent = new Intent(getActivity(),
						LanguageChooserActivity.class);
				languageChooserIntent.putExtra("SelectedValue",
						getDeviceLanguage());
				startActivityForResult(languageChooserIntent, CHOOSE_LANGUAGE_REQUEST);
			}
		});

		signUpTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		try {
			SharedPreferences settings = getActivity().getSharedPreferences(
					"MoodMedia", Context.MODE_PRIVATE);
			// A saved LanguageID replaces the device language label set earlier; ids outside 0 to
			// 5 leave that label as it is.
			if (settings.contains("LanguageID")) {
				int selectedLanguageID = settings.getInt("LanguageID", 0);
				
				switch (selectedLanguageID) {
				case 0:
					mSelectedLangBtn.setText("English");
					break;
				case 1:
					mSelectedLangBtn.setText("Francais");
					break;
				case 2:
					mSelectedLangBtn.setText("Deutsch");
					break;
				case 3:
					mSelectedLangBtn.setText("Nederlands");
					break;
				case 4:
					mSelectedLangBtn.setText("Spanish");
					break;
				case 5:
					mSelectedLangBtn.setText("Czech");
					break;

				default:
					break;

				}
				
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(),"Exception"," [LoginFragment] [onCreateView] [SharedPreference]: " + Calendar.getInstance().getTime()
					+ ", " + e.getMessage());
		}

		return view;

	}

	/**
	 * Builds an HTML anchor and sets LinkMovementMethod so the link is tappable; language index
	 * "1" selects a different sign-up page than all other indexes.
	 */
	private void setSignUpTextView() {

		if (MixApplication.getStringValue("currentLanguageIndex").equals("1")) {

			signUpTextView.setClickable(true);
			signUpTextView.setMovementMethod(LinkMovementMethod.getInstance());
			String text = "<a href='http://signup-fr.example/'>"
					+ getString(R.string.sign_up_link) + "</a>";
			signUpTextView.setText(Html.fromHtml(text));
		} else {
			signUpTextView.setClickable(true);
			signUpTextView.setMovementMethod(LinkMovementMethod.getInstance());
			String text = "<a href='http://shop.example/product/app/'>"
					+ getString(R.string.sign_up_link) + "</a>";
			signUpTextView.setText(Html.fromHtml(text));
		}

	}

	protected void openSignUpLink() {
		Uri uri = Uri.parse("https://signup.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}

	/**
	 * Clears both the saved values and the fields, so the next onResume does not restore old
	 * credentials.
	 */
	public void resetUserNamePassword() {
		email = "";
		pass = "";
		emailText.setText("");
		passwordText.setText("");

	}

	private void updateUi() {

	}

	private boolean isValidEmail(String target) {

		String EMAIL_REGEX = "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

		return Pattern.matches(EMAIL_REGEX, target);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CHOOSE_LANGUAGE_REQUEST) {
			// Only a RESULT_OK reply is used; it carries the label to show under "result" and the
			// language index under "index".
			if (getActivity().RESULT_OK == resultCode) {
				mSelectedLangBtn.setText(data.getStringExtra("result"));
				setLanguage(data.getIntExtra("index", 0));
			}
		}
	}

	/**
	 * Index 0 to 5 selects a locale and URL code; other values change neither, but are still saved
	 * as LanguageID and the texts are still refreshed.
	 */
	private void setLanguage(int currentSelectedLanguage) {
		Resources resource = getActivity().getResources();
		// Edits a copy of the current configuration, which updateConfiguration then applies to the
		// activity's resources.
		Configuration configuration = new Configuration(
				resource.getConfiguration());
		switch (currentSelectedLanguage) {

		case 0:
			configuration.locale = Locale.ENGLISH;
			resource.updateConfiguration(configuration, null);
			MixApplication.setAppURL("en");
			break;

		case 1:
			configuration.locale = Locale.FRANCE;
			resource.updateConfiguration(configuration, null);
			MixApplication.setAppURL("fr");
			break;

		case 2:
			configuration.locale = new Locale("de", "DE");
			resource.updateConfiguration(configuration, null);
			MixApplication.setAppURL("ger");
			break;

		case 3:
			configuration.locale = new Locale("nl", "NL");
			resource.updateConfiguration(configuration, null);
			MixApplication.setAppURL("dut");
			break;

		case 4:
			configuration.locale = new Locale("es", "ES");
			resource.updateConfiguration(configuration, null);
			MixApplication.setAppURL("en");
			break;
		case 5:
			configuration.locale = new Locale("cs", "CZ");
			resource.updateConfiguration(configuration, null);
			MixApplication.setAppURL("cz");
			break;

		}
		SharedPreferences settings = getActivity().getSharedPreferences(
				"MoodMedia", Context.MODE_PRIVATE);
		// Commit the edits
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LanguageID", currentSelectedLanguage);
		// commit writes synchronously, so the saved LanguageID is in place before this method
		// returns.
		editor.commit();

		// Views inflated under the old locale keep their old strings, so each visible label and
		// hint is read again from the updated resources.
		mForgetTextView.setText(getActivity().getString(R.string.forgot_pswd));
		mLanguageChooserBtn.setText(getActivity().getString(R.string.language));
		emailText
				.setHint(getActivity().getString(R.string.email_field_hint));
		passwordText.setHint(getActivity().getString(
				R.string.password_field_hint));
		submitButton.setText(getString(R.string.sign_in));
		signInToMoodMix.setText(getString(R.string.sign_in_to_mood_mix));
		String version = getAppVersion();
		String versionTxt = getActivity().getString(R.string.version);
		mVersionText.setText(versionTxt + version);
	}

	/**
	 * Only loads the stored credentials into email and pass; the fields show them at the next
	 * onResume.
	 */
	public void setEmailPassword() {
		System.out.println(">>>>> LoginFragment.setEmailPassword() 111 ");
		email = MixApplication.getStringValue("username");
		pass = MixApplication.getStringValue("password");

		System.out.println(">>>>> LoginFragment.setEmailPassword() 2222 ");
	}

	/**
	 * Reads versionName from the package manager and also writes it to mVersionText; if the
	 * package cannot be found it logs and returns an empty string.
	 */
	private String getAppVersion() {
		String version = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			version = pInfo.versionName;
			mVersionText.setText(getActivity().getString(R.string.version)
					+ version);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(MainActivity.getInstance(),"Exception"," [LoginFragment] [onCreateView] : " + Calendar.getInstance().getTime()
					+ ", " + e.getMessage());
		}
		return version;
	}

	/**
	 * Maps the default locale's language code to the label shown on the button; any code not
	 * listed gives "English".
	 */
	private String getDeviceLanguage() {
		String selectedLanguage = "English";
		String currentLanguage = Locale.getDefault().getLanguage();

		if (currentLanguage.equalsIgnoreCase("en")) {
			selectedLanguage = "English";
		} else if (currentLanguage.equalsIgnoreCase("fr")) {
			selectedLanguage = "Francais";
		} else if (currentLanguage.equalsIgnoreCase("de")) {
			selectedLanguage = "Deutsch";
		} else if (currentLanguage.equalsIgnoreCase("nl")) {
			selectedLanguage = "Nederlands";
		} else if (currentLanguage.equalsIgnoreCase("es")) {
			selectedLanguage = "Spanish";
		} else if (currentLanguage.equalsIgnoreCase("cs")) {
			selectedLanguage = "Čeština";
		}

		return selectedLanguage;
	}

	
	/**
	 * Uses the same index order as setLanguage, with any unlisted language giving 0.
	 */
	private int getDeviceLanguageIndex() {
		int selectedLanguage = 0;
		String currentLanguage = Locale.getDefault().getLanguage();

		if (currentLanguage.equalsIgnoreCase("en")) {
			selectedLanguage = 0;
		} else if (currentLanguage.equalsIgnoreCase("fr")) {
			selectedLanguage = 1;
		} else if (currentLanguage.equalsIgnoreCase("de")) {
			selectedLanguage = 2;
		} else if (currentLanguage.equalsIgnoreCase("nl")) {
			selectedLanguage = 3;
		} else if (currentLanguage.equalsIgnoreCase("es")) {
			selectedLanguage = 4;
		} else if (currentLanguage.equalsIgnoreCase("cs")) {
			selectedLanguage = 5;
		}

		return selectedLanguage;
	}

}
