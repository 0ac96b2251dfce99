/*
 * Validates three fields in a fixed order and reports only the first problem. The checks are: old
 * field empty, old value not equal to "mpass", new field empty, repeat field empty, then new and
 * repeat values differing. Only when every check passes is the new value stored.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;

/** Changes the vault password ("mpass"): the old one must match, the new one is typed twice. */
public class ChangePasscodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLockHelper.setup(this);
		setContentView(R.layout.activity_change_passcode);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final EditText oldPwd = (EditText) findViewById(R.id.old_pwd);
		final EditText newPwd = (EditText) findViewById(R.id.new_pwd);
		final EditText repeatPwd = (EditText) findViewById(R.id.repeat_pwd);
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old = oldPwd.getText().toString();
				String pass = newPwd.getText().toString();
				// The chain yields a string resource id, and 0 means no error. A real resource id
				// is never 0.
				int error = old.length() < 1 ? R.string.change_enter_old
						: !old.equals(prefs.getString("mpass", null)) ? R.string.change_wrong_old
						: pass.length() < 1 ? R.string.please_enter_new_password
						: repeatPwd.length() < 1 ? R.string.please_reenter_password
						: !pass.equals(repeatPwd.getText().toString()) ? R.string.both_passwords_did_not_match : 0;
				if (error != 0) {
					LockMessages.show(ChangePasscodeActivity.this, getString(error));
					return;
				}
				// The calculator compares its whole display text with this value, and the commit
				// is written before the message and finish.
				prefs.edit().putString("mpass", pass).commit();
				LockMessages.show(ChangePasscodeActivity.this, getString(R.string.change_done));
				finish();
			}
		});
	}
}
