/*
 * Collects a new password and then a security question and answer in two panels on one screen,
 * saves all three to the default shared preferences, and returns the password to the caller. The
 * create button checks the two password fields and, on a match, fades the first panel out and the
 * second in. The save button reads the password field that create last filled, so create must
 * succeed before save. A banner ad loads at start, and an interstitial is shown after the result
 * is set.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import calculator.applock.AppLockHelper;
import com.calculatorvault.hideapps.photosvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvolin.AdsUtils;

@SuppressWarnings("deprecation")
public class StartSetPasswordActivity extends Activity {
    /**
     * Set on each create click and read later by the save click, so save stores whatever was typed
     * at the last create, not the current field text.
     */
    String password, repeatPassword;
    private InterstitialAd interstitialAd;
    private AdsUtils adsUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The editor is made once here and shared by the save handler; values reach storage only
        // when save calls commit.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        final EditText newPwdField = (EditText) findViewById(R.id.new_pwd);
        final EditText repeatPwdField = (EditText) findViewById(R.id.repeat_pwd);
        final EditText question = (EditText) findViewById(R.id.et_que);
        final EditText answer = (EditText) findViewById(R.id.et_ans);
        final LinearLayout option1 = (LinearLayout) findViewById(R.id.llOp1);
        final LinearLayout option2 = (LinearLayout) findViewById(R.id.llOp2);
        final Button create = (Button) findViewById(R.id.create_btn);
        if (AppLockHelper.typeface == null)
            AppLockHelper.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = newPwdField.getText().toString();
                repeatPassword = repeatPwdField.getText().toString();
                // Password checks are on raw length with no trim, so "   " counts as a
                // three-character password, unlike the question and answer checks below.
                if (password.length() < 1)
                    showToast("Please Enter New Password");
                else if (repeatPassword.length() < 1)
                    showToast("Please reEnter Password");
                else if (repeatPassword.equals(password)) {
                    Animation animationOut = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fade_out);
                    final Animation animationIn = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fade_in);
                    final LinearLayout remove = option1;
                    final LinearLayout visible = option2;
                    // The panel swap waits for the fade-out to end, so the second panel only
                    // appears and fades in after the first is fully gone.
                    animationOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            remove.setVisibility(View.GONE);
                            visible.setVisibility(View.VISIBLE);
                            visible.startAnimation(animationIn);
                        }
                    });
                    option1.startAnimation(animationOut);
                } else
                    showToast("Please reEnter Correct Password");
            }
        });
        Button save = (Button) findViewById(R.id.save_btn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strQuest = question.getText().toString();
                String strAns = answer.getText().toString();
                // Trimmed before checking, so a question or answer of only spaces is rejected,
                // while the untrimmed text is what gets stored.
                if (strQuest.trim().length() < 1)
                    showToast("Please Enter Question");
                else if (strAns.trim().length() < 1)
                    showToast("Please Enter Answer");
                else {
                    // The question, answer and password are saved together under fixed keys that
                    // other screens can read back.
                    editor.putString("seq_question", strQuest);
                    editor.putString("seq_answer", strAns);
                    editor.putString("mpass", password);
                    // commit writes synchronously, so the values are in storage before the result
                    // goes back to the caller.
                    editor.commit();
                    Intent intent = new Intent();
                    // The caller gets the password under "pass" along with RESULT_OK; pressing
                    // back without saving gives no such result.
                    intent.putExtra("pass", password);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Relies on the interstitial set up in onCreate through the same AdsUtils
                    // helper.
                    adsUtils.showInterstitial(interstitialAd);
                }
            }
        });
        Typeface typefaceTitle = Typeface.createFromAsset(getAssets(), "style.otf");
        if (AppLockHelper.typeface != null) {

        }

        // The interstitial is built before either click can reach the save handler, which uses it.
        interstitialAd = new InterstitialAd(this);
        adsUtils = new AdsUtils(this);
        adsUtils.setupInterstitial(interstitialAd);
        loadBannerAd();

    }

    /**
     * The banner is made visible only after an ad loads, so the slot stays hidden when no ad
     * arrives.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showToast(String toMsg) {
        Toast.makeText(this, toMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        // Sets the enter transition each time the screen comes to the front.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Sets the exit transition used when the screen leaves.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }
}
