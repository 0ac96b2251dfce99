/*
 * A menu whose rows start the image picker, the video picker, the note editor or a new-folder
 * dialog, all aimed at AppPaths.rootPath. Picker results come back as a "paths" list and are moved
 * on a background HideTask behind a progress dialog. A saved note, a created folder or at least
 * one moved file ends the screen with RESULT_OK. The static instance and closeIfLeft let a timer
 * close this screen and the other vault screens when the user leaves the app.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

import test.multiImage.NewImageAlbumActivity;
import test.multiVideo.NewVideoAlbumActivity;

/**
 * Adds to the open vault folder (AppPaths.rootPath): photos or videos moved out of the gallery, a
 * new note or a new folder. RESULT_OK tells MainActivity that something was added.
 */
public class ImportActivity extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult uses REQUEST_IMAGES to choose the scanner MIME type, so any other picker
	 * code is treated as video.
	 */
	static final int REQUEST_IMAGES = 1, REQUEST_VIDEOS = 2, REQUEST_NOTE = 3;

	/**
	 * The field is set on each create and read by closeIfLeft, where finishing an activity that
	 * has already finished does nothing.
	 */
	public static ImportActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_import);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		for (int id : new int[] { R.id.rlHidePhotos, R.id.rlHideVideos, R.id.rlNewNote, R.id.rlNewFolder, R.id.rlBack })
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHidePhotos:
			startActivityForResult(new Intent(this, NewImageAlbumActivity.class), REQUEST_IMAGES);
			break;
		case R.id.rlHideVideos:
			startActivityForResult(new Intent(this, NewVideoAlbumActivity.class), REQUEST_VIDEOS);
			break;
		case R.id.rlNewNote:
			// ViewNoteActivity creates the file and, on save, renames it after the note's first
			// 8 characters; cancel deletes it again because of "isnew".
			Intent in = new Intent(this, ViewNoteActivity.class);
			// The millisecond file name keeps notes created one after another from colliding.
			in.putExtra("filePath", AppPaths.rootPath + "/" + System.currentTimeMillis() + ".txt");
			in.putExtra("isnew", true);
			startActivityForResult(in, REQUEST_NOTE);
			break;
		case R.id.rlNewFolder:
			showNewFolderDialog();
			break;
		case R.id.rlBack:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as a cancelled picker, leaves this screen open.
		if (resultCode != RESULT_OK)
			return;
		// A note result needs no work here because the editor has already saved the file.
		if (requestCode == REQUEST_NOTE)
			added();
		else if (data != null && data.getStringArrayListExtra("paths") != null)
			new HideTask(data.getStringArrayListExtra("paths"), requestCode == REQUEST_IMAGES ? "image/*" : "video/*").execute();
	}

	private void added() {
		setResult(RESULT_OK);
		finish();
	}

	private void showNewFolderDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
		((TextView) view.findViewById(R.id.textView1)).setText("New Folder");
		view.findViewById(R.id.rlRename).setVisibility(View.GONE);
		view.findViewById(R.id.rlCreate).setVisibility(View.VISIBLE);
		final EditText editText = (EditText) view.findViewById(R.id.editText1);
		editText.setHint("Enter folder name");
		view.findViewById(R.id.rlCreate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString().trim();
				File dir = new File(AppPaths.rootPath, name);
				// Names that are empty after trimming, or that contain '/', are rejected, so the
				// new folder is created as a direct child of rootPath.
				if (name.length() < 1 || name.contains("/"))
					LockMessages.show(ImportActivity.this, "Enter Some name first.");
				else if (dir.exists())
					LockMessages.show(ImportActivity.this, "Name already exists. try another name");
				else if (!dir.mkdirs())
					LockMessages.show(ImportActivity.this, "Folder could not be created");
				else {
					dialog.dismiss();
					added();
				}
			}
		});
		view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/** Moves the chosen gallery files into the open vault folder and has the gallery drop them. */
	class HideTask extends AsyncTask<Void, Integer, Integer> {
		ArrayList<String> paths;
		String mimeType;
		ProgressDialog progressDialog;

		HideTask(ArrayList<String> paths, String mimeType) {
			this.paths = paths;
			this.mimeType = mimeType;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ImportActivity.this);
			progressDialog.setTitle("Hiding ...");
			// The progress dialog cannot be cancelled, so the user cannot leave while files are
			// being moved.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(paths.size());
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int moved = 0;
			for (String path : paths) {
				File source = new File(path);
				// A name that already exists is tried once more with a time prefix, so "photo.jpg"
				// becomes "<millis>_photo.jpg".
				File target = new File(AppPaths.rootPath, source.getName());
				// A name already in the folder gets a time prefix rather than replacing that file.
				if (target.exists())
					target = new File(AppPaths.rootPath, System.currentTimeMillis() + "_" + source.getName());
				try {
					// moveFile renames the file when it can, and otherwise copies it and deletes
					// the source. It throws if the target exists or the copy fails, and that file
					// then counts as not moved.
					FileUtils.moveFile(source, target);
					// The scanner is given the old path, so the gallery stops listing the moved
					// file.
					AppLockHelper.notifyMediaScanner(getApplicationContext(), source, mimeType);
					moved++;
				} catch (IOException e) {
				}
				// Progress reports only successful moves, so each failure leaves the bar one step
				// short.
				publishProgress(moved);
			}
			return moved;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer moved) {
			progressDialog.dismiss();
			// Failures are reported as a count. The screen still closes with RESULT_OK if at least
			// one file was moved, and otherwise it stays open.
			if (moved < paths.size())
				LockMessages.show(ImportActivity.this, (paths.size() - moved) + " file(s) could not be hidden");
			if (moved > 0)
				added();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every stop schedules the check, including a stop caused by opening a picker. The check
		// then finds this app in front and closes nothing.
		closeIfLeft(this);
	}

	/**
	 * One second after a vault screen stops: a call, another app in front or the screen going off
	 * closes the vault screens; with the screen off the calculator is brought back first.
	 */
	public static void closeIfLeft(final Activity activity) {
		// The one-second delay lets a switch between the app's own screens finish before the
		// foreground package is checked.
		AppLockHelper.runOnceAfter(new TimerTask() {
			@Override
			public void run() {
				try {
					boolean screenOff = !AppLockHelper.isScreenOn((PowerManager) activity.getSystemService(POWER_SERVICE));
					// The vault screens close when the screen is off, a call is active, or another
					// package is in front.
					if (screenOff || AppLockHelper.isInCall((TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE))
							|| !AppLockHelper.getForegroundPackage(activity).equals(activity.getPackageName())) {
						// With the screen off, the calculator starts before the vault screens
						// finish, so the app reopens on the calculator.
						if (screenOff)
							activity.startActivity(new Intent(activity, CalculatorActivity.class));
						// Each static instance is null until its screen is created, so it is
						// skipped in that case. The stopped activity itself is also finished.
						for (Activity a : new Activity[] { MainActivity.instance, instance, NewVideoAlbumActivity.instance, activity })
							if (a != null)
								a.finish();
					}
				} catch (Exception e) {
				}
			}
		}, 1000);
	}
}
