/*
 * Drives the settings screen's account rows and checks both the on-screen feedback and what lands
 * in the default shared preferences. Each test starts with the password 1234 stored under "mpass"
 * and clicks a row. It then takes the intent the settings activity fired and builds the target
 * activity from that same intent, so the target gets the extras a real launch would carry. The
 * screens share no state except preferences, so the assertions on "mpass" and "regEmail" show
 * whether a save happened.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import com.calculatorvault.hideapps.photosvideos.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity's account rows: change password and recovery e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * This is the same default preferences file the activities read, so a value committed here is
     * visible to them and the other way round.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private SettingActivity settings;

    @Before
    public void setUp() {
        // commit writes synchronously, so the password is in place before the activity is built on
        // the next line and reads it.
        prefs.edit().putString("mpass", "1234").commit();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The view is cast to EditText, so the id must name an editable field or the helper throws
     * ClassCastException.
     */
    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNewOneTwice() {
        settings.findViewById(R.id.rl_changePassword).performClick();
        // The settings screen starts the change screen without asking for a result, so the intent
        // is taken from the plain started-activity queue.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasscodeActivity.class.getName(), intent.getComponent().getClassName());
        ChangePasscodeActivity c = Robolectric.buildActivity(ChangePasscodeActivity.class, intent).setup().get();
        // Both new fields match and only the old password is wrong, so the toast can only come
        // from the old-password check.
        fill(c, R.id.old_pwd, "1111");
        fill(c, R.id.new_pwd, "5678");
        fill(c, R.id.repeat_pwd, "5678");
        c.findViewById(R.id.save_btn).performClick();
        assertEquals(c.getString(R.string.change_wrong_old), ShadowToast.getTextOfLatestToast());
        // The old password is now right, but the repeat (5679) differs from new_pwd, which still
        // holds 5678 from the earlier fill.
        fill(c, R.id.old_pwd, "1234");
        fill(c, R.id.repeat_pwd, "5679");
        c.findViewById(R.id.save_btn).performClick();
        assertEquals(c.getString(R.string.both_passwords_did_not_match), ShadowToast.getTextOfLatestToast());
        // Neither refused save may change the stored password or close the screen.
        assertEquals("1234", prefs.getString("mpass", null));
        assertFalse(c.isFinishing());
        fill(c, R.id.repeat_pwd, "5678");
        c.findViewById(R.id.save_btn).performClick();
        assertEquals("5678", prefs.getString("mpass", null));
        assertTrue(c.isFinishing());
    }

    @Test
    public void recoveryEmailIsStoredAndShown() {
        // Before any address is stored, the row shows the placeholder string.
        TextView shownEmail = settings.findViewById(R.id.textView5);
        assertEquals(settings.getString(R.string.you_did_not_set_any_emailId_to_recover_password), shownEmail.getText().toString());
        settings.findViewById(R.id.rl_recovery).performClick();
        // The recovery row starts for result. The same intent is handed back in receiveResult so
        // that the request code matches.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SetEmailActivity.class.getName(), intent.getComponent().getClassName());
        SetEmailActivity e = Robolectric.buildActivity(SetEmailActivity.class, intent).setup().get();
        // The address me@example is refused with email_invalid. Nothing is stored and the screen
        // stays open.
        fill(e, R.id.et_email, "me@example");
        e.findViewById(R.id.save_btn).performClick();
        assertEquals(e.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("regEmail"));
        assertFalse(e.isFinishing());
        fill(e, R.id.et_email, " me@example.com ");
        e.findViewById(R.id.save_btn).performClick();
        // The leading and trailing spaces of the entry are gone in the stored value.
        assertEquals("me@example.com", prefs.getString("regEmail", null));
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
        // Delivering RESULT_OK to the settings screen makes it show the newly stored address in
        // the row.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("me@example.com", shownEmail.getText().toString());
        // opened again from the row, it starts from the stored address
        e = Robolectric.buildActivity(SetEmailActivity.class, intent).setup().get();
        assertEquals("me@example.com", ((EditText) e.findViewById(R.id.et_email)).getText().toString());
    }
}
