/*
 * Reacts to Wi-Fi and Bluetooth state broadcasts, when the wifiLock or btLock preference is on, by
 * turning the radio back off and asking for the unlock screen. The wifiDisabled and btDisabled
 * preferences, both read with a default of true, decide whether a switch-on is undone; this
 * receiver itself only ever sets them to true. After switching a radio off it waits 1000 ms on a
 * Handler and, if the radio is still off, starts either the pattern screen through
 * launchPatternLock when isPattern is set, or AppLockActivity, with an extra naming the locked
 * radio.
 */
package com.drasaria.lockapps;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import calculator.applock.AppLockActivity;

import secret.applock.lockpattern.LockPatternActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
	String simpleName;
	/**
	 * Kept from the latest onReceive so launchPatternLock and the delayed runnables can start
	 * activities with it.
	 */
	private Context context;

	public WifiBluetoothReceiver() {
		simpleName = getClass().getSimpleName();
	}

	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		context = receiverContext;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();

		boolean wifiLock = prefs.getBoolean("wifiLock", false);
		boolean btLock = prefs.getBoolean("btLock", false);

		if (intent.getAction().equalsIgnoreCase(
				WifiManager.WIFI_STATE_CHANGED_ACTION) && wifiLock) {
			int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);

			// Wi-Fi going off records wifiDisabled, so the next switch-on is undone.
			if (extraWifiState == WifiManager.WIFI_STATE_DISABLED) {
				editor.putBoolean("wifiDisabled", true);
				editor.commit();
			} else if (extraWifiState == WifiManager.WIFI_STATE_ENABLED) {

				final WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				if (prefs.getBoolean("wifiDisabled", true)) {
					// Switch Wi-Fi back off until the user unlocks
					wifiManager.setWifiEnabled(false);

					// new Handler() binds to the looper of the thread running onReceive; the 1000
					// ms delay gives setWifiEnabled(false) time to act before isWifiEnabled is
					// checked.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!wifiManager.isWifiEnabled()) {
								if (prefs.getBoolean("isPattern", false)) {
									launchPatternLock(prefs, "com.wifi");

								} else {
									Intent appLock = new Intent(context,
											AppLockActivity.class);
									appLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appLock.putExtra("wifiLock", true);
									context.startActivity(appLock);
								}

							}
						}
					}, 1000);

				}

			}
		} else if (intent.getAction()
				.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)
				&& btLock) {
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR)) {
			// STATE_ON only records btDisabled; the switch-on is undone in the STATE_TURNING_ON
			// case, which arrives before STATE_ON.
			case BluetoothAdapter.STATE_ON:
				editor.putBoolean("btDisabled", true);
				editor.commit();
				break;
			case BluetoothAdapter.STATE_TURNING_ON:

				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();

				// Switch Bluetooth back off until the user unlocks
				if (prefs.getBoolean("btDisabled", true)) {
					bluetoothAdapter.disable();
				}

				// Unlike the Wi-Fi branch, the delayed lock screen is scheduled even when
				// btDisabled is false; it appears only if the adapter is off one second later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!bluetoothAdapter.isEnabled()) {

							if (prefs.getBoolean("isPattern", false)) {

								launchPatternLock(prefs, "com.bt");

							} else {
								Intent appLock = new Intent(context,
										AppLockActivity.class);
								appLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appLock.putExtra("btLock", true);
								context.startActivity(appLock);
							}

						}
					}
				}, 1000);
				break;
			}
		}
	}

	private void launchPatternLock(SharedPreferences prefs, String packName) {
		Intent intent = new Intent(context, ResetActivity.class);
		intent.putExtra("isFromReset", true);

		// ResetActivity with isFromReset, under request code 12345, is what the pattern screen
		// receives as its forgot-pattern action.
		PendingIntent pIntent = PendingIntent.getActivity(context, 12345,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent lockPatternActivity = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context,
				LockPatternActivity.class);
		lockPatternActivity.putExtra("packName", packName);
		lockPatternActivity.putExtra("isStealthMode",
				prefs.getBoolean("stealthMode", false));
		lockPatternActivity.putExtra("isFromLock", true);

		// Only "com.wifi" marks a Wi-Fi lock; every other name, here "com.bt", is treated as
		// Bluetooth.
		if (packName.equals("com.wifi")) {
			lockPatternActivity.putExtra("wifiLock", true);
		} else {
			lockPatternActivity.putExtra("btLock", true);
		}
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver context, not
		// an activity.
		lockPatternActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		lockPatternActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		lockPatternActivity.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pIntent);
		context.startActivity(lockPatternActivity);
	}

}
