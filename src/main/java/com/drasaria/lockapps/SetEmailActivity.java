/*
 * Lets the user enter a recovery e-mail address, checks it against the platform's e-mail pattern,
 * and stores it in the default shared preferences under regEmail.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;

/** Sets the recovery e-mail ("regEmail") the forgotten password is sent to; RESULT_OK once stored. */
public class SetEmailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLockHelper.setup(this);
		setContentView(R.layout.activity_set_email);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final EditText email = (EditText) findViewById(R.id.et_email);
		// opened to change the address: start from the one stored
		if (getIntent().getBooleanExtra("fromReset", false))
			email.setText(prefs.getString("regEmail", ""));
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = email.getText().toString().trim();
				// An address that does not match keeps the screen open with a message and stores
				// nothing.
				if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
					LockMessages.show(SetEmailActivity.this, getString(R.string.email_invalid));
					return;
				}
				// commit writes synchronously, so the address is stored before the result is set
				// and the screen closes.
				prefs.edit().putString("regEmail", address).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
