/*
 * Turns the app lock back on when the freeze alarm's broadcast arrives, using one static method
 * that other code also calls.
 */
package com.drasaria.lockapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import calculator.applock.AppLockHelper;
import calculator.applock.MyAppLockService;

/** The freeze alarm set by ApplockSettingActivity: when it fires, the app lock is on again. */
public class AlarmReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		enableAppLock(context);
	}

	/** Also the freeze dialog's "Enable App Lock". */
	public static void enableAppLock(Context context) {
		// Both flags go into one synchronous commit, so the lock code sees the lock on and the
		// freeze off together.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("startApplock", true).putBoolean("isFrozen", false).commit();
		// The polling service is started only when the accessibility service is off, since the
		// two lock paths are used one or the other.
		if (!AppLockHelper.isAccessibilityEnabled(context)) {
			// ContextCompat uses startForegroundService on newer Android and startService on older
			// versions. The broadcast then announces that the service has started.
			ContextCompat.startForegroundService(context, new Intent(context, MyAppLockService.class));
			context.sendBroadcast(new Intent(AppLockHelper.ACTION_START_SERVICE));
		}
	}
}
