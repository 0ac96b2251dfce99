/*
 * Walks the user's way from the vault through its settings to the uninstall protection screen, and
 * checks that its switch asks for device admin rights for MyAdmin, follows whether that admin is
 * active and removes it when turned off. The vault set-up, idle, otherAppInFront, afterCheck and
 * nextStarted come from SettingActivityTest. The array main is handed to vaultSettings, and later
 * asserts read main[0] to see whether the vault itself finished when the screen is left.
 */
package com.drasaria.lockapps;

import static com.drasaria.lockapps.SettingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.widget.SwitchCompat;
import com.calculatorvault.hideapps.photosvideos.R;
import com.deviceadmin.MyAdmin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionActivityTest {
    /**
     * The component the request must name and that the shadow DevicePolicyManager is later told is
     * active.
     */
    final ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), MyAdmin.class);
    final MainActivity[] main = new MainActivity[1];

    /** Vault, its settings, then the uninstall protection row, as the user goes. */
    ActivityController<UninstallProtectionActivity> open() {
        SettingActivity s = vaultSettings(main).get();
        s.findViewById(R.id.rl_uninstall_protection).performClick();
        // The class check proves the settings row opens this screen; the same intent then starts
        // it, so it sees what settings sent.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(UninstallProtectionActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(UninstallProtectionActivity.class, i).setup();
    }

    static SwitchCompat toggle(Activity u) { return (SwitchCompat) u.findViewById(R.id.uninstall_toggle); }

    static DevicePolicyManager dpm(Activity u) { return (DevicePolicyManager) u.getSystemService(Context.DEVICE_POLICY_SERVICE); }

    /** Taps the row and confirms the explanation; returns the request for device admin. */
    static Intent askAdmin(Activity u) {
        u.findViewById(R.id.rlstart).performClick();
        // Only the positive button leads to the admin request, and it is read after idle(), so it
        // must have been started by then.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult r = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, r.intent.getAction());
        return r.intent;
    }

    @Test
    public void switchAsksForDeviceAdminAndOffRemovesIt() {
        Activity u = open().get();
        // No admin is active yet, so the switch starts off.
        assertFalse(toggle(u).isChecked());
        Intent ask = askAdmin(u);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The switch already shows on while the request is still pending.
        assertTrue(toggle(u).isChecked());
        // A cancelled request must bring the explanatory toast and turn the switch back off.
        shadowOf(u).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle(u).isChecked());
        ask = askAdmin(u);
        // The shadow is made to report the admin as active before the OK result, as the system
        // would after the user grants it.
        shadowOf(dpm(u)).setActiveAdmin(admin);
        shadowOf(u).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(toggle(u).isChecked());
        assertTrue(dpm(u).isAdminActive(admin));
        // With the switch on, a tap removes the admin straight away, with no dialog in between.
        u.findViewById(R.id.rlstart).performClick();
        assertFalse(dpm(u).isAdminActive(admin));
        // the switch shows the real admin state when the screen opens
        shadowOf(dpm(u)).setActiveAdmin(admin);
        // Built without an intent: the switch must get its state from the DevicePolicyManager
        // alone, and no explanation dialog may be showing.
        u = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        assertTrue(toggle(u).isChecked());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(dpm(u).isAdminActive(admin));
    }

    @Test
    public void cancelledExplanationTurnsItOff() {
        Activity u = open().get();
        u.findViewById(R.id.rlstart).performClick();
        // Cancelling the dialog differs from confirming it: the switch falls back off and nothing
        // is started.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(toggle(u).isChecked());
        assertNull(shadowOf(u).getNextStartedActivity());
    }

    @Test
    public void leavingClosesTheVaultButNotWhileAskingForAdmin() throws Exception {
        ActivityController<UninstallProtectionActivity> c = open();
        Intent ask = askAdmin(c.get());
        otherAppInFront("com.android.settings");
        c.pause().stop();
        afterCheck();
        // While the admin request is out, another app in front must not close the screen, the
        // vault or its settings.
        assertFalse(c.get().isFinishing() || main[0].isFinishing() || SettingActivity.instance.isFinishing());
        c.restart();
        // Once the result is in, nothing is pending, so the next stop with another app in front
        // closes all three.
        shadowOf(c.get()).receiveResult(ask, Activity.RESULT_CANCELED, null);
        c.resume().pause().stop();
        afterCheck();
        assertTrue(c.get().isFinishing() && main[0].isFinishing() && SettingActivity.instance.isFinishing());
    }

    @Test
    public void screenOffBringsTheCalculatorBack() throws Exception {
        ActivityController<UninstallProtectionActivity> c = open();
        // A non-interactive PowerManager stands for the screen turning off; stopping then must
        // start CalculatorActivity and finish the vault chain.
        shadowOf((PowerManager) c.get().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        c.pause().stop();
        afterCheck();
        assertEquals(CalculatorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(c.get().isFinishing() && main[0].isFinishing() && SettingActivity.instance.isFinishing());
    }
}
