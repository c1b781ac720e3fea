/*
 * Launch screen that brands its welcome text by a stored customization name and chooses the next
 * screen from a stored app state. onCreate first handles an exit request and loads preference
 * defaults. It then styles the continue button and welcome message for the customization name,
 * reads the app state from ResponseSharedPref, and for every state except NO_VALUE finishes itself
 * and opens the permission, setup, greeting or navigation screen. With NO_VALUE the splash stays
 * up until splashContinue moves the state forward. splashContinue uses the mResponseSharedPref
 * that onCreate creates, so onCreate must run first.
 */
package com.sydera.vvm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.MoviusConfiguration;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.ToggleLogSender;

public class SplashScreen extends Activity implements View.OnClickListener {
	private static final GenericLogger logger = GenericLogger
			.getLogger(SplashScreen.class);

	/**
	 * Created in onCreate and read again by splashContinue; both branch on the app state string it
	 * returns.
	 */
	private ResponseSharedPref mResponseSharedPref;
	/**
	 * Set just before the logo listener is attached, so any logo tap that reaches onClick finds it
	 * non-null.
	 */
	private ToggleLogSender toggleLogSender;

	/**
	 * Both views come from the splash layout and are restyled per customization name; if the name
	 * matches no branch, they keep what the layout defines.
	 */
	private ImageButton next_to_setup;
	private TextView welcomeMessage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// finish() only marks the activity to close, so onCreate returns at once after the
		// exit request.
		if (getIntent() != null) {
			String exit = getIntent().getStringExtra("exit");
			// Only the exact string "true" exits; a missing extra or any other value falls through
			// to the normal start.
			if (exit != null && exit.equals("true")) {
				logger.d("user calls finish to exit the app in splashscreen");
				this.finish();
				return;
			}
		}

		// With readAgain false, the defaults in the preferences XML are applied only if defaults
		// have never been set, so values the user already stored are not overwritten.
		PreferenceManager.setDefaultValues(this,
				R.xml.preferences, false);

		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}
		welcomeMessage = (TextView) findViewById(R.id.ServiceSlogan);
		next_to_setup = (ImageButton) findViewById(R.id.splash_continue);
		// The file name is looked up through the properties accessor under the key
		// "ResponseSharedPref.PREF", not written inline.
		SharedPreferences customizationSharedPrefs = getSharedPreferences(
				SharePreferencesProperiesAccessor
						.getString("ResponseSharedPref.PREF"),
				Context.MODE_PRIVATE);
		// With no stored name, the default is the value tested by the first branch, so a fresh
		// install takes that branch.
		String customerId = customizationSharedPrefs.getString("CUSTOMIZATION_NAME", "MOVIUS");

		logger.d("Build config name: samplecarrier"
				+ " \n CustomerID: " + customerId + " \n cellular only: "
				+ MoviusConfiguration.CellularOnly + " \n Force to Cellular: "
				+ MoviusConfiguration.ForceToCellularDataConnect
				+ "\n Content provider authority: com.example.samplecarrier");

		// Matching uses equalsIgnoreCase, so a name stored in lower case still matches its
		// upper-case constant. Two names pass true as the third drawable argument and the rest
		// pass false. Several names share the same slogan string, and a name matching no branch
		// changes nothing here.
		if (customerId.equalsIgnoreCase("MOVIUS")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			// Selecting the view and giving it a scrolling movement method lets a slogan longer
			// than the view be scrolled.
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_New));
		} else if (customerId.equalsIgnoreCase("CHOICEPHONE")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, true);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_New));
		} else if (customerId.equalsIgnoreCase("OPENMOBILE")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_New));
		} else if (customerId.equalsIgnoreCase("UNITEDWIRELESS")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_New));
		} else if (customerId.equalsIgnoreCase("PANHANDLE")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_New));
		} else if (customerId.equalsIgnoreCase("NORTHWESTCELL")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_new_cell));
		} else if (customerId.equalsIgnoreCase("CHATMOBILITY")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, true);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_new_chat));
		} else if (customerId.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_bluegrass_cellular));
		} else if (customerId.equalsIgnoreCase("MONACOTELECOM")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.service_slogan_New_monaco));
		} else if (customerId.equalsIgnoreCase("NEXTECHWIRELESS")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.nextech_welcome_message));
		} else if (customerId.equalsIgnoreCase("TBAYTEL")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.tbaytel_new_splash_message));
		} else if (customerId.equalsIgnoreCase("TRIANGLEMOBILE")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.triangle_mobile_new_splash_message));
		} else if (customerId.equalsIgnoreCase("CELLULARONE")) {
			new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(null,next_to_setup, false);
			welcomeMessage.setSelected(true);
			welcomeMessage.setMovementMethod(new ScrollingMovementMethod());
			welcomeMessage.setText(getResources().getString(
					R.string.cellularone_welcome_screen_message));
		}

		// Example: "PermissionRequestState" opens PermissionScreen, and "PROVISIONED" falls to the
		// final else and opens Setup. Only "NO_VALUE" leaves the splash showing, and nothing moves
		// until splashContinue runs.
		String appState = mResponseSharedPref.getAppState();
		if (appState.equals("ACTIVATED")) {
			logger.d("STATE is ACTIVATED so showing Home");

			// When this flag is set, the branch reads detectedSimChange from a separate
			// preferences file, but whatever that holds, it ends by opening NavigationActivity.
			if (MoviusConfiguration.getafterTimerExpireAskForConfirmation()) {
				logger.d("CheckSimNumberChanged() completed");

				SharedPreferences pref = this.getSharedPreferences(
						"MoviusVVMpref", Context.MODE_PRIVATE);
				boolean querySimPref = pref.getBoolean("detectedSimChange",
						false);

				if (querySimPref == true) {
					finish();
					Intent mIntent = new Intent(Intent.ACTION_MAIN);
					mIntent.addCategory(Intent.CATEGORY_HOME);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("exit", "true");
					logger.d(" Toast showing Sim is temporarly changed splashScreen");

				}
				finish();
				startActivity(new Intent(this, NavigationActivity.class));
				logger.d("Screen goes to from splash screen to Navigation whien VIVO");

			} else {
				// Without the flag, a recorded NUT completion sends the user straight to
				// navigation; otherwise the state is read again and picks Setup, navigation or the
				// greeting screen.
				finish();

				if (mResponseSharedPref.getNutCompletion()) {
					startActivity(new Intent(this, NavigationActivity.class));
					logger.d("In Else Screen goes to Splash Screen to Navigation Acitivy");
				} else {
					String appState2 = mResponseSharedPref.getAppState();
						if (appState2.equals("PROVISIONED")) {
							logger.d("App state is PROVISIONED in setup splash screen ");
							startActivity(new Intent(this, Setup.class));
							finish();
							
						} else if (appState2.equals("ACTIVATED")) {
							// An activated state opens navigation only once finished recordings
							// are flagged; until then the greeting screen is shown.
							if(mResponseSharedPref.getFinishedRecordings()) {
							logger.d("App state is ACTIVATED in setup splash screen ");
							startActivity(new Intent(this,NavigationActivity.class));
							finish();
							}else {
								logger.d("App state is ACTIVATED in setup splash screen in else condition ");
								startActivity(new Intent(this, GreetingActivity.class));
								finish();
							}
						} else {
							logger.d("App state is  not ACTIVATED  and not PROVISIONED splash screen in last else condition ");
							startActivity(new Intent(this, GreetingActivity.class));
							finish();
						}
					}
			}
		} else if (!appState.equals("NO_VALUE")) {
			if (appState.equals("PermissionRequestState")) {
				startActivity(new Intent(this, PermissionScreen.class));
				finish();
			} else {
				startActivity(new Intent(this, Setup.class));
				finish();
			}
		}
		// Created after the navigation decision, so it exists even when the activity is already
		// finishing.
		toggleLogSender = new ToggleLogSender(this);
		ImageView imageView = (ImageView) findViewById(R.id.image_logo);
		imageView.setOnClickListener(this);
	}

	/**
	 * Takes a View, matching the click-handler signature, and reads the app state afresh on each
	 * comparison. Example: NO_VALUE becomes PermissionRequestState and opens PermissionScreen.
	 * STATUS_SMS_SENT becomes PROVISIONED and opens Setup.
	 */
	public void splashContinue(View view) {
		if(mResponseSharedPref.getAppState().equals("ACTIVATED")){
			logger.d("STATE is ACTIVATED so showing Home");
			finish();
			startActivity(new Intent(this, NavigationActivity.class));
		} else if (mResponseSharedPref.getAppState()
				.equals("NO_VALUE")) {
			// The state is written before leaving, so the next onCreate sees
			// PermissionRequestState and goes straight to PermissionScreen without waiting on the
			// splash.
			mResponseSharedPref.setAppState("PermissionRequestState");
			logger.d("STATE : changed to Permission from NONE");
			finish();
			startActivity(new Intent(this, PermissionScreen.class));
		} else if (mResponseSharedPref.getAppState().equals(
				"PROVISIONED")) {
			logger.d("STATE : PROVISIONED");
			finish();
			startActivity(new Intent(this, Setup.class));
		} else if (mResponseSharedPref.getAppState().equals(
				"DEACTIVATED")) {
			logger.d("STATE : DEACTIVATED");
			finish();
			startActivity(new Intent(this, NavigationActivity.class));
		} else if (mResponseSharedPref.getAppState().equals(
				"STATUS_SMS_SENT")) {
			logger.d("STATE : STATUS_SMS_SENT");

			logger.d("app state is STATUS_SMS_SENT so changing app state to provisioned");
			// Storing PROVISIONED means a later onCreate reaches the non-NO_VALUE else branch and
			// opens Setup directly.
			mResponseSharedPref
					.setAppState("PROVISIONED");

			finish();

			startActivity(new Intent(this, Setup.class));
		} else if (mResponseSharedPref.getAppState().equals(
				"SUBSCRIBER_UNKNOWN")) {
			logger.d("STATE : SUSPENDED");
			// The message text comes from the application context's resources, while the toast
			// itself is shown with this activity as its context.
			Toast toast = Toast.makeText(
					this,
					ApplicationContextProvider.getContext().getResources()
							.getString(R.string.please_activate_the_application),
					Toast.LENGTH_LONG);
			toast.show();
			finish();
			startActivity(new Intent(this, NavigationActivity.class));
		} else {
			// For an unmatched state nothing is stored and the activity is not finished, so the
			// splash remains on screen.
			logger.d("app state is not ACTIVATED,PROVISIONED,APP_STATE_NONE and DEACTIVATED");
		}
	}

	@Override
	public void onClick(View v) {

		// Only the logo id is handled. Its case has no break, but it falls only into the default
		// case, which just breaks, so each logo tap makes exactly one call.
		switch (v.getId()) {
		case R.id.image_logo:
			this.toggleLogSender.confirmHiddenGesture(); 
		default:
			break;
		}

	}

}
