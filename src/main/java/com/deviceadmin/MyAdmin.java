/*
 * Shows a short message whenever the device admin is turned on or off. The system refuses to
 * uninstall the app while the admin is active.
 */
package com.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import calculator.applock.LockMessages;

/** Device admin behind uninstall protection: while active, the app cannot be uninstalled. */
public class MyAdmin extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		LockMessages.show(context, "Uninstall protection enabled");
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		// The system shows this text in the confirmation it asks for before it turns the admin
		// off.
		return "Turning this off removes the uninstall protection.";
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		LockMessages.show(context, "Uninstall protection disabled");
	}
}
