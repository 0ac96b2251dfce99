/*
 * Draws, confirms and stores a lock pattern, or checks a drawn pattern against the stored one and
 * unlocks. onCreate picks the mode from the intent action and wires the PatternView to this
 * screen. Each finished drag arrives in onPattern, which either compares it with the "pattern"
 * pref or runs the two-step draw-and-confirm. Wrong input goes through wrong, which marks the view
 * red and clears it shortly after. In compare mode, fingerprint listening runs only between
 * onResume and onPause, and AppLockActivity's helpers handle unlocking, wrong attempts and
 * leaving.
 */
package secret.applock.lockpattern;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import calculator.applock.AppLockActivity;

import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.FingerprintHandler;
import com.drasaria.lockapps.ResetActivity;

/**
 * Pattern lock. ACTION_CREATE_PATTERN: draw twice (4+ dots) and store it in "pattern"; with
 * "isFromReset" the forgot flow then ends at the home screen. ACTION_COMPARE_PATTERN: unlock as
 * AppLockActivity does; "fromReset" (the settings' change-pattern check) has no forgot link.
 */
public class LockPatternActivity extends Activity implements PatternView.Listener, FingerprintHandler.FingerprintCallback {
	public static final String ACTION_CREATE_PATTERN = "secret.applock.lockpattern.CREATE_PATTERN";
	public static final String ACTION_COMPARE_PATTERN = "secret.applock.lockpattern.COMPARE_PATTERN";
	public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = "secret.applock.lockpattern.PENDING_INTENT_FORGOT_PATTERN";

	/**
	 * overApp is true when the screen guards another app (isFromLock or packName is given) and is
	 * never true in create mode; it makes Back go home and makes leaving the screen finish it.
	 */
	private boolean create, overApp;
	/**
	 * Holds the first draw while the confirming draw is awaited; null means the first draw is
	 * expected next.
	 */
	private String firstPattern;
	private PatternView patternView;
	private TextView titleText;
	private FingerprintHandler fingerprint;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		create = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
		overApp = !create && (getIntent().getBooleanExtra("isFromLock", false) || getIntent().hasExtra("packName"));
		titleText = (TextView) findViewById(R.id.tvLockTitle);
		titleText.setText(create ? R.string.lock_draw_pattern : R.string.lock_draw_to_unlock);
		patternView = (PatternView) findViewById(R.id.patternView);
		patternView.listener = this;
		// An explicit isStealthMode extra wins; otherwise stealth follows the stealthMode pref,
		// but only when guarding another app.
		patternView.stealth = getIntent().getBooleanExtra("isStealthMode", overApp && prefs.getBoolean("stealthMode", false));
		View forgot = findViewById(R.id.tvForgot);
		forgot.setVisibility(create || getIntent().getBooleanExtra("fromReset", false) ? View.GONE : View.VISIBLE);
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLockActivity.forgot(LockPatternActivity.this);
			}
		});
		AppLockActivity.setupLockScreen(this);
		// The cover appears only on a fresh start, not when the screen is recreated with saved
		// state.
		if (overApp && savedInstanceState == null)
			AppLockActivity.showCover(this);
	}

	@Override
	public void onDot() {
		AppLockActivity.touchFeedback(this);
	}

	@Override
	public void onPattern(String pattern) {
		if (!create) {
			if (pattern.equals(prefs.getString("pattern", null)))
				AppLockActivity.unlock(this);
			else
				wrong(R.string.lock_wrong_pattern);
		} else if (firstPattern == null) {
			// The length counts dots, so a three-dot pattern such as "012" is refused.
			if (pattern.length() < 4)
				wrong(R.string.lock_pattern_too_short);
			else {
				firstPattern = pattern;
				titleText.setText(R.string.lock_confirm_pattern);
				patternView.clear();
			}
		} else if (!pattern.equals(firstPattern)) {
			// A mismatch drops the first draw, so the user starts over from drawing, not just from
			// confirming.
			firstPattern = null;
			wrong(R.string.lock_patterns_differ);
		} else {
			prefs.edit().putString("pattern", pattern).commit();
			setResult(RESULT_OK);
			if (getIntent().getBooleanExtra("isFromReset", false)) {
				if (ResetActivity.instance != null)
					ResetActivity.instance.finish();
				AppLockActivity.goHome(this);
			}
			finish();
		}
	}

	private void wrong(int message) {
		patternView.error = true;
		// After 600 ms the view is cleared only if it is still in error, so a new touch that
		// already cleared it is left alone.
		patternView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (patternView.error)
					patternView.clear();
			}
		}, 600);
		if (create)
			titleText.setText(message);
		else
			AppLockActivity.wrongAttempt(this, titleText, message);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!create)
			fingerprint = AppLockActivity.startFingerprint(this, this);
	}

	@Override
	protected void onPause() {
		if (fingerprint != null)
			fingerprint.stopListening();
		super.onPause();
	}

	@Override
	public void onAuthenticated() {
		AppLockActivity.unlock(this);
	}

	@Override
	public void onFailed() {
		AppLockActivity.wrongAttempt(this, titleText, R.string.lock_wrong_fingerprint);
	}

	@Override
	public void onBackPressed() {
		if (overApp)
			AppLockActivity.goHome(this);
		else
			super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		if (overApp)
			finish();
	}
}
