/*
 * Settings screen for the app lock, storing each choice in the default SharedPreferences under
 * keys such as sound_flag_app, stealthMode, instaLock, uninstallProtection, isPattern, immediately
 * and isFrozen. Switches and dialogs write through one shared editor and commit at once. Lock
 * changes run as child activities started for a result, and onActivityResult chains them (check
 * the current pattern, then create a new one) and updates the label and rows. Freezing sets an
 * AlarmManager broadcast to AlarmReciever that turns the lock back on. Lifecycle methods reread
 * the accessibility state, run an optional face-down sensor action, and in onStop queue a check
 * that closes this app's screens once the user leaves or the screen goes off.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.lockapps.AlarmReciever;
import com.drasaria.lockapps.AppIntruderActivity;
import com.drasaria.lockapps.CalculatorActivity;
import com.drasaria.lockapps.CoverActivity;
import com.drasaria.lockapps.DialogUtils;
import com.drasaria.lockapps.MainActivity;
import com.drasaria.lockapps.SettingActivity;
import com.calculatorvault.hideapps.photosvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvolin.AdsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import secret.applock.lockpattern.LockPatternActivity;

public class ApplockSettingActivity extends Activity implements OnClickListener {
	/**
	 * Set when the face-down action fires and cleared only in onResume, so lying face down for a
	 * long time fires the action once, not on every sensor event.
	 */
	boolean sensorTriggered;
	/**
	 * Read from "selectedPos" in onCreate, and only when the faceDown preference is on; otherwise
	 * it stays 0.
	 */
	public int selectedPosition;
	/**
	 * Last URL read from "URL_Name" for the face-down action; it is reread from preferences each
	 * time the action fires.
	 */
	String pendingUrl;
	/**
	 * Set just before the user is sent to the system accessibility settings. While it is true, the
	 * onStop task does not finish the screens, so the user can come back here; onStart clears it
	 * on return.
	 */
	boolean awaitingAccessibility;
	PowerManager powerManager;
	SharedPreferences prefs;
	/**
	 * Refreshed in onCreate and onStart. It decides whether the accessibility row opens the
	 * disable dialog or the settings screen, and whether onDestroy sends the relock broadcast.
	 */
	boolean accessibilityEnabled;
	SwitchCompat soundSwitch, vibSwitch, stealthSwitch, uninstallSwitch, lockNewSwitch;
	TextView freezeText, relockText, accessibilityText,lockTypeText;
	/**
	 * One editor is shared by every listener and dialog; each write is followed by commit, so
	 * changes are saved synchronously, one at a time.
	 */
	Editor editor;
	TelephonyManager telephonyManager;
	View patternLayout,passcodeLayout,nightModeView;
	SensorManager sensorManager;
	Sensor faceDownSensor;
	/**
	 * Set in onCreate and used by the onStop task for the foreground check and as the context for
	 * DialogUtils.
	 */
	public static ApplockSettingActivity instance;
	/**
	 * Request code for checking the current pattern; a successful result leads to
	 * startPatternSetup, whose result comes back under patternRequestCode.
	 */
	private int changePatternRequestCode = 998;
	private final int passcodeRequestCode = 987;
	private final int patternRequestCode = 654;
	private InterstitialAd interstitialAd;
	private AdsUtils adsUtils;

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_setting);

		// The interstitial is set up here and shown only after the intruder or theme screen is
		// opened.
		interstitialAd = new InterstitialAd(ApplockSettingActivity.this);
		adsUtils = new AdsUtils(ApplockSettingActivity.this);
		adsUtils.setupInterstitial(interstitialAd);

		nightModeView = findViewById(R.id.viewNightMode);
		// Applies the night-mode setting to the overlay view before the other views are set up.
		AppLockHelper.applyNightMode(nightModeView);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		instance = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		editor = prefs.edit();
		lockTypeText = (TextView) findViewById(R.id.textView6);
		// Default false means a new install is treated as passcode; this one flag picks both the
		// label and which of the pattern and passcode rows is visible.
		boolean isPattern = prefs.getBoolean("isPattern", false);
		lockTypeText.setText(isPattern?"Pattern":"Passcode");
		findViewById(R.id.rl_changePassword).setOnClickListener(this);
		View rl_lockType = findViewById(R.id.rl_LockType);
		patternLayout = findViewById(R.id.llPattern);
		passcodeLayout = findViewById(R.id.llPasscode);

		patternLayout.setVisibility(isPattern?View.VISIBLE:View.GONE);
		passcodeLayout.setVisibility(isPattern?View.GONE:View.VISIBLE);

		View changePattern = findViewById(R.id.rl_changePattern);

		View lockThemes = findViewById(R.id.rl_lock_themes);

		changePattern.setOnClickListener(this);
		rl_lockType.setOnClickListener(this);
		lockThemes.setOnClickListener(this);
		accessibilityEnabled = AppLockHelper.isAccessibilityEnabled(getApplicationContext());
		findViewById(R.id.rl_intruder).setOnClickListener(this);
		findViewById(R.id.rl_fakecover).setOnClickListener(this);
		findViewById(R.id.rlAccess).setOnClickListener(this);
		findViewById(R.id.rlLockNew).setOnClickListener(this);
		freezeText = (TextView) findViewById(R.id.tvFreezeTime);
		relockText = (TextView) findViewById(R.id.tvImmediately);
		accessibilityText = (TextView) findViewById(R.id.tvAccessibility);
		accessibilityText.setText(accessibilityEnabled ? "Enabled" : getResources().getString(R.string.turn_on_accessibility_service));
		// The saved "Disabled until" text is shown only while isFrozen is true; otherwise the
		// label keeps its layout text.
		if (prefs.getBoolean("isFrozen", false)) {
			freezeText.setText("Disabled until " + prefs.getString("frozenTime", ""));
		}
		// Defaults to immediate relock when the key was never written.
		relockText.setText(prefs.getBoolean("immediately", true) ? getResources().getString(R.string.immediately) : getResources().getString(R.string.after_screen_turns_off));
		relockText.setTypeface(AppLockHelper.typeface);
		soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
		vibSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
		stealthSwitch = (SwitchCompat) findViewById(R.id.stealth_btn);
		// Defaults when unset: stealth off, sound on, vibration off. Checked states are set before
		// the listeners are attached, so loading them does not write back.
		stealthSwitch.setChecked(prefs.getBoolean("stealthMode", false));
		soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
		vibSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));
		soundSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("sound_flag_app", isChecked);
				editor.commit();
			}
		});
		vibSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("vib_flag_app", isChecked);
				editor.commit();
			}
		});
		stealthSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("stealthMode", isChecked);
				editor.commit();
			}
		});
		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View rippleView) {
				ApplockSettingActivity.this.onBackPressed();
			}
		});
		// Tapping a row flips its switch, which fires that switch's listener, so taps and direct
		// toggles are saved by the same code.
		findViewById(R.id.rl_stealth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View rippleView) {
				stealthSwitch.setChecked(!stealthSwitch.isChecked());
			}
		});
		findViewById(R.id.rlSound).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View rippleView) {
				soundSwitch.setChecked(!soundSwitch.isChecked());
			}
		});
		findViewById(R.id.rlVib).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View rippleView) {
				vibSwitch.setChecked(!vibSwitch.isChecked());
			}
		});
		uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
		uninstallSwitch.setChecked(prefs.getBoolean("uninstallProtection", false));
		lockNewSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
		lockNewSwitch.setChecked(prefs.getBoolean("instaLock", false));
		lockNewSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("instaLock", isChecked);
				editor.commit();
			}
		});
		// Uninstall protection works by locking the system package installer. Its package name
		// depends on whether the SDK is Marshmallow (23) or later.
		uninstallSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("uninstallProtection", isChecked);
				editor.commit();
				AppLockManager lockManager = new AppLockManager(getApplicationContext());
				String packageName;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					packageName = "com.google.android.packageinstaller";
				} else {
					packageName = "com.android.packageinstaller";
				}
				// Saved through AppLockManager as 1 for locked and 0 for unlocked.
				lockManager.setItemLocked(packageName, isChecked ? 1 : 0);
				if (isChecked) {
					// Also updates whichever running service's lockedPackages set is non-null,
					// preferring MyAppLockService, so the change takes effect without a reload. If
					// both are null, only the stored state changes.
					if (MyAppLockService.lockedPackages != null) {
						MyAppLockService.lockedPackages.add(packageName);
					} else if (WindowChangeDetectingService.lockedPackages != null) {
						WindowChangeDetectingService.lockedPackages.add(packageName);
					}
				} else {
					if (MyAppLockService.lockedPackages != null) {
						MyAppLockService.lockedPackages.remove(packageName);
					} else if (WindowChangeDetectingService.lockedPackages != null) {
						WindowChangeDetectingService.lockedPackages.remove(packageName);
					}
				}
			}
		});
		findViewById(R.id.rlFreeze).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFreezeDialog();
			}
		});
		findViewById(R.id.rlRelock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRelockDialog();
			}
		});
		findViewById(R.id.rlUninstallProtection).setOnClickListener(this);
		try {
			// The face-down listener uses the first accelerometer listed. On a device with none,
			// get(0) throws, the empty catch absorbs it and no listener is registered.
			if (prefs.getBoolean("faceDown", false)) {
				selectedPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				faceDownSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception ex) {
		}
		loadAd();
	}

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is acceleration along the z axis in m/s². Face down it reads about
				// -9.8, so it falls in the (-10, -9) window; face up it reads about +9.8 and does
				// not fire.
				float axisZ = event.values[2];
				// Fires once when the device lies face down (z axis near -g)
				if (!(axisZ > 9 && axisZ < 10) && axisZ > -10 && axisZ < -9 && !sensorTriggered) {
					sensorTriggered = true;
					// selectedPosition picks the face-down action: 1 launches the saved package, 2
					// opens the saved URL, 0 goes to the home screen. sensorTriggered is cleared
					// in onResume, so the action runs once each time this screen is shown.
					if (selectedPosition == 1) {
						AppLockHelper.launchApp(ApplockSettingActivity.this.getApplicationContext(), ApplockSettingActivity.this.getPackageManager(), prefs.getString("Package_Name", null));
					}
					if (selectedPosition == 2) {
						pendingUrl = prefs.getString("URL_Name", null);
						Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
						startActivity(openUrlIntent);
					}
					if (selectedPosition == 0) {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onStop() {
		try {
			// Unregistering stops face-down actions while the screen is hidden; onResume registers
			// again.
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception ex) {
		}
		if (telephonyManager != null) {
			// The task and 500 are passed to AppLockHelper.runOnceAfter. If a call is active or
			// another package is in front, and the user was not sent to accessibility settings,
			// the main, settings and app-list screens and this one are finished, so the unlocked
			// screens do not stay open in the background.
			AppLockHelper.runOnceAfter(new TimerTask() {
				@Override
				public void run() {
					try {
						if (AppLockHelper.isInCall(telephonyManager) || !AppLockHelper.getForegroundPackage(instance).equals(getPackageName())) {
							if (!awaitingAccessibility) {
								if (MainActivity.instance != null) {
									MainActivity.instance.finish();
								}
								if (SettingActivity.instance != null) {
									SettingActivity.instance.finish();
								}
								if (ListApplicationActivity.instance != null) {
									ListApplicationActivity.instance.finish();
								}
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs apart from the check above. When the screen is off, the calculator
					// screen is opened and the settings screens are finished, whatever
					// awaitingAccessibility is.
					if (!AppLockHelper.isScreenOn(powerManager)) {
						startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
						if (MainActivity.instance != null) {
							MainActivity.instance.finish();
						}
						if (SettingActivity.instance != null) {
							SettingActivity.instance.finish();
						}
						if (ListApplicationActivity.instance != null) {
							ListApplicationActivity.instance.finish();
						}
						finish();
					}
				}
			}, 500);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Sends the relock broadcast on close only when the accessibility service is on.
		if (accessibilityEnabled) {
			sendBroadcast(new Intent(AppLockHelper.ACTION_RELOCK));
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Read again because the user may have changed it in system settings while away. It is
		// stored as isAccess for other parts of the app to read.
		accessibilityEnabled = AppLockHelper.isAccessibilityEnabled(getApplicationContext());
		accessibilityText.setText(accessibilityEnabled ? "Enabled" : getResources().getString(R.string.turn_on_accessibility_service));
		editor.putBoolean("isAccess", accessibilityEnabled);
		editor.commit();
		// Only the return from accessibility settings sends the relock broadcast, and only if the
		// service is now on.
		if (awaitingAccessibility) {
			awaitingAccessibility = false;
			if (accessibilityEnabled) {
				sendBroadcast(new Intent(AppLockHelper.ACTION_RELOCK));
			}
		}
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rlAccess:
				// When the service is already on, a confirm dialog comes first. Otherwise the user
				// goes straight to settings, with the flag set so onStop's task leaves the screens
				// open.
				if (accessibilityEnabled) {
					showAccessibilityDialog();
				} else {
					awaitingAccessibility = true;
					startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
					Toast.makeText(getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rlUninstallProtection:
				uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
				break;

			case R.id.rlLockNew:
				lockNewSwitch.setChecked(!lockNewSwitch.isChecked());
				break;
			case R.id.rl_changePassword:
				Intent changePasswordIntent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
				changePasswordIntent.putExtra("isFromReset", true);
				// Request code 121 is the literal checked in onActivityResult; only a failed
				// result is acted on.
				startActivityForResult(changePasswordIntent,121);
				break;
			case R.id.rl_intruder:
				startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
				adsUtils.showInterstitial(interstitialAd);
				break;
			case R.id.rl_fakecover:
				startActivity(new Intent(getApplicationContext(), CoverActivity.class));
				break;
			case R.id.rl_LockType:
				// The dialog receives this activity, whose public startPasscodeSetup and
				// startPatternSetup start the flows handled in onActivityResult.
				DialogUtils.showLockTypeDialog(instance);
				break;
			case R.id.rl_changePattern:
				// Compares against the current pattern first, in stealth-off, reset mode; only a
				// successful compare moves on to creating a new pattern.
				Intent changePatternIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
						null, this, LockPatternActivity.class);
				changePatternIntent.putExtra("isStealthMode",
						false);
				changePatternIntent.putExtra("fromReset", true);
				startActivityForResult(changePatternIntent, changePatternRequestCode);
				break;
			case R.id.rl_lock_themes:
				startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
				adsUtils.showInterstitial(interstitialAd);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on request code. A 121 result with RESULT_OK matches none of the branches and
		// does nothing.
		if(requestCode == 121 && resultCode != RESULT_OK){
			Toast.makeText(instance,"Password did not changed ",Toast.LENGTH_LONG).show();
		}
		else if (requestCode == passcodeRequestCode) {
			// A successful passcode setup clears isPattern and swaps the visible rows; this
			// mirrors the pattern branch below.
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(), "Passcode has been set",
						Toast.LENGTH_LONG).show();
				editor.putBoolean("isPattern", false);
				editor.commit();
				lockTypeText.setText("Passcode");
				patternLayout.setVisibility(View.GONE);
				passcodeLayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getApplicationContext(), "Unsuccessful",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == patternRequestCode) {
			if (resultCode == RESULT_OK) {
				editor.putBoolean("isPattern", true);
				editor.commit();
				lockTypeText.setText("Pattern");
				patternLayout.setVisibility(View.VISIBLE);
				passcodeLayout.setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(), "Pattern has been set",
						Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(getApplicationContext(), "Unsuccessful",
						Toast.LENGTH_LONG).show();

			} else if (requestCode == changePatternRequestCode
					&& resultCode == RESULT_OK) {
				// The new pattern's result returns as patternRequestCode, so a changed pattern
				// ends in the same isPattern=true path as a first-time setup.
				startPatternSetup();
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPasscodeSetup() {
		Intent setupIntent = new Intent(getApplicationContext(),
				SetAppPwdActivity.class);
		startActivityForResult(setupIntent, passcodeRequestCode);
	}

	public void startPatternSetup() {
		Intent setupIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this,
				LockPatternActivity.class);
		startActivityForResult(setupIntent, patternRequestCode);
	}

	/**
	 * Reads the preference on each call instead of caching it, so it reflects the latest
	 * onActivityResult write; false when unset.
	 */
	public boolean isPatternLock() {
		return prefs.getBoolean("isPattern", false);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showFreezeDialog() {
		// Options and durations are matched by index. Item 2 gives now + 3 × 3,600,000 = now +
		// 10,800,000 ms. The 0 for item 0 is never read, because case 0 takes its own path.
		CharSequence options[] = new CharSequence[]{"Enable App Lock", "Disable for 1 hour", "Disable for 3 hour", "Disable for 6 hour", "Disable for 9 hour", "Disable for 12 hour"};
		final long durations[] = new long[]{0, AlarmManager.INTERVAL_HOUR, 3 * AlarmManager.INTERVAL_HOUR, 6 * AlarmManager.INTERVAL_HOUR, 9 * AlarmManager.INTERVAL_HOUR, 12 * AlarmManager.INTERVAL_HOUR};
		Builder builder;
		// Uses the Material light alert theme on Lollipop and later, and the default dialog theme
		// before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new Builder(this);
		}
		builder.setTitle("Set Time");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					default:
						// Items 1 to 5 set the wake-up alarm, then mark the lock as frozen and
						// stopped. The relock broadcast lets the lock pick up the new state.
						freezeUntil(System.currentTimeMillis() + durations[item]);
						editor.putBoolean("startApplock", false);
						editor.putBoolean("isFrozen", true);
						editor.commit();
						sendBroadcast(new Intent(AppLockHelper.ACTION_RELOCK));
						break;
					case 0:
						// Builds a PendingIntent with the same request code (1) and target as
						// freezeUntil's, so it matches the pending alarm and cancelling it removes
						// that alarm.
						PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
						pIntent.cancel();
						AlarmManager service = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
						service.cancel(pIntent);
						freezeText.setText("App Lock Enabled");
						// The same as when the freeze alarm fires.
						AlarmReciever.enableAppLock(getApplicationContext());
						break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showRelockDialog() {
		CharSequence options[] = new CharSequence[]{"Immediately", "After screen turns off"};
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new Builder(this);
		}
		builder.setTitle(R.string.re_lock_app);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 keeps the lock immediate and item 1 delays it until the screen turns off;
				// either way the single commit after the switch saves the choice.
				switch (item) {
					case 0:
						editor.putBoolean("immediately", true);
						relockText.setText(getResources().getString(R.string.immediately));
						break;
					case 1:
						editor.putBoolean("immediately", false);
						relockText.setText(getResources().getString(R.string.after_screen_turns_off));
						break;
				}
				editor.commit();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void freezeUntil(long timeMillis) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device. Request code 1 with
		// FLAG_UPDATE_CURRENT means a second freeze replaces the first alarm rather than adding
		// another.
		alarm.set(AlarmManager.RTC_WAKEUP, timeMillis, PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT));
		// A 12-hour clock with AM/PM, for example 14:30 shows as "02:30 PM". No date is stored, so
		// a freeze past midnight shows only the time.
		String formatSchedule = "hh:mm aa";
		SimpleDateFormat sdf = new SimpleDateFormat(formatSchedule);
		String timeText = sdf.format(new Date(timeMillis));
		freezeText.setText("Disabled until " + timeText);
		// frozenTime is only display text read back in onCreate. This method does not set
		// isFrozen; the caller does.
		editor.putString("frozenTime", timeText);
		editor.commit();
	}

	@Override
	protected void onResume() {
		// Clearing the flag lets the face-down action fire once more each time the screen comes
		// back.
		sensorTriggered = false;
		try {
			// sensorManager is set only when face-down was enabled in onCreate, so otherwise
			// nothing is registered.
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception ex) {
		}
		super.onResume();
	}

	private void showAccessibilityDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		View customView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
		dialog.setContentView(customView);
		TextView dialogText = (TextView) customView.findViewById(R.id.tv_dialogText);
		// The size passed is already converted to pixels for this device, so it is given in pixels.
		dialogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppLockHelper.dpToPx(10, getApplicationContext()));
		dialogText.setText("Disable accessibily service for app lock?");
		customView.findViewById(R.id.rlExit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming sends the user to accessibility settings with the flag set, so
				// onStop's task leaves the screens open and onStart handles the return.
				awaitingAccessibility = true;
				startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
				Toast.makeText(getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		customView.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Loads the banner and shows its view only once the ad reports it has loaded.
	 */
	private void loadAd(){

		AdRequest adRequest = new AdRequest.Builder().build();
		final AdView adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

	}

	private void onBannerLoaded() {
	}

	/**
	 * Ad listener that passes a loaded banner on to onBannerLoaded.
	 */
	class BannerLoadListener extends AdListener {
		@Override
		public void onAdLoaded() {
			ApplockSettingActivity.this.onBannerLoaded();
		}
	}
}
