/*
 * Main app-lock screen: it lists apps through AppListAdapter and lets each toggleable row be
 * locked or unlocked through AppLockManager. On first run it forces pattern creation through
 * LockPatternActivity, and on API 21 and later it asks for usage access. onPause then starts or
 * notifies the lock service, depending on whether anything is locked. The static instance is
 * shared with the Timer task and the dialog helpers, and onStop schedules a check that closes this
 * screen and MainActivity once the user leaves or the screen turns off. An optional accelerometer
 * listener runs a configured action when the phone is turned face down.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import calculator.adapter.AppListAdapter;
import calculator.adapter.AppListItem;

import com.drasaria.lockapps.CalculatorActivity;
import com.drasaria.lockapps.MainActivity;
import com.calculatorvault.hideapps.photosvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvolin.AdsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import secret.applock.lockpattern.LockPatternActivity;

public class ListApplicationActivity extends Activity implements
		AdapterView.OnItemClickListener, AppListAdapter.AppListListener {

	public static final int USAGE_ACCESS_REQUEST = 111;
	private final int patternRequestCode = 1231;
	/**
	 * Static so that code outside this activity can reach the current list; it is replaced on
	 * every onCreate.
	 */
	public static AppListAdapter appListAdapter;

	/**
	 * Set in onCreate and used as the Context for the permission dialog, the lock-service intent
	 * and the foreground-package check.
	 */
	public static ListApplicationActivity instance;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	AppLockManager lockManager;
	/**
	 * Set while LockPatternActivity is open to create a pattern, and cleared once a pattern comes
	 * back.
	 */
	boolean patternPending;
	/**
	 * True from requestUsageAccess until the next onStart. While it is set, leaving for the
	 * usage-access settings does not make the onStop timer close this screen.
	 */
	private boolean awaitingUsageAccess;
	TextView titleView;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * Face-down action read from selectedPos: 0 goes to the home screen, 1 launches the package in
	 * Package_Name, and 2 opens the URL in URL_Name.
	 */
	public int faceDownAction;
	SensorManager sensorManager;
	Sensor sensor;
	boolean sensorTriggered;
	String url;
	private InterstitialAd interstitialAd;
	@Override
	public void onStart() {
		super.onStart();
		awaitingUsageAccess = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {

		}

		// The check is skipped entirely when TELEPHONY_SERVICE returned no manager.
		if (telephonyManager != null) {
			// One second after stopping, this runs on a Timer thread. It closes this screen and
			// MainActivity during a call or when another package is in front, except
			// while the user is in the usage-access settings. When the screen is off, it opens
			// CalculatorActivity and closes both.
			AppLockHelper.runOnceAfter(new TimerTask() {
				@Override
				public void run() {
					try {

						if ((AppLockHelper.isInCall(telephonyManager) || !AppLockHelper
								.getForegroundPackage(
										instance).equals(
										getPackageName())) && !awaitingUsageAccess) {
							if (MainActivity.instance != null) {
								MainActivity.instance.finish();
								// MainActivity.instance is set to null after finishing, so later
								// checks treat it as gone.
								MainActivity.instance = null;
							}
							finish();
						}

						// This runs even if the first check already finished the screen, so a
						// screen-off state still opens CalculatorActivity.
						if (!AppLockHelper.isScreenOn(powerManager)) {
							startActivity(new Intent(getApplicationContext(),
									CalculatorActivity.class));
							if (MainActivity.instance != null) {
								MainActivity.instance.finish();
								MainActivity.instance = null;
							}
							finish();
						}

					} catch (Exception e) {

					}

				}
			}, 1000);
		}
	}

	boolean backPressedOnce;
	private AdsUtils adsUtils;

	@Override
	protected void onPause() {
		// hasPackages is false while lockManager is still null.
		boolean hasPackages = lockManager != null
				&& lockManager.getLockedItems().size() > 0;
		if (adView != null) {
			adView.pause();
		}
		// Nothing is stored or started while isFrozen is set. With at least one locked item,
		// startApplock is stored as true, and then either ACTION_ACCESS_CHANGED is broadcast (when
		// isAccess is set) or MyAppLockService is started and ACTION_LOCK_SERVICE is broadcast.
		// With no locked items, startApplock is stored as false and ACTION_ACCESS_CHANGED is
		// broadcast. commit writes synchronously, so the flag is already stored before each
		// broadcast.
		if (!prefs.getBoolean("isFrozen", false)) {
			if (hasPackages) {
				editor.putBoolean("startApplock", true);
				editor.commit();
				if (prefs.getBoolean("isAccess", false)) {
					sendBroadcast(new Intent(AppLockHelper.ACTION_ACCESS_CHANGED));
				} else {
					startService(new Intent(instance, MyAppLockService.class));
					sendBroadcast(new Intent(
							AppLockHelper.ACTION_LOCK_SERVICE));
				}
			} else {
				editor.putBoolean("startApplock", false);
				editor.commit();
				sendBroadcast(new Intent(AppLockHelper.ACTION_ACCESS_CHANGED));
			}
		}
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	@TargetApi(22)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity exists; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_applist);
		interstitialAd = new InterstitialAd(this) ;
		adsUtils = new AdsUtils(this);
		adsUtils.setupInterstitial(interstitialAd);
		instance = this;
		prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// hideAd defaults to true, so the banner is only requested when hideAd was stored as
		// false. Otherwise adView stays null, which onPause, onResume and onDestroy all check for.
		if(!prefs.getBoolean("hideAd",true)) {
			adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
			adView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
		}
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		findViewById(R.id.all_ll).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));
		// The typeface is shared through a static field on AppLockHelper.
		AppLockHelper.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
		titleView = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		editor = prefs.edit();
		ListView listView = (ListView) findViewById(R.id.listView1);
		appListAdapter = new AppListAdapter(this);
		appListAdapter.setListener(this);
		listView.setAdapter(appListAdapter);
		listView.setOnItemClickListener(this);
		lockManager = new AppLockManager(this);
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// On first launch there is no lock_bg.jpg, so the bundled bg/wallpaper1.jpg is decoded at
		// full screen size and written there.
		File file = new File(getFilesDir() + "/lock_bg.jpg");
		if (!file.exists()) {
			saveBackground(
					this,
					AppLockHelper.decodeAssetBitmap(this,
							"bg/wallpaper1.jpg", metrics.widthPixels,
							metrics.heightPixels));
		}
		// SDK_INT above 20 means API 21 or later. If usage-stats permission is missing, the dialog
		// appears one second later, and only when some activity can handle the usage-access
		// settings intent.
		int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT > 20 && !com.drasaria.lockapps.DialogUtils
				.hasUsageStatsPermission((Context) instance)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent usageAccessIntent = new Intent(
							Settings.ACTION_USAGE_ACCESS_SETTINGS);

					if (isIntentResolvable(usageAccessIntent)) {
						com.drasaria.lockapps.DialogUtils
								.showPermissionDialog(instance);

					}
				}
			}, 1000);
		}
		// passSet defaults to true, so a fresh install goes straight to pattern creation.
		// onActivityResult sets it to false once a pattern has been made.
		if (prefs.getBoolean("passSet", true)) {
			patternPending = true;
			Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
					null, this, LockPatternActivity.class);
			startActivityForResult(intent, patternRequestCode);
		}
		// When MainActivity is open, the hint and back buttons work. When this screen is on its
		// own, both are hidden and leaving needs a double back press.
		if (MainActivity.instance != null) {
			findViewById(R.id.rlHint).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View rippleView) {
							AlertDialog.Builder builder;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								builder = new AlertDialog.Builder(
										ListApplicationActivity.this,
										android.R.style.Theme_Material_Light_Dialog_Alert);
							} else {
								builder = new AlertDialog.Builder(
										ListApplicationActivity.this);
							}

							builder.setTitle("Hint (Shortcut)");
							builder.setIcon(R.drawable.icon_hint);
							builder.setMessage(getResources().getString(
									R.string.hint_applock));
							builder.setNeutralButton("Ok Got it",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					});
			findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View rippleView) {
					onBackPressed();
				}
			});
		} else {
			findViewById(R.id.rlHint).setVisibility(View.GONE);
			findViewById(R.id.rlBack).setVisibility(View.GONE);
		}
		findViewById(R.id.rlSettings).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View rippleView) {
						// If starting the settings screen throws, it is retried with
						// FLAG_ACTIVITY_NEW_TASK. Either way, adsUtils is then asked to show the
						// interstitial.
						try {
							startActivity(new Intent(getApplicationContext(),ApplockSettingActivity.class));
						} catch (Exception e) {
							Intent i = new Intent(getApplicationContext(),ApplockSettingActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
						overridePendingTransition(R.anim.activitychange,
								android.R.anim.fade_out);
						adsUtils.showInterstitial(interstitialAd);
					}

				});
		try {
		// Face-down sensing is only set up when faceDown is enabled, using the first accelerometer
		// in the list. Any exception here, such as from an empty sensor list, is caught and
		// ignored.
		if (prefs.getBoolean("faceDown", false)) {
			faceDownAction = prefs.getInt("selectedPos",0);
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
					.get(0);
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}} catch (Exception e){

		}if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The system package installer is locked or unlocked to match uninstallProtection. Its
			// package name is chosen by SDK level, because it differs from Android M onward.
			lockManager.setItemLocked("com.google.android.packageinstaller", prefs.getBoolean("uninstallProtection", false) ? 1 : 0);
		} else{
			lockManager.setItemLocked("com.android.packageinstaller", prefs.getBoolean("uninstallProtection", false) ? 1 : 0);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A created pattern sets passSet to false and isPattern to true. Any other result from
		// pattern creation shows a message and closes the screen, and other request codes are
		// ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == patternRequestCode) {
			editor.putBoolean("passSet", false);
			editor.putBoolean("isPattern", true);
			editor.commit();
			patternPending = false;
		} else {
			if (requestCode == patternRequestCode
					&& resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "Must Create a pattern for your app lock",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	public void startAppLockService() {
		startService(new Intent(getApplicationContext(), MyAppLockService.class));
		Toast.makeText(instance, "Applications now Secured", Toast.LENGTH_SHORT)
				.show();
	}

	public void stopAppLockService() {
		stopService(new Intent(getApplicationContext(), MyAppLockService.class));
	}

	@Override
	public void onBackPressed() {

		// When MainActivity is open, back leaves at once. Otherwise the first press only sets
		// backPressedOnce for 2000 ms, and a second press within that window exits. For example,
		// presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the toast twice.
		if (MainActivity.instance != null) {
			super.onBackPressed();
		} else {

			if (backPressedOnce) {
					super.onBackPressed();
			} else {
				backPressedOnce = true;
				Toast.makeText(this, "Please click BACK again to exit",
						Toast.LENGTH_SHORT).show();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						backPressedOnce = false;
					}
				}, 2000);

			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppListItem item = (AppListItem) appListAdapter.getItem(position);
		// Only toggleable rows react. The new state updates the row icon directly and is saved
		// through setItemLocked as 1 or 0. Rows at positions 1 and 2 also store it under wifiLock
		// and btLock.
		if (item.isToggleable()) {
			item.locked = !item.locked;
			ImageView imageView = ((ImageView) view
					.findViewById(R.id.applist_item_image));
			imageView.setImageResource(item.locked ? R.drawable.app_lock
					: R.drawable.app_unlock);
			if (position == 1 || position == 2) {
				if (position == 1) {
					editor.putBoolean("wifiLock", item.locked);
				}
				if (position == 2) {
					editor.putBoolean("btLock", item.locked);
				}
				editor.commit();
			}

			lockManager.setItemLocked(item.appId, item.locked ? 1 : 0);
		}
	}

	@Override
	public void hideTitle() {
		titleView.setVisibility(View.GONE);
	}

	@Override
	public void onFilterChanged(boolean applied) {
	}

	/**
	 * Writes the bitmap to files/lock_bg.jpg on a background thread without reporting back; an
	 * IOException is only logged.
	 */
	void saveBackground(final Context context, final Bitmap b) {
		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					FileOutputStream out = new FileOutputStream(new File(getFilesDir()
							+ "/lock_bg.jpg"));
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();

	}

	private AdView adView;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void requestUsageAccess() {
		// The flag is set before leaving so the onStop timer does not close this screen; onStart
		// clears it on return.
		awaitingUsageAccess = true;
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, USAGE_ACCESS_REQUEST);
	}

	/**
	 * True when at least one activity matches under MATCH_DEFAULT_ONLY. This guards against
	 * devices that lack the target screen.
	 */
	public boolean isIntentResolvable(Intent intent) {
		return getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		if(prefs==null){
			prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}
		// Re-arms the face-down action and re-registers the listener that onStop removed.
		// sensorManager stays null when faceDown was off at creation.
		sensorTriggered = false;
		try {
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {

		}
		super.onResume();
	}

	private SensorEventListener sensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is the acceleration along the axis out of the screen. The action fires
				// only for readings strictly between -10 and -9, such as -9.6 when the phone lies
				// face down, and not for 9.8 when it lies face up.
				float mGz = event.values[2];
				// Device turned face down
				if (!(mGz > 9 && mGz < 10) && (mGz > -10 && mGz < -9)) {
					// While sensorTriggered is set, later face-down readings do not repeat the
					// action; onResume clears it for the next time the screen is shown.
					if (!sensorTriggered) {
						sensorTriggered = true;
						if (faceDownAction == 1) {
							String pack = prefs
									.getString("Package_Name", null);
							AppLockHelper.launchApp(getApplicationContext(), getPackageManager(), pack);		

						}
						if (faceDownAction == 2) {
							url = prefs.getString(
									"URL_Name", null);
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						}
						if(faceDownAction==0){
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);		
						}

					}
				}
			} catch (Exception e) {
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Releases the banner, if one was created, and clears the keep-screen-on flag set in onCreate.
	 */
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
