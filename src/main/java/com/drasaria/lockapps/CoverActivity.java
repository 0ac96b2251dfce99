/*
 * Works in one of two modes, chosen by the "packName" extra. Without the extra, it is a settings
 * screen that writes the "fakeCover" switch straight to preferences. With the extra, it shows the
 * stopped-app message with the app's label and listens for shakes from the accelerometer between
 * onResume and onPause. A non-null sensorManager marks cover mode in every lifecycle method.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import calculator.applock.AppLockActivity;

import com.calculatorvault.hideapps.photosvideos.R;

/**
 * Fake cover. From its settings row: turns "fakeCover" on or off. With "packName" (started by a
 * lock screen): a fake "<app> has stopped" dialog over the lock screen; OK goes home, a shake
 * takes the cover away.
 */
public class CoverActivity extends Activity implements ShakeDetector.ShakeListener {
	/** the lock screen under the cover, closed when OK sends the user home */
	public static Activity lockScreen;
	private SensorManager sensorManager; // set only in cover mode
	/**
	 * The detector is created in both modes but is registered with the sensor only in cover mode.
	 */
	private final ShakeDetector shakeDetector = new ShakeDetector();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pack = getIntent().getStringExtra("packName");
		if (pack == null) {
			setContentView(R.layout.activity_cover);
			SwitchCompat coverSwitch = (SwitchCompat) findViewById(R.id.swFakeCover);
			coverSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fakeCover", false));
			coverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					PreferenceManager.getDefaultSharedPreferences(CoverActivity.this).edit().putBoolean("fakeCover", checked).commit();
				}
			});
			return;
		}
		setContentView(R.layout.cover_dialog);
		CharSequence name = pack;
		// When the package cannot be found, the message falls back to the raw package name.
		try {
			PackageManager pm = getPackageManager();
			name = pm.getApplicationLabel(pm.getApplicationInfo(pack, 0));
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.tvCoverMessage)).setText(getString(R.string.cover_has_stopped, name));
		findViewById(R.id.tvCoverOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK takes the same path as the back key, so in cover mode both send the user
				// home.
				onBackPressed();
			}
		});
		shakeDetector.setListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onShake() {
		// A shake closes only the cover and uncovers the lock screen, which stays open.
		finish();
	}

	@Override
	public void onBackPressed() {
		// In settings mode, back behaves normally.
		if (sensorManager == null) {
			super.onBackPressed();
			return;
		}
		// The lock screen is finished first, so it does not remain open behind the home screen.
		if (lockScreen != null)
			lockScreen.finish();
		AppLockActivity.goHome(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the cover is visible and is removed again in
		// onPause.
		if (sensorManager != null)
			sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		if (sensorManager != null)
			sensorManager.unregisterListener(shakeDetector);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only the cover clears the static reference, so closing the settings screen cannot drop a
		// lock screen that a cover still uses.
		if (sensorManager != null)
			lockScreen = null;
		super.onDestroy();
	}
}
