/*
 * Exercises the password reset screen opened from the calculator's forgot link. setUp stores a
 * password, a question and its answer, and answer() types into the answer field, presses save and
 * returns the latest toast, which is how each check reads the outcome. The same save button checks
 * the answer and, once the answer matches and the new-password fields are shown, compares and
 * stores the new password. The mail test starts a local HTTP MailServer stub writing into a cache
 * folder and points the mailServerUrl preference at it.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.calculatorvault.hideapps.photosvideos.R;
import com.stubs.mail.MailServer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ResetActivity reset;

    @Before
    public void setUp() {
        // commit() stores these synchronously, before the screen is built and reads the question.
        prefs.edit().putString("mpass", "1234").putString("seq_question", "Pet?").putString("seq_answer", "Rex").commit();
    }

    private String answer(String text) {
        ((EditText) reset.findViewById(R.id.et_ans)).setText(text);
        reset.findViewById(R.id.save_btn).performClick();
        // A toast is kept for the whole test, so a press that shows no toast returns the previous
        // one.
        return ShadowToast.getTextOfLatestToast();
    }

    private int shown(int id) {
        return reset.findViewById(id).getVisibility();
    }

    @Test
    public void rightAnswerFromTheCalculatorSetsANewPassword() {
        CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        calc.findViewById(R.id.tvForgot).performClick();
        // The reset screen is built from the intent the calculator started, just as a tap on the
        // forgot link opens it.
        reset = Robolectric.buildActivity(ResetActivity.class, shadowOf(calc).getNextStartedActivity()).setup().get();
        assertEquals("Pet?", ((TextView) reset.findViewById(R.id.tv_que)).getText().toString());
        // A blank answer counts as empty and gets the enter-answer message, not the incorrect one.
        assertEquals(reset.getString(R.string.please_enter_answer_first), answer(" "));
        assertEquals(reset.getString(R.string.incorrect_answer), answer("Tom"));
        assertEquals(View.GONE, shown(R.id.llNewPwd));
        answer("rex");                                  // the answer's case does not matter
        assertEquals(View.VISIBLE, shown(R.id.llNewPwd));
        ((EditText) reset.findViewById(R.id.new_pwd)).setText("5678");
        ((EditText) reset.findViewById(R.id.repeat_pwd)).setText("5679");
        // Passwords that differ keep the stored password unchanged.
        assertEquals(reset.getString(R.string.both_passwords_did_not_match), answer("rex"));
        assertEquals("1234", prefs.getString("mpass", null));
        ((EditText) reset.findViewById(R.id.repeat_pwd)).setText("5678");
        assertEquals(reset.getString(R.string.password_has_been_reset), answer("rex"));
        assertEquals("5678", prefs.getString("mpass", null));
        // A successful reset sends the user to the home screen and closes this screen.
        assertTrue(shadowOf(reset).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void withoutASavedQuestionNoAnswerPasses() {
        prefs.edit().remove("seq_question").remove("seq_answer").commit();
        reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        // With no question or answer stored, even a guess is rejected and the new-password fields
        // stay hidden.
        assertEquals(reset.getString(R.string.incorrect_answer), answer("default"));
        assertEquals(View.GONE, shown(R.id.llNewPwd));
    }

    /** The address and password travel in a POST's form body, which the mail server reads. */
    @Test
    public void threeWrongAnswersOfferTheRecoveryMail() throws Exception {
        File mailbox = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mailbox");
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = MailServer.start(0, mailbox);
        prefs.edit().putString("mailServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php").commit();
        reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        // Three wrong answers without a stored recovery address leave the mail row hidden.
        for (int i = 0; i < 3; i++) answer("Tom");
        assertEquals(View.GONE, shown(R.id.llMail));     // no recovery e-mail set
        prefs.edit().putString("regEmail", "me@example.com").commit();
        // The wrong-answer count is checked again on each further wrong answer, so the fourth
        // shows the row once an address exists.
        answer("Tom");
        assertEquals(View.VISIBLE, shown(R.id.llMail));

        assertEquals("Mail sent successfully", send());
        File[] mails = mailbox.listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("To: me@example.com") && mail.contains("Your password is: 1234"));

        // With the server stopped, the send fails with the connection toast and no second mail
        // file is written.
        server.stop(0);
        assertEquals("Failed. check your internet connection.", send());
        assertEquals(1, mailbox.listFiles().length);
    }

    // Send, then the dialog's send button; waits for the mail task's last toast
    private String send() throws InterruptedException {
        reset.findViewById(R.id.send_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("me@example.com", ((TextView) dialog.findViewById(R.id.tvmailid)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        // This waits while the toast still reads the sending message: each round sleeps 20 ms for
        // the request thread and runs the main looper so its final toast can post, for at most
        // 1000 rounds, about 20 s.
        for (int i = 0; i < 1000 && "Sending mail..".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
