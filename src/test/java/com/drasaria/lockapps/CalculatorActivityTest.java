/*
 * Checks the calculator that fronts the vault: arithmetic, first-run password setup, the hidden
 * unlock sequences and fingerprint unlock. Keys are pressed by finding the Button whose label
 * equals each character, so the tests depend on labels such as × and ÷ rather than on ids. Every
 * test builds fresh activities against the shared default preferences. "mpass" holds the vault
 * password, and the flags "needEqual", "intruderSelfie" and "isFinger" change what a typed code
 * does. Delayed behaviour is reached by idling the main looper, because a typed password opens the
 * vault only after a pause.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import calculator.applock.ListApplicationActivity;
import com.calculatorvault.hideapps.photosvideos.R;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * A null pass leaves any password stored earlier in the same test in place, so a test can set
     * flags and build again without rewriting it. setup() runs create, start and resume.
     */
    private CalculatorActivity calculator(String pass) {
        if (pass != null) prefs.edit().putString("mpass", pass).commit();
        return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    // presses the keypad keys found by their text, one character a key
    private static String type(Activity a, String keys) {
        // Each character is looked up as one key label, so a key with a longer label cannot be
        // typed this way. The display text is read after the last key.
        for (char c : keys.toCharArray()) key(a.findViewById(R.id.keypad), String.valueOf(c)).performClick();
        return ((TextView) a.findViewById(R.id.tvDisplay)).getText().toString();
    }

    /**
     * Depth-first search from the keypad that returns the first Button with exactly that text. It
     * returns null when no Button matches, and the caller's performClick then throws
     * NullPointerException.
     */
    private static View key(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = key(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String nextScreen(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts
        // after the previous call, and null means nothing new was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void calculatesWithTheKeypad() {
        CalculatorActivity a = calculator("1234");
        // 12+30= shows 42 in the display.
        assertEquals("42", type(a, "12+30="));
        assertEquals("0", type(a, "C"));
        assertEquals("14", type(a, "2+3×4="));       // × binds before +
        assertEquals("2.5", type(a, "C5÷2="));
        // C clears, then 50 followed by % gives 50 / 100 = 0.5 without pressing =.
        assertEquals("0.5", type(a, "C50%"));
        assertEquals("-3", type(a, "C-5+2="));        // a leading minus is a sign
        assertEquals("15", type(a, "C8-+7="));         // a second operator replaces the first
        // Dividing by zero leaves 0 in the display and shows calc_error. None of these keys may
        // leave the calculator.
        assertEquals("0", type(a, "C5÷0="));
        assertEquals(a.getString(R.string.calc_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void firstRunAsksForPasswordAndCreatesTheLockerFolders() {
        CalculatorActivity calc = calculator(null);
        // With no password stored, creating the calculator makes the Pictures, Videos and Files
        // folders and starts password setup for result.
        for (String dir : new String[] {"Pictures", "Videos", "Files"})
            assertTrue(dir, new File(calc.getFilesDir(), "locker1762/" + dir).isDirectory());
        Intent setup = shadowOf(calc).getNextStartedActivityForResult().intent;
        assertEquals(StartSetPasswordActivity.class.getName(), setup.getComponent().getClassName());

        StartSetPasswordActivity s = Robolectric.buildActivity(StartSetPasswordActivity.class, setup).setup().get();
        View create = s.findViewById(R.id.create_btn), save = s.findViewById(R.id.save_btn);
        EditText pwd = s.findViewById(R.id.new_pwd), rep = s.findViewById(R.id.repeat_pwd);
        EditText que = s.findViewById(R.id.et_que), ans = s.findViewById(R.id.et_ans);
        // Each press of create reports the first missing or mismatched entry, in the order new
        // password, repeat, match.
        create.performClick();
        assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
        pwd.setText("2580");
        create.performClick();
        assertEquals("Please reEnter Password", ShadowToast.getTextOfLatestToast());
        rep.setText("2581");
        create.performClick();
        assertEquals("Please reEnter Correct Password", ShadowToast.getTextOfLatestToast());
        rep.setText("2580");
        create.performClick();
        // The password step (llOp1) gives way to the question step (llOp2) only after a delay, so
        // the looper is advanced two seconds first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, s.findViewById(R.id.llOp1).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llOp2).getVisibility());
        // A question made only of spaces counts as empty.
        que.setText("  ");
        save.performClick();
        assertEquals("Please Enter Question", ShadowToast.getTextOfLatestToast());
        que.setText("Pet?");
        save.performClick();
        assertEquals("Please Enter Answer", ShadowToast.getTextOfLatestToast());
        // Nothing is stored until both the question and the answer are filled.
        assertFalse(prefs.contains("mpass"));
        ans.setText("Rex");
        save.performClick();
        assertEquals("2580", prefs.getString("mpass", null));
        assertEquals("Pet?", prefs.getString("seq_question", null));
        assertEquals("Rex", prefs.getString("seq_answer", null));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // Passing the setup result back shows calc_password_set with the new password filled in,
        // and the calculator stays open.
        shadowOf(calc).receiveResult(setup, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals(calc.getString(R.string.calc_password_set, "2580"), ShadowToast.getTextOfLatestToast());
        assertFalse(calc.isFinishing());
        // setup left without a password: the calculator closes
        prefs.edit().remove("mpass").commit();
        CalculatorActivity other = calculator(null);
        // Setup cancelled while no password exists makes the calculator finish.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void passwordOpensTheVaultAndAWrongCodeKeepsTheCalculator() {
        CalculatorActivity a = calculator("1234");
        type(a, "1234");
        assertNull(nextScreen(a));                   // % may still follow for a second
        // About one second after the last digit with no % typed, the vault opens and the
        // calculator finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), nextScreen(a));
        assertTrue(a.isFinishing());

        prefs.edit().putBoolean("needEqual", true).commit();
        // A null pass keeps the 1234 stored at the start of this test, so only the needEqual flag
        // is new.
        a = calculator(null);
        type(a, "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextScreen(a));
        type(a, "=");
        assertEquals(MainActivity.class.getName(), nextScreen(a));

        // a wrong code stays on the calculator and, with intruder selfies on, takes a front-camera photo
        prefs.edit().putBoolean("intruderSelfie", true).commit();
        // A front-facing camera is registered at id 0 so the intruder photo has a camera to use.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        a = calculator(null);
        // The wrong code shows 9999 in the display. Since needEqual is still on, = is what submits
        // the code.
        assertEquals("9999", type(a, "9999="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextScreen(a));
        assertFalse(a.isFinishing());
        // Exactly one photo must be written, and isNew marks it as not yet seen.
        String[] selfies = new File(a.getFilesDir(), "locker1762/IntruderSelfie").list();
        assertEquals(1, selfies == null ? 0 : selfies.length);
        assertTrue(prefs.getBoolean("isNew", false));
    }

    @Test
    public void passwordThenPercentOpensTheAppLock() {
        CalculatorActivity a = calculator("1234");
        // The long press returns true and shows the app-lock hint.
        assertTrue(key(a.findViewById(R.id.keypad), "%").performLongClick());
        assertEquals(a.getString(R.string.hint_applock), ShadowToast.getTextOfLatestToast());
        // The password followed by % opens the app list instead of the vault.
        type(a, "1234%");
        assertEquals(ListApplicationActivity.class.getName(), nextScreen(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextScreen(a));                   // the vault did not open as well
    }

    @Test
    public void fingerprintOpensTheVault() {
        prefs.edit().putString("mpass", "1234").putBoolean("isFinger", true).commit();
        // Only create() runs first, so the fingerprint shadow can report hardware and enrolled
        // prints before start and resume run.
        ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class).create();
        ShadowFingerprintManager fp = Shadow.extract((FingerprintManager) c.get().getSystemService(Activity.FINGERPRINT_SERVICE));
        fp.setIsHardwareDetected(true);
        fp.setHasEnrolledFingerprints(true);
        c.start().resume().visible();
        // A failed scan shows calc_finger_failed and stays put. A successful one opens
        // MainActivity and finishes the calculator.
        fp.authenticationFails();
        assertEquals(c.get().getString(R.string.calc_finger_failed), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(c.get()));
        fp.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), nextScreen(c.get()));
        assertTrue(c.get().isFinishing());
    }
}
