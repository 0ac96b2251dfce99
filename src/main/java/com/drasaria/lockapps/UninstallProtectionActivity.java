/*
 * Lets the user turn app-uninstall protection on or off by granting or removing device-admin
 * rights through a switch. Turning the switch on shows a dialog; OK starts the system add-admin
 * screen, and a refusal or a dismissed dialog turns the switch back off, which in turn removes the
 * admin. When the screen stops, a check one second later finishes the app's screens if a call is
 * active or another app is in front, unless an admin request is pending. It then opens the
 * calculator screen if the display is off. When the face-down setting is on, an accelerometer
 * listener runs one chosen action (home screen, launch an app, or open a URL) the first time the
 * device lies face down.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import calculator.applock.AppLockHelper;
import com.calculatorvault.hideapps.photosvideos.R;
import com.deviceadmin.MyAdmin;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class UninstallProtectionActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    static final int ADMIN_REQUEST_CODE = 1;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    SwitchCompat uninstallToggle;
    /**
     * True from the admin request until its result or the next onStart; while set, the delayed
     * check does not close screens because the system admin screen is expected to be in front.
     */
    boolean adminRequestPending;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    /**
     * Latch that lets the face-down action run once per resume; onResume clears it.
     */
    boolean faceDownTriggered;
    SensorManager sensorManager;
    Sensor sensor;
    SharedPreferences prefs;
    /**
     * Chosen face-down action read from preferences: 0 opens the home screen, 1 launches a saved
     * package, 2 opens a saved URL; other values do nothing.
     */
    public int selectedPos;
    String url;
    private AdView adView;
    private SensorEventListener sensorListener = new FaceDownSensorListener();

    @Override
    public void onStart() {
        super.onStart();
        adminRequestPending = false;
    }

    /**
     * Stops sensor updates while hidden, then schedules the protection check one second later,
     * giving a new screen time to come to the front first.
     */
    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        // The telephony manager is set in onCreate, so the check is scheduled whenever onCreate
        // finished that step.
        if (telephonyManager != null) {
            AppLockHelper.runOnceAfter(new ProtectionCheckTask(), 1000);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        findViewById(R.id.rlstart).setOnClickListener(new ToggleClickListener());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true means ads load only when "hideAd" has been stored as false.
        if (!prefs.getBoolean("hideAd", true)) {
            adView = (AdView) findViewById(R.id.adView);
            // Create an ad request.
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdLoadedListener());
        }

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        uninstallToggle = (SwitchCompat) findViewById(R.id.uninstall_toggle);
        // The switch shows the current admin state and gets its listener afterwards, so setting it
        // here does not open the dialog or remove the admin.
        boolean active = devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
        uninstallToggle.setChecked(active);
        uninstallToggle.setOnCheckedChangeListener(this);

        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        try {
            boolean faceDown = prefs.getBoolean("faceDown", false);
            if (faceDown) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // Uses the first accelerometer; with none, get(0) throws and the catch leaves
                // face-down detection off.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared on any result, so the next stop runs the full protection check again.
        adminRequestPending = false;
        switch (requestCode) {
            case ADMIN_REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this, "Without permission Protection will not work", Toast.LENGTH_LONG).show();
                    // Unchecking here goes through onCheckedChanged with false and so calls
                    // removeActiveAdmin as well.
                    uninstallToggle.setChecked(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void requestAdminPermission() {
        // Set before launching so the onStop caused by the admin screen does not close the app.
        adminRequestPending = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
        startActivityForResult(intent, ADMIN_REQUEST_CODE);
    }

    @Override
    public void onCheckedChanged(CompoundButton comp, boolean state) {
        switch (comp.getId()) {
            case R.id.uninstall_toggle:
                if (state) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(UninstallProtectionActivity.this, R.style.Alp_42447968_BaseTheme_Dialog_Dark);
                    dialog.setTitle(getString(R.string.st_information));
                    dialog.setMessage(getString(R.string.by_start_protection));
                    dialog.setPositiveButton("OK", new DialogOkListener());
                    dialog.setOnCancelListener(new DialogCancelListener());
                    dialog.create().show();
                } else {
                    // Reached from the user turning the switch off, and also from the refusal and
                    // cancel paths that uncheck it.
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        faceDownTriggered = false;
        if (adView != null) {
            adView.resume();
        }
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View rippleView) {
            onBackPressed();
        }
    }

    class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the row flips the switch, so it follows the same checked-change path as
            // touching the switch itself.
            uninstallToggle.setChecked(!uninstallToggle.isChecked());
        }
    }

    class DialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            requestAdminPermission();
        }
    }

    class DialogCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            uninstallToggle.setChecked(false);
        }
    }

    class AdLoadedListener extends AdListener {
        @Override
        public void onAdLoaded() {
            findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
            super.onAdLoaded();
        }

    }

    /**
     * Runs once on a timer thread one second after onStop; any exception, such as one from a null
     * screen instance, ends the check silently and skips the remaining finish calls.
     */
    class ProtectionCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // phone call
                // if not admin permission request
                if ((AppLockHelper.isInCall(telephonyManager)
                        || !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName()))
                        && !adminRequestPending) {
                    // Finishing the main and settings screens as well makes leaving for a call or
                    // another app close the protected screens, not just this one.
                    MainActivity.instance.finish();
                    SettingActivity.instance.finish();
                    finish();
                }
                // Checked separately from the condition above, so with the screen off the
                // calculator screen opens even while an admin request is pending.
                if (!AppLockHelper.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                    MainActivity.instance.finish();
                    SettingActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    class FaceDownSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the acceleration along the axis out of the screen, about -9.8 when
                // the display faces the floor.
                float z = event.values[2];

                // react once when the device lies face down; onResume re-arms it
                if ((z <= 9 || z >= 10) && z > -10 && z < -9 && !faceDownTriggered) {
                    faceDownTriggered = true;
                    if (selectedPos == 1) {
                        AppLockHelper.launchApp(getApplicationContext(), getPackageManager()
                                , prefs.getString("Package_Name", null));
                    }
                    if (selectedPos == 2) {
                        url = prefs.getString("URL_Name", null);
                        // A missing "URL_Name" gives a null string, and the exception that follows
                        // is swallowed by the catch below.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (selectedPos == 0) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK brings up the home screen in its own task, in front of this
                        // one.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                }
            } catch (Exception e1) {
            }
        }

    }
}
