/*
 * Settings screen for a calculator-style vault. It fills its switches and labels from the default
 * SharedPreferences and writes each change back through one shared editor, committing at once.
 * Tapping a row only flips the matching switch, so onCheckedChanged is where switch settings are
 * stored. Face-down works in three steps: the switch sets faceDownEnabled, the lifecycle methods
 * register the accelerometer listener while it is true, and SensorMonitor runs the action picked
 * through FaceDownActionDialog (selectedPos 0 home screen, 1 another app, 2 a website). On stop, a
 * delayed task checks call state, the foreground package and the screen, and may finish this
 * screen and MainActivity.
 */
package com.drasaria.lockapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import adapter.AppListAdapter;

import calculator.applock.AppLockHelper;
import calculator.applock.ApplockSettingActivity;

import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, FaceDownActionDialog.OptionListener {

	SwitchCompat nightSwitch, fingerSwitch, faceDownSwitch, equalSwitch;
	SharedPreferences prefs;
	/**
	 * One editor shared by every handler; values put in one callback are written by whichever
	 * commit runs next, including saveEdits.
	 */
	SharedPreferences.Editor editor;
	Context context;
	View nightModeView;
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;
	TextView emailText, intervalText, actionText;
	private static String securityQuestion = null, securityAnswer = null;
	ToggleButton stealthToggle;
	private static String extraText = "";
	/**
	 * Set in onCreate to the screen just created, and passed as the context to AppLockHelper.setup
	 * and DialogUtils.showSimpleHintDialog.
	 */
	public static SettingActivity instance;
	private Dialog closeDialog;
	/**
	 * Request code that onActivityResult matches to recognise the result of the email setup
	 * screen.
	 */
	private static final int REQUEST_SET_EMAIL = 87;
	private InterstitialAd interstitialAd;
	String lastUrl;
	boolean faceDownEnabled;
	/**
	 * selectedPos is the face-down action index (0, 1 or 2), saved under "selectedPos";
	 * dialogChoice records the dialog option most recently handled in onOptionSelected.
	 */
	public int selectedPos, dialogChoice;
	/**
	 * faceDownTriggered makes one face-down reading fire the action only once; hasAccelerometer is
	 * set in onCreate from the sensor list.
	 */
	boolean faceDownTriggered, hasAccelerometer;
	PowerManager powerManager;
	SensorManager sensorManager;
	/**
	 * One listener instance, so the object unregistered in onStop and onCheckedChanged is the same
	 * one that was registered.
	 */
	private SensorEventListener sensorListener = new SensorMonitor();
	Sensor accelerometer;
	TelephonyManager telephonyManager;
	String websiteUrl, selectedPackage;
	RelativeLayout adFreeLayout;
	/**
	 * Set to 1 after an app is picked and to 2 after the website dialog's OK is pressed.
	 */
	int lastSelection;
	/**
	 * Shared by rows that explain, through their tag, why their switch is disabled.
	 */
	View.OnClickListener tagClickListener=new TagToastClickListener();

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Stops accelerometer readings while the screen is hidden, then has AppLockHelper.runOnceAfter
	 * run ExitCheckTask once after 1000 ms, so the check sees the state one second after this
	 * screen stopped.
	 */
	public void onStop() {
		super.onStop();
		if (faceDownEnabled) {
			sensorManager.unregisterListener(sensorListener);
		}
		if (telephonyManager != null) {
			AppLockHelper.runOnceAfter(new ExitCheckTask(), 1000L);
		}
	}

	@Override
	protected void onPause() {
		// Set before super.onPause so the exit animation is used as the screen leaves.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the latch here lets the face-down action fire again each time the screen comes
		// back.
		faceDownTriggered = false;
		if(faceDownEnabled){
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Builds the screen from stored preferences. Every row is wired to onClick, and each switch
	 * gets its stored state before its listener is attached, so restoring a value does not enter
	 * onCheckedChanged, write it back or show a toast. It then fills the email, interval and
	 * action labels, looks up an accelerometer, registers the sensor if face-down is already on,
	 * and starts the banner ad.
	 */
	@TargetApi(23)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		instance = this;

		findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		nightModeView = findViewById(R.id.viewNightMode);
		adFreeLayout=(RelativeLayout)findViewById(R.id.rlAdFree);
		adFreeLayout.setOnClickListener(this);
		// The ad-free row stays hidden when "hideAd" is true, which is also its default, or when
		// AppPaths.showAds is false.
		if(prefs.getBoolean("hideAd",true)||!AppPaths.showAds){
			adFreeLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.rl_changePassword).setOnClickListener(this);
		findViewById(R.id.rlFaceDown).setOnClickListener(this);
		findViewById(R.id.rlFaceDownAction).setOnClickListener(this);
		findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);
		findViewById(R.id.rl_recovery).setOnClickListener(this);
		findViewById(R.id.rlNightMode).setOnClickListener(this);
		findViewById(R.id.rl_interval).setOnClickListener(this);
		findViewById(R.id.rlEqual).setOnClickListener(this);
		findViewById(R.id.rl_rateApp).setOnClickListener(this);
		findViewById(R.id.btnApplocksettings).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlHint).setOnClickListener(this);
		findViewById(R.id.fr_rate).setOnClickListener(this);

		nightSwitch = (SwitchCompat) findViewById(R.id.night_btn);
		AppLockHelper.setup(instance);
		nightSwitch.setChecked(AppLockHelper.nightMode);
		nightModeView.setVisibility(View.GONE);
		AppLockHelper.applyNightMode(nightModeView);
		fingerSwitch = (SwitchCompat) findViewById(R.id.finger_btn);
		nightSwitch.setOnCheckedChangeListener(this);
		faceDownSwitch = (SwitchCompat) findViewById(R.id.face_btn);
		// faceDownEnabled follows the switch (see onCheckedChanged), so onResume and onStop
		// register and unregister the listener only while face-down is on.
		faceDownEnabled = prefs.getBoolean("faceDown", false);
		faceDownSwitch.setChecked(faceDownEnabled);
		faceDownSwitch.setOnCheckedChangeListener(this);

		equalSwitch=(SwitchCompat)findViewById(R.id.equal_btn);
		equalSwitch.setChecked(prefs.getBoolean("needEqual",false));
		equalSwitch.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.tvQue)).setText(prefs.getString("seq_question", "Doesn't save any question yet."));
		((TextView) findViewById(R.id.tvAns)).setText(prefs.getString("seq_answer", "default"));
		final View fingerRLayout = findViewById(R.id.rlFingerMode);
		// Below API 23, without fingerprint hardware, or without a secure keyguard plus an
		// enrolled fingerprint, the switch is disabled and the row shows its tag as a toast. Only
		// when all checks pass does the row toggle the switch, and only then is "isFinger" loaded.
		if (Build.VERSION.SDK_INT >= 23) {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if (!fingerprintManager.isHardwareDetected()) {
				fingerSwitch.setClickable(false);
				fingerSwitch.setEnabled(false);
				fingerRLayout.setTag("Suitable FingerPrint hardware not detected in your phone");
				fingerRLayout.setOnClickListener(tagClickListener);
			} else {
				if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
					fingerRLayout.setTag(getResources().getString(R.string.please_set_atLeast));
					fingerRLayout.setOnClickListener(tagClickListener);
					fingerSwitch.setClickable(false);
					fingerSwitch.setEnabled(false);
				} else {
					fingerRLayout.setOnClickListener(this);
					fingerSwitch.setChecked(prefs.getBoolean("isFinger", false));
					fingerSwitch.setOnCheckedChangeListener(this);
				}
			}
		} else {
			fingerSwitch.setClickable(false);
			fingerSwitch.setEnabled(false);
			fingerRLayout.setTag("Suitable FingerPrint hardware not detected in your phone");
			fingerRLayout.setOnClickListener(tagClickListener);
		}

		emailText = (TextView) findViewById(R.id.textView5);
		emailText.setText(prefs.getString("regEmail", getResources()
				.getString(R.string.you_did_not_set_any_emailId_to_recover_password)));
		intervalText = (TextView) findViewById(R.id.tvIntervalTime);
		actionText = (TextView) findViewById(R.id.tvFDAction);
		// The interval defaults to 2 seconds, and the label is the stored number plus " sec"; a
		// stored 60 shows "60 sec" here, while the dialog labels that choice "1 min".
		intervalText.setText(prefs.getInt("interval", 2) + " sec");
		selectedPos = prefs.getInt("selectedPos", 0);
		// Picks the label from selectedPos: 0 gives the close-app text, 1 the another-app text
		// plus the stored app name, and any other value the website text plus the stored URL.
		actionText.setText(selectedPos == 0 ? getResources().getString(
				R.string.action_close_app) : selectedPos == 1 ? getResources()
				.getString(R.string.action_another_app)
				+ prefs.getString("app_name", "")
				: getResources().getString(R.string.action_website)
				+ prefs.getString("URL_Name", ""));

		// If the sensor lookup throws, the exception is swallowed, hasAccelerometer stays false
		// and accelerometer stays null.
		try {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (list.size() > 0) {
				hasAccelerometer = true;
				accelerometer = list.get(0);
			} else {
				hasAccelerometer = false;
			}
		} catch (Exception e) {
		}

		if (faceDownEnabled) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		loadBannerAd();

	}
	/**
	 * Toggle rows only flip their switch, and setChecked then fires onCheckedChanged, which stores
	 * the value. The fingerprint row reaches this method only when onCreate gave it this listener,
	 * that is, when fingerprint use is fully set up.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btnApplocksettings:
				startActivity(new Intent(getApplicationContext(), ApplockSettingActivity.class));
				overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
				break;
			case R.id.rlEqual:
				equalSwitch.setChecked(equalSwitch.isChecked()?false:true);
				break;
			case R.id.rlFingerMode:
				fingerSwitch.setChecked(fingerSwitch.isChecked()?false:true);
				break;

			case R.id.rlNightMode:
				nightSwitch.setChecked(nightSwitch.isChecked()?false:true);
				break;
			case R.id.rlFaceDown:
				faceDownSwitch.setChecked(faceDownSwitch.isChecked()?false:true);
				break;
			case R.id.rlFaceDownAction:
				// The current selectedPos goes to the dialog as "position" so it can mark the
				// current choice; the user's pick comes back through onOptionSelected.
				FragmentManager fm = getFragmentManager();
				FaceDownActionDialog faceDownActionDialog = new FaceDownActionDialog();

				// Pass the current selection to the dialog.
				Bundle args = new Bundle();
				args.putInt("position", selectedPos);
				faceDownActionDialog.setArguments(args);
				faceDownActionDialog.show(fm, "alert_dialog_radio");
				break;

			case R.id.fr_rate:
				showRateDialog();
				break;

			case R.id.rl_uninstall_protection:
				// Clears "isNew" and commits it before the uninstall protection screen opens.
				editor.putBoolean("isNew", false);
				editor.commit();
				startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
				break;
			case R.id.rl_rateApp:
				// Opens this package's store page with a VIEW intent on a web address, so any app
				// that handles such links can open it.
				Intent rateIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName()));
				startActivity(rateIntent);
				break;
			case R.id.rl_changePassword:
				startActivity(new Intent(getApplicationContext(), ChangePasscodeActivity.class));
				overridePendingTransition(R.anim.activitychange, 0);
				break;
			case R.id.rl_recovery:
				// Started for a result so onActivityResult can refresh the shown address;
				// SetEmailActivity receives "fromReset" set to true.
				Intent recoveryIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
				recoveryIntent.putExtra("fromReset", true);
				startActivityForResult(recoveryIntent, REQUEST_SET_EMAIL);
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);
				break;
			case R.id.rl_interval:
				showIntervalDialog();
				break;

			case R.id.rlHint:
				DialogUtils.showSimpleHintDialog(instance);
				break;

			case R.id.rlBack:
				onBackPressed();
				break;

			default:
				break;
		}
	}
	/**
	 * Shows a borderless, untitled dialog from close_dialog. It is kept in closeDialog so
	 * CloseDialogClickListener can dismiss it; all three buttons share that listener, which tells
	 * them apart by id, and the rating bar goes to RateBarListener.
	 */
	public void showRateDialog(){
		closeDialog = new Dialog(SettingActivity.this,
				R.style.Dialog_No_Border);
		closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflaterAndroid = LayoutInflater
				.from(SettingActivity.this);
		View promptView = layoutInflaterAndroid.inflate(
				R.layout.close_dialog, null);

		Button btnYes = (Button) promptView.findViewById(R.id.cadbtnYes);
		Button btnNo = (Button) promptView.findViewById(R.id.cadbtnNo);
		Button btnMore=(Button)promptView.findViewById(R.id.cadbtnMore);
		RatingBar ratingBar=(RatingBar)promptView.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RateBarListener());
		btnYes.setOnClickListener(new CloseDialogClickListener());
		btnNo.setOnClickListener(new CloseDialogClickListener());
		btnMore.setOnClickListener(new CloseDialogClickListener());
		closeDialog.setContentView(promptView);
		closeDialog.show();
	}


	/**
	 * Called for taps on a switch and for every setChecked that changes a wired switch, such as
	 * the ones in onClick. Each branch puts its values and the commit at the end writes them, so
	 * in the face_btn branch a second commit follows the branch's own.
	 */
	@TargetApi(12)
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		int id = compoundButton.getId();

		switch (id) {
			case R.id.equal_btn:
				editor.putBoolean("needEqual", checked);
				if(checked){
					Toast.makeText(getApplicationContext(),"Remember to press = button after enter correct password into calculator",Toast.LENGTH_LONG).show();
				}
				break;
			// Sets AppLockHelper.nightMode in memory and fades the overlay to alpha 1 or 0;
			// turning night mode off only fades it out and leaves the view's visibility as it was.
			case R.id.night_btn:
				AppLockHelper.nightMode = checked;
				editor.putBoolean("isNightMode", checked);

				if (checked) {
					nightModeView.setVisibility(View.VISIBLE);

					nightModeView.animate()
							.alpha(1f);
				} else {
					nightModeView.animate()
							.alpha(0f);

				}
				break;
			case R.id.face_btn:
				// Without an accelerometer the switch is set back to false. That change comes back
				// into this method with checked false, which stores "faceDown" as false and
				// unregisters the listener.
				if (checked) {
					if (!hasAccelerometer) {
						Toast.makeText(getApplicationContext(),
								"Accelerometer sensor is not preset to avail this function.",
								Toast.LENGTH_LONG).show();
						faceDownSwitch.setChecked(false);
					} else {
						editor.putBoolean("faceDown", true);
						editor.commit();
						faceDownEnabled = true;
						sensorManager.registerListener(sensorListener, accelerometer,
								SensorManager.SENSOR_DELAY_NORMAL);
					}
				} else {
					editor.putBoolean("faceDown", false);
					editor.commit();
					faceDownEnabled = false;
					sensorManager.unregisterListener(sensorListener);
				}
				break;
			case R.id.finger_btn:
				editor.putBoolean("isFinger", checked);
				if (!checked)
					Toast.makeText(getApplicationContext(), "Fingerprint Disabled",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), "Fingerprint enabled for calculator and App lock",
							Toast.LENGTH_SHORT).show();
				break;
			case R.id.stealth_btn:
				editor.putBoolean("stealthMode", checked);
				break;
			default:
				break;
		}
		// Writes whatever the chosen branch put.
		editor.commit();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful email setup refreshes the shown address.
		if (requestCode == REQUEST_SET_EMAIL && resultCode == RESULT_OK) {
			emailText.setText(prefs.getString("regEmail", getResources()
					.getString(R.string.you_did_not_set_any_emailId_to_recover_password)));
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onFailure(int i, Throwable throwable) {
		return;
	}

	/**
	 * Writes any values still pending on the shared editor.
	 */
	public void saveEdits() {
		editor.commit();
	}

	private void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onOptionSelected(int pos) {
		dialogChoice=pos;
		switch (pos) {
			case 0:
				selectedPos = 0;
				// Besides selectedPos 0, also saves "CloseAppIns" with the value "CLS_APP".
				editor.putString("CloseAppIns", "CLS_APP");
				editor.putInt("selectedPos", selectedPos);
				editor.commit();
				actionText.setText(getResources().getString(R.string.action_close_app));
				break;
			case 1:
				showAppPicker();
				if(selectionPending){
					dialogChoice= selectedPos;
				}else{
					dialogChoice= pos;
				}
				break;
			case 2:
				showWebsiteDialog();
				if(selectionPending){
					dialogChoice=selectedPos;
				}else{
					dialogChoice=pos;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Set to true by an app pick or when the face-down action opens the website; cleared by Cancel
	 * or by an invalid URL in the website dialog.
	 */
	boolean selectionPending=false;
	/**
	 * The builder gives both buttons null listeners, and onShow replaces them, because AlertDialog
	 * dismisses itself when its own button handling runs. With the replaced listener, an invalid
	 * URL keeps the dialog open and shows a toast.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showWebsiteDialog() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("New Website");
		builder.setMessage("Enter your URL here")
				.setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null);
		builder.setCancelable(false);

		final EditText urlInput = new EditText(getApplicationContext());
		urlInput.setTextColor(Color.BLACK);
		urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(urlInput);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(final DialogInterface dialog) {
				Button OK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				final EditText input = urlInput;
				OK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String urlString = input.getEditableText().toString();

						if (Patterns.WEB_URL.matcher(urlString).matches()) {

							if (urlString.startsWith("https://") || urlString.startsWith("http://")) {
							} else {
								urlString = "http://" + urlString;
							}
							websiteUrl = urlString;
							dialog.dismiss();
							selectedPos = 2;
							editor.putString("URL_Name", websiteUrl);
							editor.putInt("selectedPos", selectedPos);
							editor.commit();
							actionText.setText(getResources().getString(R.string.action_website) + urlString);
						} else {
							Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
							selectionPending=false;
							dialogChoice=2;
						}

						// Runs whether or not the URL was accepted.
						lastSelection = 2;
					}
				});
				Button CANCEL = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

				CANCEL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						selectionPending=false;
					}
				});
			}

		});

		alertDialog.show();
	}

	/**
	 * Lists launchable apps in a plain dialog. A tap saves the package name and its label, sets
	 * selectedPos to 1 and commits, and then builds the label text from the saved app name.
	 */
	public void showAppPicker() {
		List<ApplicationInfo> applist = getLaunchableApps(this);
		ListAdapter listadapter = new AppListAdapter(this, applist,
				getPackageManager());
		final Dialog appListDialog = new Dialog(this);
		appListDialog.setContentView(R.layout.app_layout);
		ListView lv = (ListView) appListDialog.findViewById(R.id.lvApp);
		lv.setAdapter(listadapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
									View view, int position,
									long id) {

				ApplicationInfo appInfo = (ApplicationInfo) ((AppListAdapter) parent
						.getAdapter()).getItem(position);
				selectedPackage = appInfo.packageName;
				editor.putString("Package_Name",selectedPackage);
				editor.putString("app_name",(String) appInfo.loadLabel(getPackageManager()));
				selectionPending=true;
				selectedPos = 1;
				editor.putInt("selectedPos", selectedPos);
				editor.commit();
				lastSelection=1;
				appListDialog.dismiss();
				actionText.setText(getResources().getString(R.string.action_another_app)
						+ prefs.getString("app_name", ""));
			}
		});
		appListDialog.show();
	}

	/**
	 * Keeps only installed apps for which the package manager returns a launch intent, in the
	 * order it listed them; if nothing is installed the result is an empty list. The loop ends
	 * only through the return once the iterator is used up.
	 */
	public List<ApplicationInfo> getLaunchableApps(Context context) {
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> installedApps = packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA);
		ArrayList<ApplicationInfo> launchableApps = new ArrayList<ApplicationInfo>();
		Iterator<ApplicationInfo> iterator = installedApps.iterator();

		while (true) {
			if (!iterator.hasNext()) {
				return launchableApps;
			}
			ApplicationInfo appInfo = iterator.next();
			if (packageManager
					.getLaunchIntentForPackage(appInfo.packageName) == null)
				continue;
			launchableApps.add(appInfo);
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showIntervalDialog() {
		final CharSequence[] items = { "1 sec", "2 sec", "4 sec", "8 sec", "20 sec", "40 sec",
				"1 min" };
		final int seconds[] = { 1, 2, 4, 8, 20, 40, 60 };

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("Select Slideshow Interval");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				dialog.dismiss();
				intervalText.setText(items[pos]);
				editor.putInt("interval", seconds[pos]);
				editor.commit();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The AdView's layout visibility stays as it is until the listener reports a loaded ad and
	 * makes it visible.
	 */
	private void loadBannerAd() {
		final AdRequest adRequest = new AdRequest.Builder().build();
		final AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);
		final AdView finalAdView = adView;
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				finalAdView.setVisibility(View.VISIBLE);
			}
		});
	}


	/**
	 * Does nothing unless interstitialAd exists and has finished loading.
	 */
	private void showInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Run once by onStop after one second. If a call is active or another package is in the
	 * foreground, it finishes MainActivity.instance and this screen. If the screen is off, it
	 * starts CalculatorActivity and finishes both. Any exception from these checks is caught and
	 * printed.
	 */
	class ExitCheckTask extends TimerTask {
		ExitCheckTask() {
		}

		public void run() {
			try {
				if ((AppLockHelper.isInCall(telephonyManager))
						|| (!AppLockHelper.getForegroundPackage(getApplicationContext())
						.equals(getPackageName()))) {
					MainActivity.instance.finish();
					finish();
				}
				if (!AppLockHelper.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
					MainActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the clicked view's tag as a long toast; the view needs a String tag, which onCreate
	 * sets on the fingerprint row before attaching this listener.
	 */
	class TagToastClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String msg=(String)v.getTag();
			Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Acts on the accelerometer's z axis, in m/s². With the screen facing up, z is near +9.8,
	 * which falls in the first range and does nothing. Face down, z is near -9.8 and the stored
	 * action runs once until onResume clears the latch; for example, z = -9.8 fires it, while a
	 * tilted z = -8.5 does not.
	 */
	class SensorMonitor implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int i) {
		}

		public void onSensorChanged(SensorEvent sensorEvent) {
			float z = sensorEvent.values[2];
			if ((z > 9.0F) && (z < 10.0F)) {
			} else if ((z > -10.0F) && (z < -9.0F)) {
				if (!faceDownTriggered) {
					// Only onResume clears faceDownTriggered, so the face-down action runs once
					// each time the screen is shown.
					faceDownTriggered = true;
					// Action 1 opens the saved package, 2 opens the saved URL with a VIEW intent,
					// and 0 brings up the home screen. Branch 2 leaves selectedPos at 2, so only
					// one branch runs for each trigger.
					if (selectedPos == 1) {
						AppLockHelper.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
					}if (selectedPos == 2) {
						lastUrl = prefs.getString("URL_Name", null);
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse(lastUrl)));
						selectionPending=true;
						selectedPos = 2;
					}
					if (selectedPos == 0) {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}
		}
	}
	/**
	 * At 3 stars or more it opens the market: details page, and if no app handles it
	 * (ActivityNotFoundException) it opens the web page instead. Lower ratings do nothing, and
	 * fromUser is not checked.
	 */
	class RateBarListener implements RatingBar.OnRatingBarChangeListener{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
			if(rate>=3){
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
			}
		}
	}
	/**
	 * No only dismisses. Yes dismisses and finishes this screen. More dismisses and opens a
	 * developer page. closeDialog must already have been set by showRateDialog.
	 */
	class CloseDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.cadbtnNo:
					closeDialog.dismiss();
					break;
				case R.id.cadbtnYes:
					closeDialog.dismiss();
					finish();
					break;
				case R.id.cadbtnMore:
					closeDialog.dismiss();
					Intent i=new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
					startActivity(i);
					break;
				default:
			}
		}
	}

	/**
	 * Shows the interstitial as soon as it loads, using showInterstitial's loaded check.
	 */
	class InterstitialAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			showInterstitial();
		}
	}
}
