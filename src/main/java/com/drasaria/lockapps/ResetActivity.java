/*
 * Lets a user answer a stored security question and then either set a new text password here or
 * move to a pattern or password setup screen. onCreate reads the question, answer, registered
 * e-mail and "isPattern" flag from the default SharedPreferences and wires two buttons. The save
 * button runs a two-stage flow in which the visibility of the new-password layout marks the second
 * stage. Wrong answers are counted, and after three an e-mail layout appears whose send button
 * passes the stored e-mail and "mpass" value to DialogUtils. The static instance field refers to
 * the live activity until onDestroy clears it.
 */
package com.drasaria.lockapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.SetAppPwdActivity;

import com.calculatorvault.hideapps.photosvideos.R;

import secret.applock.lockpattern.LockPatternActivity;

public class ResetActivity extends Activity{

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this object, so a
     * newer instance created before an older one is destroyed keeps its reference.
     */
    public static ResetActivity instance;

    /**
     * Counts wrong answers for this activity object only, so it starts again at zero whenever the
     * activity is recreated.
     */
    int wrongAnswerCount = 0;
    LinearLayout newPasswordLayout, mailLayout;

    public ResetActivity() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF303F9F);
        }

        setContentView(R.layout.activity_reset_password_new);

        instance = this;
        // When true, a correct answer opens a setup screen instead of the new-password form here,
        // and the e-mail layout is never revealed.
        final boolean isFromReset = getIntent().getBooleanExtra("isFromReset", false);

        newPasswordLayout = (LinearLayout)findViewById(R.id.llNewPwd);
        mailLayout = (LinearLayout)findViewById(R.id.llMail);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor=sharedPrefs.edit();

        // With no question saved there is no answer, and no text passes the check.
        final String stored_answer = sharedPrefs.getString("seq_answer", null);

        final EditText newPwd=(EditText)findViewById(R.id.new_pwd);
        final EditText repeatPwd=(EditText)findViewById(R.id.repeat_pwd);
        final TextView questionView=(TextView)findViewById(R.id.tv_que);
        final EditText ansTxt=(EditText)findViewById(R.id.et_ans);

        // With no question saved, this fallback text is shown in place of a question.
        String question = sharedPrefs.getString("seq_question", "Doesn't save any question yet.");
        questionView.setText(question);

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                String new_pass =  newPwd.getText().toString();
                String repeat_pass = repeatPwd.getText().toString();
                String ans = ansTxt.getText().toString();

                // A hidden new-password layout means the answer is still being checked; a visible
                // one means a correct answer was already given, so only the password fields
                // matter.
                if(newPasswordLayout.getVisibility() != View.VISIBLE) {

                    if (ans.toString().trim().length() < 1) {
                        showToast(getString(R.string.please_enter_answer_first));
                    } else if (!ans.equalsIgnoreCase(stored_answer)) {

                        // Worked case: the third mismatch makes the count 3, and the e-mail layout
                        // fades in if the stored "regEmail" is longer than three characters and
                        // isFromReset is false.
                        wrongAnswerCount++;

                        showToast(getString(R.string.incorrect_answer));

                        // Offer recovery by e-mail after three wrong answers
                        if (wrongAnswerCount >= 3 && sharedPrefs.getString("regEmail","").length() > 3 && !isFromReset){
                            mailLayout.setVisibility(View.VISIBLE);
                            mailLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                        }

                    } else if (ans.equalsIgnoreCase(stored_answer)) {
                        // The answer check is case-insensitive, so a stored "Paris" also accepts
                        // "paris".
                        if(!isFromReset) {
                            newPasswordLayout.setVisibility(View.VISIBLE);
                            newPasswordLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                            mailLayout.setVisibility(View.GONE);
                        }
                        else{
                            // The "isPattern" flag decides which credential is set up again: a
                            // pattern through LockPatternActivity, which also gets the isFromReset
                            // extra, or a password through SetAppPwdActivity.
                            if(sharedPrefs.getBoolean("isPattern", false)) {
                                Intent in = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, ResetActivity.this, LockPatternActivity.class);
                                in.putExtra("isFromReset", true);
                                startActivity(in);
                            }else{
                                Intent in = new Intent(ResetActivity.this, SetAppPwdActivity.class);
                                startActivity(in);
                            }
                        }
                    }
                }
                else{
                    if (new_pass.length() < 1)
                        showToast(getString(R.string.please_enter_new_password));
                    else if (repeat_pass.length() < 1)
                        showToast(getString(R.string.please_reenter_password));
                    else if (!repeat_pass.equals(new_pass)) {
                        showToast(getString(R.string.both_passwords_did_not_match));
                    }
                    else{
                        // commit writes synchronously, so the new "mpass" value is stored before
                        // the home screen is launched and this activity finishes.
                        editor.putString("mpass", new_pass);
                        editor.commit();
                        Toast.makeText(getApplicationContext(), getString(R.string.password_has_been_reset), Toast.LENGTH_SHORT).show();

                        // Launching the home screen sends the user to the launcher rather than
                        // back to whatever screen opened this one.
                        final Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }});

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A missing "regEmail" or "mpass" key is passed on as an empty string.
                DialogUtils.showSetPasswordDialog(ResetActivity.this, sharedPrefs.getString("regEmail",""), sharedPrefs.getString("mpass",""));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only a matching reference is cleared, so a newer instance keeps its reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Replaces the exit animation whenever the activity is paused.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume()
    {
        // Replaces the enter animation when the activity returns to the foreground.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen first, and the call to super then finishes this activity.
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }
}
