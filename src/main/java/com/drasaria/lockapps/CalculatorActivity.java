/*
 * The expression is kept as a string in expr, edited key by key in onClick and shown after each
 * key, or "0" when it is empty. The saved password is compared with the whole expression on "%"
 * and "=". When "needEqual" is off, it is also compared after every key through a one-second
 * delayed runnable that the next key or onPause cancels. On first run, when "mpass" is missing,
 * the vault folders are created and password setup starts for a result. A fingerprint listener
 * runs between onResume and onPause when "isFinger" is set and prints are enrolled.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calculator.applock.AppLockHelper;
import calculator.applock.ListApplicationActivity;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;

/**
 * The launcher: a working calculator that hides the vault. The stored password ("mpass") as the
 * display text opens the vault (with "needEqual" only on "="); the password followed by % opens
 * the app lock.
 */
public class CalculatorActivity extends Activity implements View.OnClickListener,
		FingerprintHandler.FingerprintCallback {
	private static final int REQUEST_SETUP = 1;
	/**
	 * The operators are the display glyphs, so button text is matched against this string
	 * directly.
	 */
	private static final String OPERATORS = "+-×÷";

	SharedPreferences prefs;
	TextView display;
	String expr = "";
	// set after "=": the next digit starts a new number
	boolean fresh;
	FingerprintHandler fingerprintHandler;
	/**
	 * The handler is bound to the main looper so that the delayed vault opening runs on the UI
	 * thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	// Without "needEqual" the vault opens a moment after the password is typed, so that % can
	// still follow it for the app lock.
	final Runnable openVault = new Runnable() {
		@Override
		public void run() {
			open(MainActivity.class);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLockHelper.setup(this);
		setContentView(R.layout.activity_calculator);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		display = (TextView) findViewById(R.id.tvDisplay);
		ViewGroup pad = (ViewGroup) findViewById(R.id.keypad);
		// Every child of every keypad row gets this listener, so each of them must be a Button
		// because onClick casts the view.
		for (int r = 0; r < pad.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) pad.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				row.getChildAt(c).setOnClickListener(this);
		}
		findViewById(R.id.btnPercent).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LockMessages.show(CalculatorActivity.this, getString(R.string.hint_applock));
				return true;
			}
		});
		findViewById(R.id.tvForgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalculatorActivity.this, ResetActivity.class));
			}
		});
		// Checking savedInstanceState keeps setup from starting again when a configuration change
		// recreates the screen.
		if (savedInstanceState == null && !prefs.contains("mpass")) {
			DialogUtils.createLockerDirectories(this);
			startActivityForResult(new Intent(this, StartSetPasswordActivity.class), REQUEST_SETUP);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SETUP)
			return;
		// A successful setup shows the new password from the "pass" extra. Leaving setup with no
		// password stored closes the calculator, because there is nothing to compare input with.
		if (resultCode == RESULT_OK && data != null)
			LockMessages.show(this, getString(prefs.getBoolean("needEqual", false)
					? R.string.calc_password_set_equal : R.string.calc_password_set, data.getStringExtra("pass")));
		else if (!prefs.contains("mpass"))
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
		if (prefs.getBoolean("isFinger", false) && manager != null && manager.isHardwareDetected()
				&& manager.hasEnrolledFingerprints()) {
			fingerprintHandler = new FingerprintHandler(this);
			fingerprintHandler.startListening(manager, null, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending vault opening so that it cannot fire after the user has left.
		handler.removeCallbacks(openVault);
		if (fingerprintHandler != null)
			fingerprintHandler.stopListening();
		fingerprintHandler = null;
	}

	@Override
	public void onAuthenticated() {
		open(MainActivity.class);
	}

	@Override
	public void onFailed() {
		LockMessages.show(this, getString(R.string.calc_finger_failed));
	}

	@Override
	public void onClick(View v) {
		// Any further key cancels the pending opening, because the display no longer holds only
		// the password.
		handler.removeCallbacks(openVault);
		String key = ((Button) v).getText().toString();
		String pass = prefs.getString("mpass", null);
		char k = key.charAt(0);
		int opAt = lastOperator(expr);
		// number is the text after the last joining operator. For "12+3.5", opAt is 2 and number
		// is "3.5". For "-7", opAt is -1 and number is "-7". For "12+", number is empty.
		String number = expr.substring(opAt + 1);
		if (key.equals("C")) {
			expr = "";
		} else if (key.equals("DEL")) {
			// After "=", DEL clears the whole result instead of removing one character.
			expr = fresh || expr.isEmpty() ? "" : expr.substring(0, expr.length() - 1);
		} else if (Character.isDigit(k)) {
			expr = (fresh ? "" : expr) + key;
		} else if (k == '.') {
			// After "=", a dot starts a new number as "0.". Otherwise a dot is added only when the
			// current number has none, and an empty number such as the one after "5+" gets "0.".
			if (fresh)
				expr = number = "";
			if (number.indexOf('.') < 0)
				expr += number.isEmpty() ? "0." : ".";
		} else if (OPERATORS.indexOf(k) >= 0) {
			// On an empty expression an operator can only start a sign, so "-" is kept and the
			// others are dropped. An operator right after another one replaces it: "5+" followed
			// by "×" gives "5×". After "=", an operator continues from the result.
			if (expr.isEmpty() || expr.equals("-"))
				expr = k == '-' ? "-" : "";
			else
				expr = (number.isEmpty() ? expr.substring(0, opAt) : expr) + key;
		} else if (k == '%') {
			if (expr.equals(pass)) {
				open(ListApplicationActivity.class);
				return;
			}
			// % divides only the current number by 100, so "50+20" becomes "50+0.2". An empty
			// number or a lone dot leaves expr unchanged.
			if (!number.isEmpty() && !number.equals("."))
				expr = expr.substring(0, opAt + 1) + format(Double.parseDouble(number) / 100);
		} else if (k == '=') {
			if (expr.equals(pass)) {
				open(MainActivity.class);
				return;
			}
			// An all-digit entry that is not the password counts as a wrong code for the intruder
			// photo and stays on screen unevaluated.
			if (expr.matches("\\d+")) {
				// a code that is not the password
				AppIntruderActivity.onWrongAttempt(this);
			} else if (!expr.isEmpty()) {
				// A trailing operator is dropped before evaluation, so "7×" is evaluated as "7".
				String e = number.isEmpty() ? expr.substring(0, opAt) : expr;
				try {
					expr = format(evaluate(e));
				} catch (RuntimeException ex) {
					expr = "";
					LockMessages.show(this, getString(R.string.calc_error));
				}
			}
			// fresh makes the next digit, dot or DEL start over instead of extending the result.
			fresh = true;
			display.setText(expr.isEmpty() ? "0" : expr);
			return;
		}
		fresh = false;
		display.setText(expr.isEmpty() ? "0" : expr);
		// Without "needEqual", the vault opens one second after the display equals the password,
		// unless another key comes first.
		if (!prefs.getBoolean("needEqual", false) && expr.equals(pass))
			handler.postDelayed(openVault, 1000);
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
		// Finishing removes the calculator from the back stack, so going back from the opened
		// screen does not return to it.
		finish();
	}

	// index of the last operator that joins two numbers (a leading minus is a sign), or -1
	private static int lastOperator(String s) {
		// The loop stops at index 1, so a minus at index 0 is never treated as an operator: "-5"
		// gives -1, while "-5-2" gives 2.
		for (int i = s.length() - 1; i > 0; i--)
			if (OPERATORS.indexOf(s.charAt(i)) >= 0)
				return i;
		return -1;
	}

	// × and ÷ bind before + and -
	static double evaluate(String s) {
		// Tokens are unsigned numbers and single operators. A leading minus becomes "0-" so that
		// it is read as a subtraction, and "-3×2" becomes "0-3×2".
		Matcher m = Pattern.compile("[0-9.]+|[-+×÷]").matcher(s.startsWith("-") ? "0" + s : s);
		// sum holds the finished additive terms, and term holds the running product or quotient.
		// For "2+3×4": term 2, then "+" sets sum to 2 and term to 1, then term becomes 3 and then
		// 12, and the end gives 14.
		double sum = 0, term = 1;
		char addOp = '+', mulOp = '×';
		while (m.find()) {
			char c = m.group().charAt(0);
			if (c == '+' || c == '-') {
				sum += addOp == '+' ? term : -term;
				addOp = c;
				term = 1;
				mulOp = '×';
			} else if (c == '×' || c == '÷') {
				mulOp = c;
			} else {
				double v = Double.parseDouble(m.group());
				term = mulOp == '×' ? term * v : term / v;
			}
		}
		// The last term has no operator after it, so it is added here with its pending sign.
		return addOp == '+' ? sum + term : sum - term;
	}

	private static String format(double value) {
		// The value is rounded to 12 significant digits, so 0.1+0.2 shows as 0.3. toPlainString
		// avoids exponent notation, so 1e20 shows all 21 digits.
		return new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros().toPlainString();
	}
}
