/*
 * Static helpers that build and show the app's dialogs, check usage-stats permission and
 * connectivity, and create storage folders. Custom layouts are shown in a Dialog with
 * CustomDialogTheme, and stock dialogs go through AlertDialog.Builder. Each button is wired to a
 * small nested listener that captures the dialog, preferences editor or activity it needs. Several
 * listeners write preference keys and commit at once. Some call into the static instance fields of
 * ListApplicationActivity or ResetActivity, so those screens must be alive when the button is
 * pressed.
 */
package com.drasaria.lockapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.ListApplicationActivity;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DialogUtils {
	/**
	 * Set only by showConfirmDialog, which replaces it on every call; it is null until that first
	 * call.
	 */
	public static AlertDialog currentDialog;

	/**
	 * Both listeners work on the caller's editor, so the hint choice is committed into whatever
	 * preferences that editor belongs to.
	 */
	public static void showForgetHintDialog(Activity act,
			final Editor editor) {
		Dialog dialog = new Dialog(act, R.style.CustomDialogTheme);
		View view = act
				.getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
		dialog.setContentView(view);

		final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton1);

		view.findViewById(R.id.button1).setOnClickListener(new HintSaveListener(toggleButton, editor, dialog));

		// The text beside the toggle flips it as well, so either control sets the state that
		// HintSaveListener reads on save.
		view.findViewById(R.id.textView2).setOnClickListener(new ToggleClickListener(toggleButton));

		dialog.show();
	}



	/**
	 * Reuses the forget-password hint layout with the toggle and its text hidden, so the button
	 * only closes the dialog and no preference is written.
	 */
	public static void showSimpleHintDialog(Activity act) {
		Dialog dialog = new Dialog(act, R.style.CustomDialogTheme);
		View view = act
				.getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
		dialog.setContentView(view);

		view.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
		view.findViewById(R.id.textView2).setVisibility(View.GONE);

		view.findViewById(R.id.button1).setOnClickListener(new DialogDismissListener(dialog));

		dialog.show();
	}

	/**
	 * Button1 closes the dialog and then calls requestUsageAccess on
	 * ListApplicationActivity.instance, which must be non-null at the moment of the tap.
	 */
	public static void showPermissionDialog(Activity act) {
		Dialog dialog = new Dialog(act, R.style.CustomDialogTheme);
		View view = act
				.getLayoutInflater().inflate(R.layout.permission_applock_dialog, null);
		dialog.setContentView(view);

		view.findViewById(R.id.button1).setOnClickListener(new DialogDismissRefreshListener(dialog));

		// Dialog.show throws if the activity's window is no longer valid; the error is dropped and
		// the dialog simply does not appear.
		try {

			dialog.show();
		} catch (Exception e) {
		}

	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasUsageStatsPermission(Context context) {
		// The usage-stats op exists only from Lollipop, so older releases pass unconditionally.
		// Otherwise only MODE_ALLOWED for this app's uid and package counts, and MODE_DEFAULT or
		// MODE_IGNORED both give false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
		AppOpsManager appOps = (AppOpsManager)
				context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), context.getPackageName());
		return (mode == AppOpsManager.MODE_ALLOWED);
	}


	/**
	 * Builds an AlertDialog with no title, message or buttons and shows it; any failure inside the
	 * fallback path is swallowed as well.
	 */
	public static void showExitErrorDialog(Activity act, final Editor editor) {
		AlertDialog.Builder builder;
		// API 21 and later get the Material light alert theme, and older releases use the
		// activity's default dialog theme; the builders below repeat this choice.
		if (Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(act);
		}
		try {
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			// showing failed: restart the calculator screen instead
			try {
				Intent intent = new Intent(act, CalculatorActivity.class);
				// NEW_TASK starts the screen in its own task when needed, and CLEAR_TOP closes any
				// screens stacked above an existing CalculatorActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act.startActivity(intent);
				Toast.makeText(act, "Unexpected Exit occured", Toast.LENGTH_LONG)
				.show();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Yes closes the dialog and asks ListApplicationActivity.instance for usage access; No only
	 * closes it.
	 */
	public static void showConfirmDialog(Activity act) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(act);
		}
		builder.setPositiveButton("Yes", new ConfirmListener());
		builder.setNegativeButton("No", new DismissListener());
		currentDialog = builder.create();
		currentDialog.show();
	}

	public static void showRateDialog(final Activity act,
			SharedPreferences prefs) {
		// One editor is shared by the Yes and No listeners; each reads its own counter from prefs
		// and commits through this editor.
		final Editor editor = prefs.edit();
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(act);
		}

		builder.setTitle(act.getResources().getString(
				R.string.rate_dialog_title));
		builder.setMessage(act.getResources().getString(
				R.string.rate_dialog_message));
		builder.setPositiveButton("Yes", new RateYesListener(prefs, editor, act));

		builder.setNegativeButton(act.getString(R.string.rate_dialog_no),
				new RateNoListener(prefs, editor));

		// The neutral button closes the dialog without touching any counter.
		builder.setNeutralButton(act.getString(R.string.rate_dialog_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}


	static class RateNoListener implements DialogInterface.OnClickListener{
		private final SharedPreferences prefs;

		private final Editor editor;

		RateNoListener(SharedPreferences prefs, Editor editor){
			this.prefs=prefs;
			this.editor=editor;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// First No (noCount 0) sets rateCount to 0 and noCount to 1. A second No (noCount now
			// 1) sets neverRate to true and leaves both counts unchanged.
			int accessCountnow = prefs.getInt("noCount", 0);

			if (accessCountnow > 0) {
				editor.putBoolean("neverRate", true);
			} else {
				editor.putInt("rateCount", 0);
				editor.putInt("noCount", 1);
			}
			editor.commit();
		}	
	}
	static class RateYesListener implements DialogInterface.OnClickListener{
		private final SharedPreferences prefs;
		private final Editor editor;
		private final Activity act;

		RateYesListener(SharedPreferences prefs, Editor editor, Activity act){
			this.prefs=prefs;
			this.editor=editor;
			this.act=act;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// First Yes (yesCount 0) sets rateCount to 2 and yesCount to 1. Any later Yes sets
			// neverRate instead, and the store page opens either way.
			int accessCountnow = prefs.getInt("yesCount", 0);

			if (accessCountnow > 0) {
				editor.putBoolean("neverRate", true);
			} else {
				editor.putInt("rateCount", 2);
				editor.putInt("yesCount", 1);
			}
			// Committed before the store page opens, so the counters are saved before the app
			// leaves the foreground.
			editor.commit();
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ act.getPackageName())));

		}	
	}


	static class DismissListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();			
		}
	}

	static class ConfirmListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Relies on ListApplicationActivity.instance being set; this listener holds no
			// reference of its own.
			ListApplicationActivity.instance.requestUsageAccess();			
		}
	}

	static class AddCountListener  implements DialogInterface.OnClickListener{
		private final Editor editor;

		AddCountListener(Editor editor){
			this.editor=editor;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Writes 2 whatever addCount held before.
			editor.putInt("addCount", 2);
			editor.commit();
		}
	}

	static class DialogDismissRefreshListener implements View.OnClickListener{
		private final Dialog dialog;

		DialogDismissRefreshListener(Dialog dialog){
			this.dialog=dialog;
		}
		@Override
		public void onClick(View view) {
			dialog.dismiss();
			ListApplicationActivity.instance.requestUsageAccess();
		}
	}
	static class DialogDismissListener  implements	View.OnClickListener{

		private final Dialog dialog;

		DialogDismissListener(Dialog dialog){
			this.dialog=dialog;
		}

		@Override
		public void onClick(View view) {
			dialog.dismiss();
		}	
	}
	static class ToggleClickListener implements View.OnClickListener{
		private final ToggleButton toggleButton;

		ToggleClickListener(ToggleButton toggleButton){
			this.toggleButton=toggleButton;
		}
		@Override
		public void onClick(View view) {
			toggleButton.setChecked(!toggleButton.isChecked());
		}
	}

	static class HintSaveListener implements View.OnClickListener{
		private final ToggleButton toggleButton;
		private final Editor editor;
		private final Dialog dialog;

		HintSaveListener(ToggleButton toggleButton, Editor editor, Dialog dialog){
			this.toggleButton=toggleButton;
			this.editor=editor;
			this.dialog=dialog;
		}

		@Override
		public void onClick(View view) {
			// forgetHintNew is only ever set true here and never cleared, so an earlier true
			// survives an unchecked save. showHinttNew is written false on every save.
			if (toggleButton.isChecked()) {
				editor.putBoolean("forgetHintNew", true);
			}
			editor.putBoolean("showHinttNew", false);
			editor.commit();
			dialog.dismiss();	
		}
	}

	static class ResetCloseListener implements View.OnClickListener{
		private final Dialog dialog;

		ResetCloseListener(Dialog dialog){
			this.dialog=dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			try {
				// ResetActivity is finished only if its instance exists and is not destroyed. Any
				// exception while checking or finishing is dropped after the dialog has already
				// closed.
				if (ResetActivity.instance != null
						&& !ResetActivity.instance.isDestroyed()) {
					ResetActivity.instance.finish();
				}
			} catch (Exception e) {

			}
		}
	}

	static class EmailSendListener implements View.OnClickListener{
		private final Activity act;
		private final String emailId;
		private final String pwd;
		private final Dialog dialog;
		EmailSendListener(Activity act, String emailId, String pwd, Dialog dialog){
			this.act=act;
			this.emailId=emailId;
			this.pwd=pwd;
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			// When offline, the dialog stays open and a toast asks for a connection, so the user
			// can tap send again.
			if (isNetworkConnected(act)) {
				MailRequestTask task = new MailRequestTask(act);
				// the mail server's address is a setting; the built-in one is the default. The
				// address and password go in the form body of a POST, not in the URL.
				task.execute(PreferenceManager.getDefaultSharedPreferences(act)
						.getString("mailServerUrl", "https://mail.example/index.php"), "email="
						+ encode(emailId) + "&password=" + encode(pwd));
				// The dialog closes as soon as the task starts; the outcome arrives later as the
				// task's own toast.
				dialog.dismiss();
			} else {
				Toast.makeText(act, "Please connect to internet",
						Toast.LENGTH_LONG).show();
			}
		}

		// escapes a value for use as a form field
		private static String encode(String value) {
			try {
				return URLEncoder.encode(String.valueOf(value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return String.valueOf(value);
			}
		}
	}

	static class LockTypeListener implements DialogInterface.OnClickListener{
		private final ApplockSettingActivity act;
		
		LockTypeListener(ApplockSettingActivity act){
			this.act=act;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped row's index in showLockTypeDialog's options: 0 for Passcode, 1
			// for Pattern. Passcode setup starts only while a pattern lock is active, and pattern
			// setup only while it is not; picking the current type shows a message instead.
			switch (which) {
			case 0:
				if (act.isPatternLock()) {
					act.startPasscodeSetup();
				} else {
					LockMessages.show(act, "Passcode Already set");
				}
				break;
			case 1:
				if (act.isPatternLock()) {
					LockMessages.show(act, "Pattern lock Already set");
				} else {
					act.startPatternSetup();
				}
				break;
			}	
		}
	}



	public static void showLockTypeDialog(final ApplockSettingActivity act) {
		// This order fixes the indices that LockTypeListener switches on, so reordering the
		// options means changing its cases.
		CharSequence[] options = { "Passcode", "Pattern" };
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(act);
		}
		builder.setTitle("Select Lock Type");
		builder.setItems(options, new LockTypeListener(act));
		builder.show();
	}

	/**
	 * Shows the target email with two buttons: button1 sends emailId and pwd through
	 * EmailSendListener, and button2 closes the dialog and finishes ResetActivity.
	 */
	public static void showSetPasswordDialog(Activity act, String emailId, String pwd) {
		View view;
		view = act
				.getLayoutInflater().inflate(R.layout.set_pwd_dialog, null);
		final Dialog dialog = new Dialog(act, R.style.CustomDialogTheme);
		TextView mailId = (TextView) view.findViewById(R.id.tvmailid);
		mailId.setVisibility(View.VISIBLE);
		mailId.setText(emailId);
		view.findViewById(R.id.button1).setOnClickListener(new EmailSendListener(act, emailId, pwd, dialog));

		view.findViewById(R.id.button2).setOnClickListener(new ResetCloseListener(dialog));

		dialog.setContentView(view);
		// Not cancelable, so back presses and outside touches are ignored and only the two buttons
		// close it.
		dialog.setCancelable(false);
		dialog.show();

	}


	/**
	 * Returns true as soon as any network reports CONNECTED, and false when none does or the list
	 * is empty.
	 */
	public static boolean isNetworkConnected(Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// From Lollipop each Network is checked through getNetworkInfo, skipping null entries;
		// older releases use getAllNetworkInfo with null checks on the manager and the array.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = connMgr.getAllNetworks();
			NetworkInfo networkInfo;
			for (Network mNetwork : networks) {
				networkInfo = connMgr.getNetworkInfo(mNetwork);
				if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					return true;

				}
			}
		}
		else {
			if (connMgr != null) {
				NetworkInfo[] networkInfoAll = connMgr.getAllNetworkInfo();
				if (networkInfoAll != null) {
					for (NetworkInfo netInfo : networkInfoAll) {
						if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Each folder is made under the app's internal files directory in locker1762, and mkdirs
	 * creates locker1762 too on first use. Existing folders are left alone.
	 */
	public static void createLockerDirectories(Activity act) {
		if (!new File(act.getFilesDir() + "/locker1762/Pictures").exists()) {
			new File(act.getFilesDir() + "/locker1762/Pictures").mkdirs();

		}
		if (!new File(act.getFilesDir() + "/locker1762/Videos").exists()) {
			new File(act.getFilesDir() + "/locker1762/Videos").mkdirs();

		}
		if (!new File(act.getFilesDir() + "/locker1762/Files").exists()) {
			new File(act.getFilesDir() + "/locker1762/Files").mkdirs();
		}
	}
}
