/*
 * Shows one note file in an editor, loaded from the filePath extra, and writes it back on save.
 * onCreate reads the file into the text field, or creates an empty file when none exists, and
 * saveNote writes the text and then renames the file; cancel and back delete a file that the isnew
 * extra marked as new. When the faceDown preference is on and the note already existed, an
 * accelerometer listener reacts once per resume to the device lying face down. Each onStop hands a
 * LockCheckTask to AppLockHelper.runOnceAfter, which closes the vault screens when a call is
 * active, another app is in front or the screen is off.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

public class ViewNoteActivity extends Activity implements View.OnClickListener {

	EditText noteText;
	File noteFile;
	/**
	 * True when the caller created this note just for this screen; cancel and back then delete its
	 * file, so an abandoned new note leaves no empty file behind.
	 */
	boolean isNew;
	String filePath;
	SharedPreferences prefs;
	private AdView adView;

	String pendingText = "";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_view_note);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// hideAd defaults to true, so an ad is requested only when the preference was stored as
		// false.
		if (!prefs.getBoolean("hideAd", true)) {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdLoadListener());
		}

		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));

		findViewById(R.id.rl_save).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		TextView tvForDate = (TextView) findViewById(R.id.tv_for_Date);
		noteText = (EditText) findViewById(R.id.etText);
		findViewById(R.id.rlBtnSave).setOnClickListener(this);
		findViewById(R.id.rlBtnCancel).setOnClickListener(this);

		Intent thisIntent = getIntent();
		filePath = thisIntent.getStringExtra("filePath");
		isNew = thisIntent.getBooleanExtra("isnew", false);

		noteFile = new File(filePath);

		if (noteFile.exists()) {
			// The file is read line by line with "\n" appended after each line, so the field ends
			// with a newline even when the file did not.
			StringBuilder text = new StringBuilder();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(noteFile));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line).append("\n");
				}
				noteText.setText(text);
				br.close();
			} catch (IOException e) {
				// A note that can't be read whole is not shown, so a save can't overwrite it.
				IOUtils.closeQuietly(br);
				LockMessages.show(this, "Could not open the note");
				finish();
			}


			try {
				// Face-down handling is set up only for a note that already existed; lockMode is
				// read here once, and any failure, such as get(0) on an empty sensor list, is
				// swallowed so the note still opens.
				if (prefs.getBoolean("faceDown", false)) {
					lockMode = prefs.getInt("selectedPos", 0);
					sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					faceDownSensor = sensorManager.getSensorList(
							Sensor.TYPE_ACCELEROMETER).get(0);
					sensorManager.registerListener(sensorListener,
							faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}

			} catch (Exception e) {
			}
		} else {
			try {
				// A missing file is created empty up front; a failure here is only logged and the
				// screen stays open.
				noteFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// The label shows the current time when the screen opens, not the time stored with the
		// file.
		String fileDate = (new SimpleDateFormat("MMM,d hh:mm:a"))
				.format(Calendar.getInstance().getTime());

		tvForDate.setText(fileDate);

	}

	// Writes the note and renames the file after its first 8 characters
	private void saveNote() {
		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(
					new File(filePath)));
			outputStreamWriter.write(noteText.getText().toString());
			outputStreamWriter.close();
			String shortFileName = noteText.getText().toString();
			// Example: text "Shopping list" has 13 characters, so the name becomes "Shopping" and
			// the target "Shopping.txt" in the note's folder; text "abc" stays "abc" and gives
			// "abc.txt".
			shortFileName = shortFileName.length() > 8 ? shortFileName
					.substring(0, 8) : shortFileName;
			File renamedFile = new File(noteFile.getParent() + "/"
					+ shortFileName + ".txt");
			// Text holding "/" or ".." can point elsewhere. The rename happens only when the
			// canonical parent is the note's own folder and no other note has that name;
			// otherwise the note keeps its name.
			if (isInSameFolder(noteFile, renamedFile) && !renamedFile.exists()) {
				noteFile.renameTo(renamedFile);
			}
			setResult(RESULT_OK);
			finish();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LockMessages.show(this, "Could not save the note");
		} catch (IOException e) {
			e.printStackTrace();
			IOUtils.closeQuietly(outputStreamWriter);
			LockMessages.show(this, "Could not save the note");
		}
	}

	// Checks that the renamed note stays directly in the note's own folder
	private boolean isInSameFolder(File original, File renamed)
			throws IOException {
		// The original's folder is canonicalized after taking its parent, while the renamed path
		// is canonicalized whole, so "..", "." and "/" inside the note text are resolved first.
		// Example: folder /notes and text "../x" give /notes/../x.txt, whose canonical parent is
		// "/", not /notes, so this returns false.
		File folder = original.getAbsoluteFile().getParentFile();
		File renamedFolder = renamed.getCanonicalFile().getParentFile();
		return folder != null && renamedFolder != null
				&& folder.getCanonicalFile().equals(renamedFolder);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		if (isNew) {
			noteFile.delete();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBtnCancel:
			if (isNew) {
				noteFile.delete();
			}
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.rlBtnSave:
			// Only text with no characters at all is refused, and the screen stays open; text made
			// only of spaces or newlines passes and is saved.
			if (noteText.getText().toString().length() < 1) {

				LockMessages.show(this, "Can not create empty notes");
			} else {
				// saveNote sets RESULT_OK and finishes only once the note is written.
				saveNote();
			}

			break;
		}
	}

	private SensorEventListener sensorListener = new FaceDownListener();
	SensorManager sensorManager;
	/**
	 * Set on the first face-down reading and cleared in onResume, so readings in between don't
	 * repeat the action.
	 */
	boolean triggered;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	Sensor faceDownSensor;


	@Override
	protected void onStop() {
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}

		} catch (Exception e) {
		}

		if (telephonyManager != null) {
			// Each stop schedules one LockCheckTask; when the stop was caused by another screen of
			// this app, the foreground package still equals getPackageName, so that check closes
			// nothing.
			AppLockHelper.runOnceAfter(new LockCheckTask(), 1000);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Clearing triggered and re-registering the listener removed in onStop re-arms the
		// face-down reaction for this visit; sensorManager stays null unless onCreate set it up.
		triggered = false;
		try {
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, faceDownSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}

		} catch (Exception e) {
		}
		super.onResume();
	}

	// Reacts once when the device is laid face down, according to the selected mode
	class FaceDownListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			try {
				// z is the acceleration along the axis out of the screen, near +9.8 lying face up
				// and near -9.8 face down. Example: -9.6 passes both checks and acts, 9.7 is
				// rejected by the first, -8.0 by the second.
				float z = event.values[2];

				if (!(z > 9 && z < 10)) {

					if (z > -10 && z < -9) {

						// triggered stops repeated readings from acting again; onResume clears
						// it, so one face-down reaction happens each time the screen is shown.
						if (!triggered) {
							triggered = true;

							// lockMode comes from selectedPos: 1 launches the app stored as
							// Package_Name, 2 opens URL_Name with ACTION_VIEW, 0 goes to the home
							// screen; any other value does nothing.
							if (lockMode == 1) {

								AppLockHelper.launchApp(
										getApplicationContext(),
										getPackageManager(),
										prefs.getString("Package_Name", null));
							}
							if (lockMode == 2) {
								urlName = prefs.getString("URL_Name", null);

								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(urlName)));
							}

							if (lockMode == 0) {
								Intent i = new Intent(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_HOME);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
							}
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	// Closes the vault screens when a call is active, another app is in front or the screen is off
	class LockCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				// This runs on the Timer thread. A screen that was not opened in this run has a
				// null instance field and is skipped.
				if (AppLockHelper.isInCall(telephonyManager)
						|| !AppLockHelper.getForegroundPackage(getApplicationContext())
								.equals(getPackageName())) {
					if (MainActivity.instance != null)
						MainActivity.instance.finish();
					if (ImportActivity.instance != null)
						ImportActivity.instance.finish();
					finish();
				}
				// This check is independent of the one above, so with the screen off the
				// calculator screen is started even when the first branch has already finished
				// every screen.
				if (!AppLockHelper.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(),
							CalculatorActivity.class));

					if (MainActivity.instance != null)
						MainActivity.instance.finish();
					if (ImportActivity.instance != null)
						ImportActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {
			}

		}
	}

	public int lockMode;
	String urlName;

	/**
	 * The ad area is made visible only after an ad has loaded.
	 */
	class AdLoadListener extends AdListener {

		@Override
		public void onAdLoaded() {

			findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	}

}
