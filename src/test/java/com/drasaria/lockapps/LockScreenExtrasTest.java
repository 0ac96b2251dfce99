/*
 * Covers app-lock features beyond the PIN: locked Wi-Fi and Bluetooth, photos of wrong attempts
 * and the fake crash cover. Every test stores 4321 under "appPwd". Lock screens started outside an
 * activity are read from the application's started-activity queue after idling. Those screens are
 * opened and operated through helpers shared with AppLockTest.
 */
package com.drasaria.lockapps;

import static calculator.applock.AppLockTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.*;
import calculator.applock.*;
import com.calculatorvault.hideapps.photosvideos.R;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LockScreenExtrasTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		prefs.edit().putString("appPwd", "4321").commit();
	}

	Intent nextScreen() {
		// Idles for a second first, so that starts scheduled with a delay are counted. Returns
		// null if nothing was started.
		idle(1000);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void lockedWifiAndBluetoothStayOffUntilUnlocked() {
		prefs.edit().putBoolean("wifiLock", true).putBoolean("btLock", true).commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Intent wifiOn = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		wifi.setWifiEnabled(true);
		// With wifiLock on, the enable broadcast turns Wi-Fi off and opens the lock screen with
		// the wifiLock extra.
		app.sendBroadcast(wifiOn);
		Intent lock = nextScreen();
		assertFalse(wifi.isWifiEnabled());
		assertTrue(lock.getBooleanExtra("wifiLock", false));
		// The right PIN turns Wi-Fi back on.
		press(open(AppLockActivity.class, lock), "4321");
		assertTrue(wifi.isWifiEnabled());
		// Wi-Fi enabled by the unlock itself must not trigger the lock again.
		app.sendBroadcast(wifiOn);       // turned on by unlocking: it stays on
		assertNull(nextScreen());
		assertTrue(wifi.isWifiEnabled());

		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		bt.enable();
		// For Bluetooth, the TURNING_ON state is enough to trigger the lock.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
		lock = nextScreen();
		assertFalse(bt.isEnabled());
		assertTrue(lock.getBooleanExtra("btLock", false));
		press(open(AppLockActivity.class, lock), "4321");
		assertTrue(bt.isEnabled());

		prefs.edit().putBoolean("wifiLock", false).commit();
		wifi.setWifiEnabled(true);
		// wifiOn is reused: each putExtra replaces the state, so DISABLED and then ENABLED are
		// sent. With wifiLock off, neither opens a lock screen.
		app.sendBroadcast(wifiOn.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		app.sendBroadcast(wifiOn.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertNull(nextScreen());
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void wrongAttemptTakesAFrontPhotoThatTheVaultShowsNextTime() {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The back camera is id 0 and the front is id 1, so the photo must come from camera 1.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		File dir = new File(app.getFilesDir(), "locker1762/IntruderSelfie");
		press(lockScreen(), "1111");
		// Intruder photos are off until the switch is used, so this wrong PIN writes nothing.
		assertFalse(dir.exists());

		ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_intruder).performClick();
		Intent intruder = shadowOf(settings).getNextStartedActivity();
		((CompoundButton) open(AppIntruderActivity.class, intruder).findViewById(R.id.intruder_btn)).performClick();
		press(lockScreen(), "1111");
		assertEquals(1, dir.list().length);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// isNew marks the photo as not yet seen.
		assertTrue(prefs.getBoolean("isNew", false));

		// Cleared so that the intruder screen MainActivity starts is the next started intent.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppIntruderActivity shown = open(AppIntruderActivity.class, shadowOf(app).getNextStartedActivity());
		// Showing the photos resets isNew, and the grid holds the one photo.
		assertFalse(prefs.getBoolean("isNew", true));
		assertEquals(1, ((GridView) shown.findViewById(R.id.gridView1)).getAdapter().getCount());
	}

	@Test
	public void fakeCoverHidesTheLockScreenUntilAShake() {
		PackageInfo p = new PackageInfo();
		// The installed label Bank is what the cover's crash message names.
		p.packageName = BANK;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = BANK;
		p.applicationInfo.nonLocalizedLabel = "Bank";
		shadowOf(app.getPackageManager()).installPackage(p);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered so the cover has a sensor to watch for a shake.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		lockScreen();
		assertNull(shadowOf(app).getNextStartedActivity());   // fake cover off

		ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_fakecover).performClick();
		((CompoundButton) open(CoverActivity.class, shadowOf(settings).getNextStartedActivity()).findViewById(R.id.swFakeCover)).performClick();
		assertTrue(prefs.getBoolean("fakeCover", false));
		// With fakeCover on, the lock screen also starts the cover.
		AppLockActivity lock = lockScreen();
		CoverActivity cover = open(CoverActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("Unfortunately, Bank has stopped.", ((TextView) cover.findViewById(R.id.tvCoverMessage)).getText().toString());
		// The first two readings stay near gravity, like holding or tilting the phone. The cover
		// must survive the first four readings and close only after the fifth.
		float[][] moves = {{0, 0, 9.8f}, {0, 1, 9.5f}, {20, 0, 0}, {0, 0, 0}, {20, 0, 0}};
		for (int i = 0; i < moves.length; i++) {
			assertFalse(cover.isFinishing());    // tilting is no shake
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, moves[i]).build());
		}
		assertTrue(cover.isFinishing());
		// The shake removes only the cover, and the lock screen stays up.
		assertFalse(lock.isFinishing());

		// OK on the cover goes home and takes the lock screen with it
		lock = lockScreen();
		cover = open(CoverActivity.class, shadowOf(app).getNextStartedActivity());
		cover.findViewById(R.id.tvCoverOk).performClick();
		// OK starts the home screen and also finishes the lock screen.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(lock.isFinishing());
	}
}
