/*
 * Shows a passcode keypad over whatever is being locked, checking the stored code after every key
 * and, while the screen is resumed, listening for a fingerprint if one is set up. A right code or
 * fingerprint runs unlock(): it restores Wi-Fi or Bluetooth or records the package in
 * MyAppLockService, then finishes with RESULT_OK. A wrong one shows a message and is reported to
 * AppIntruderActivity. Back goes to the home screen, and leaving the screen finishes it. The
 * static helpers take everything they need from the launching intent's extras, so any activity
 * started with the same extras can use them.
 */
package calculator.applock;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.AppIntruderActivity;
import com.drasaria.lockapps.CoverActivity;
import com.drasaria.lockapps.FingerprintHandler;
import com.drasaria.lockapps.ResetActivity;

import java.io.File;

import secret.applock.lockpattern.LockPatternActivity;

/**
 * Passcode lock screen over a locked app, Wi-Fi ("wifiLock") or Bluetooth ("btLock"). Its static
 * helpers are shared with LockPatternActivity.
 */
public class AppLockActivity extends Activity implements View.OnClickListener, FingerprintHandler.FingerprintCallback {
	private final StringBuilder code = new StringBuilder();
	private TextView titleText, codeText;
	private FingerprintHandler fingerprint;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		titleText = (TextView) findViewById(R.id.tvLockTitle);
		codeText = (TextView) findViewById(R.id.tvLockCode);
		LinearLayout pad = (LinearLayout) findViewById(R.id.llKeypad);
		// Twelve keys, three to a row: the digits 1 to 9, then C, 0 and a backspace sign. onClick
		// tells the keys apart by each button's one character.
		String keys = "123456789C0\u232B";
		for (int r = 0; r < 4; r++) {
			LinearLayout row = new LinearLayout(this);
			for (int c = 0; c < 3; c++) {
				Button key = new Button(this);
				key.setText(keys.substring(r * 3 + c, r * 3 + c + 1));
				key.setTextSize(26);
				key.setTextColor(0xFFFFFFFF);
				key.setBackgroundColor(0);
				key.setOnClickListener(this);
				row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			pad.addView(row);
		}
		findViewById(R.id.tvForgot).setOnClickListener(this);
		setupLockScreen(this);
		// This runs only on a fresh start, so a screen recreated after, for example, rotation does
		// not open the cover a second time.
		if (savedInstanceState == null)
			showCover(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// single instance: a new lock request reuses this screen
		super.onNewIntent(intent);
		setIntent(intent);
		// A half-typed code from the earlier request is dropped, so the new request starts from
		// empty.
		code.setLength(0);
		codeText.setText("");
		titleText.setText(R.string.lock_enter_passcode);
		showCover(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvForgot) {
			forgot(this);
			return;
		}
		touchFeedback(this);
		// Every key button holds a single character, so the first character identifies the key.
		char key = ((Button) v).getText().charAt(0);
		if (key == 'C')
			code.setLength(0);
		else if (key == '\u232B') {
			if (code.length() > 0)
				code.setLength(code.length() - 1);
		} else
			code.append(key);
		// Each typed character is shown as a dot, so the length is visible but the digits are not.
		codeText.setText(code.toString().replaceAll(".", "\u25CF"));
		// Before an app-lock passcode is set, the vault password guards the apps.
		String pass = prefs.getString("appPwd", prefs.getString("mpass", ""));
		// The check runs after every key. An exact match unlocks at once. Once the typed code is
		// as long as the stored one without matching, it is cleared as a wrong try. Example: with
		// a stored code of 1234, typing 1, 2, 3, 5 is cleared on the fourth key.
		if (code.toString().equals(pass))
			unlock(this);
		else if (code.length() >= pass.length()) {
			code.setLength(0);
			codeText.setText("");
			wrongAttempt(this, titleText, R.string.lock_wrong_passcode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fingerprint listener starts on each resume and stops in onPause, so the sensor
		// listens only while this screen is in front. The field is null when fingerprint unlock is
		// off or unavailable.
		fingerprint = startFingerprint(this, this);
	}

	@Override
	protected void onPause() {
		if (fingerprint != null)
			fingerprint.stopListening();
		super.onPause();
	}

	@Override
	public void onAuthenticated() {
		unlock(this);
	}

	@Override
	public void onFailed() {
		wrongAttempt(this, titleText, R.string.lock_wrong_fingerprint);
	}

	@Override
	public void onBackPressed() {
		goHome(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// leaving the lock screen (home key, forgot) closes it; the locked app stays behind it
		finish();
	}

	/** Lock background (files/lock_bg.jpg, else the first asset wallpaper) and night overlay. */
	public static void setupLockScreen(Activity a) {
		AppLockHelper.setup(a);
		AppLockHelper.applyNightMode(a.findViewById(R.id.viewNightMode));
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		File file = new File(a.getFilesDir(), "lock_bg.jpg");
		// Both paths decode at a sample size fitted to the screen. Either can return null, and
		// then the background image is cleared.
		Bitmap bg = file.exists() ? AppLockHelper.decodeFileBitmap(file.getPath(), m.widthPixels, m.heightPixels)
				: AppLockHelper.decodeAssetBitmap(a, "bg/wallpaper1.jpg", m.widthPixels, m.heightPixels);
		((ImageView) a.findViewById(R.id.ivLockBg)).setImageBitmap(bg);
	}

	/** With the fake cover on, a lock over an app opens behind CoverActivity's "has stopped" dialog. */
	public static void showCover(Activity a) {
		Intent i = a.getIntent();
		String pack = i.getStringExtra("packName");
		// Wi-Fi and Bluetooth locks never get the cover, and neither does a lock started without
		// packName.
		if (pack != null && !i.hasExtra("wifiLock") && !i.hasExtra("btLock")
				&& PreferenceManager.getDefaultSharedPreferences(a).getBoolean("fakeCover", false)) {
			// The static field is filled before CoverActivity starts, so it is already set when
			// the cover starts up.
			CoverActivity.lockScreen = a;
			// its own task, so that taking the cover away shows this lock screen and nothing else
			a.startActivity(new Intent(a, CoverActivity.class).putExtra("packName", pack)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION));
		}
	}

	/** Click sound ("sound_flag_app") and vibration ("vib_flag_app") on a touch of the lock screen. */
	public static void touchFeedback(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// A volume of -1 plays the click at the system's default volume.
		if (prefs.getBoolean("sound_flag_app", true))
			((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, -1);
		if (prefs.getBoolean("vib_flag_app", false))
			((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
	}

	/** Fingerprint unlock when "isFinger" is on and a fingerprint is enrolled; null otherwise. */
	public static FingerprintHandler startFingerprint(Activity a, FingerprintHandler.FingerprintCallback callback) {
		if (!PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isFinger", false))
			return null;
		FingerprintManager manager = (FingerprintManager) a.getSystemService(Context.FINGERPRINT_SERVICE);
		// With no sensor or no enrolled fingerprint, only the passcode is left, and the caller
		// gets null.
		if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints())
			return null;
		FingerprintHandler handler = new FingerprintHandler(a);
		handler.startListening(manager, null, callback);
		return handler;
	}

	public static void wrongAttempt(Activity a, TextView message, int text) {
		message.setText(text);
		AppIntruderActivity.onWrongAttempt(a);
	}

	/**
	 * Right code: Wi-Fi or Bluetooth goes back on (their flag cleared first so WifiBluetoothReceiver
	 * leaves it on), or the locked app stays open; RESULT_OK.
	 */
	public static void unlock(Activity a) {
		Intent i = a.getIntent();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(a).edit();
		if (i.getBooleanExtra("wifiLock", false)) {
			// commit() writes the flag synchronously before the radio is switched on, so anything
			// reacting to the state change already reads it cleared.
			editor.putBoolean("wifiDisabled", false).commit();
			((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		} else if (i.getBooleanExtra("btLock", false)) {
			editor.putBoolean("btDisabled", false).commit();
			BluetoothAdapter.getDefaultAdapter().enable();
		} else if (i.getStringExtra("packName") != null)
			MyAppLockService.unlockedPackage = i.getStringExtra("packName");
		// For an app, only the package name was recorded above. MyAppLockService.checkForeground
		// moves it into its unlocked set at the next foreground change and then stops locking it.
		a.setResult(RESULT_OK);
		a.finish();
	}

	/** Forgot: the caller's PendingIntent, else ResetActivity (security question, then a new code). */
	public static void forgot(Activity a) {
		PendingIntent forgot = a.getIntent().getParcelableExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN);
		try {
			if (forgot != null) {
				forgot.send();
				return;
			}
		} catch (PendingIntent.CanceledException e) {
		}
		// A cancelled PendingIntent falls through to here, the same as having none.
		a.startActivity(new Intent(a, ResetActivity.class).putExtra("isFromReset", true));
	}

	/** To the home screen, never into the locked app. */
	public static void goHome(Activity a) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK opens the launcher in its own task. Finishing afterwards also takes the lock
		// screen away.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		a.startActivity(home);
		a.finish();
	}
}
