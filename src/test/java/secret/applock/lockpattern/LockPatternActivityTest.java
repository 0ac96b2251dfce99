/*
 * Tests the pattern lock screen in its two uses. In the first it creates a pattern, which has to
 * be long enough and drawn twice the same before it is stored under "pattern". In the second it
 * locks an app that MyAppLockService caught, and that app opens only with the stored pattern.
 * draw() turns a string of digits into one touch gesture over the 3x3 grid and reads the title
 * shown after it; open and BANK come from AppLockTest.
 */
package secret.applock.lockpattern;

import static calculator.applock.AppLockTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.TextView;
import calculator.applock.MyAppLockService;
import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.ResetActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	// drags a finger through the dots (0-8, row by row) and returns the title shown after
	private static String draw(Activity a, String dots) {
		PatternView v = a.findViewById(R.id.patternView);
		// An unlaid view would put every touch at 0,0, so it must have a size first.
		assertTrue(v.getWidth() > 0);
		// The loop runs length+1 times: DOWN on the first dot, MOVE through the rest, and UP again
		// on the last dot.
		for (int i = 0; i <= dots.length(); i++) {
			int d = dots.charAt(Math.min(i, dots.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Dot d lies at column d%3 and row d/3, each at the centre of its third; for example
			// dot 5 is x = width*5/6 and y = height*3/6.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() * (d % 3 * 2 + 1) / 6f, v.getHeight() * (d / 3 * 2 + 1) / 6f, 0));
		}
		return ((TextView) a.findViewById(R.id.tvLockTitle)).getText().toString();
	}

	@Test
	public void createAsksTwiceAndRefusesShortOrDifferentPatterns() {
		Activity a = open(LockPatternActivity.class, new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, app, LockPatternActivity.class));
		assertEquals(View.GONE, a.findViewById(R.id.tvForgot).getVisibility());
		// Three dots are refused and four are taken, so four is the shortest pattern accepted.
		assertEquals(app.getString(R.string.lock_pattern_too_short), draw(a, "012"));
		assertEquals(app.getString(R.string.lock_confirm_pattern), draw(a, "0125"));
		assertEquals(app.getString(R.string.lock_patterns_differ), draw(a, "0124"));
		// After a mismatch, creation starts over: a new first drawing asks for confirmation again.
		assertEquals(app.getString(R.string.lock_confirm_pattern), draw(a, "3678"));
		// Nothing is stored until the second drawing matches.
		assertFalse(a.isFinishing() || prefs.contains("pattern"));
		draw(a, "3678");
		// The pattern is stored as the string of its dot digits.
		assertEquals("3678", prefs.getString("pattern", null));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void lockOverAnAppOpensOnlyWithTheStoredPattern() {
		prefs.edit().putString("pattern", "0125").putBoolean("isPattern", true).putBoolean("stealthMode", true).commit();
		// Cleared so that the later assert proves this screen set it.
		MyAppLockService.unlockedPackage = null;
		LockPatternActivity a = open(LockPatternActivity.class, MyAppLockService.lockScreenIntent(app, BANK));
		PatternView v = a.findViewById(R.id.patternView);
		// The stealthMode preference reaches the view as its stealth flag.
		assertTrue(v.stealth);
		assertEquals(app.getString(R.string.lock_wrong_pattern), draw(a, "0124"));
		assertTrue(v.error);
		assertFalse(a.isFinishing());
		assertNull(MyAppLockService.unlockedPackage);

		a.findViewById(R.id.tvForgot).performClick();
		// "Forgot" opens ResetActivity with isFromReset set to true.
		assertTrue(open(ResetActivity.class, shadowOf(app).getNextStartedActivity()).getIntent().getBooleanExtra("isFromReset", false));

		// The lock screen is still open after the reset was started, and the right pattern unlocks
		// BANK.
		draw(a, "0125");
		assertTrue(a.isFinishing());
		assertEquals(BANK, MyAppLockService.unlockedPackage);
	}
}
