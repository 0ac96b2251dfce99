/*
 * Checks the first field against a whole-string digit pattern and then against the repeat field,
 * shows one message for the first failure, and stores the passcode only when both checks pass. The
 * title comes from the "isFromReset" extra. The save path differs only in whether a live
 * ResetActivity is closed as well.
 */
package calculator.applock;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.ResetActivity;

/**
 * Sets the app-lock passcode ("appPwd"): entered twice, 4+ digits; RESULT_OK. "isFromReset" is the
 * settings' change-passcode row. Started from ResetActivity (not for a result), the forgot flow
 * then ends at the home screen.
 */
public class SetAppPwdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_app_pwd);
		AppLockHelper.setup(this);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		((TextView) findViewById(R.id.tvSetPwdTitle)).setText(getIntent().getBooleanExtra("isFromReset", false)
				? R.string.lock_change_passcode : R.string.lock_set_passcode);
		final EditText pwd = (EditText) findViewById(R.id.etAppPwd);
		final EditText repeat = (EditText) findViewById(R.id.etAppPwdRepeat);
		findViewById(R.id.btnSetPwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = pwd.getText().toString();
				// The pattern must match the whole text: "1234" and "000000" pass, while "123" and
				// "12a4" fail.
				if (!code.matches("\\d{4,}"))
					LockMessages.show(SetAppPwdActivity.this, getString(R.string.lock_passcode_short));
				else if (!code.equals(repeat.getText().toString()))
					LockMessages.show(SetAppPwdActivity.this, getString(R.string.both_passwords_did_not_match));
				else {
					// commit() writes synchronously, so the new passcode is stored before the
					// screen closes.
					PreferenceManager.getDefaultSharedPreferences(SetAppPwdActivity.this).edit().putString("appPwd", code).commit();
					setResult(RESULT_OK);
					// getCallingActivity() is null only when the screen was started without a
					// result request. A caller that asked for a result therefore keeps its own
					// screen and just gets RESULT_OK.
					if (getCallingActivity() == null && ResetActivity.instance != null) {
						ResetActivity.instance.finish();
						AppLockActivity.goHome(SetAppPwdActivity.this);
					}
					finish();
				}
			}
		});
	}
}
