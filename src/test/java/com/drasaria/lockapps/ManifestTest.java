/*
 * Queries the package manager that Robolectric fills from the app's merged manifest, and checks
 * which components answer system intents: the single launcher activity, the receiver for wifi and
 * bluetooth state changes, the device admin receiver and the accessibility service.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest starts the calculator and hands the system broadcasts to the receiver that handles them. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's code is written for target 23 (file:// shares, channel-less notifications, manifest receivers). */
    @Test
    public void launcherIsTheCalculatorAndReceiversAreRegistered() {
        assertEquals(23, app.getApplicationInfo().targetSdkVersion);
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> launchers = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        // There must be exactly one launcher entry, so the calculator is the only screen the
        // launcher offers.
        assertEquals(1, launchers.size());
        assertEquals(CalculatorActivity.class.getName(), launchers.get(0).activityInfo.name);
        for (String action : new String[] {"android.net.wifi.WIFI_STATE_CHANGED",
                "android.bluetooth.adapter.action.STATE_CHANGED"}) {
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
            // Only the first match for each action is checked, so another receiver for the same
            // action would not fail this.
            assertEquals(WifiBluetoothReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        List<ResolveInfo> admins = pm.queryBroadcastReceivers(
                new Intent("android.app.action.DEVICE_ADMIN_ENABLED").setPackage(app.getPackageName()), 0);
        // The admin receiver is declared under a class name outside this package.
        assertEquals("com.deviceadmin.MyAdmin", admins.get(0).activityInfo.name);
        assertTrue(pm.queryIntentServices(new Intent("android.accessibilityservice.AccessibilityService")
                .setPackage(app.getPackageName()), 0).size() == 1);
    }
}
