/*
 * Joins a settings screen and a static capture helper that share the "intruderSelfie" flag, the
 * "isNew" flag and one private folder under the app's files directory. The screen clears "isNew"
 * when it opens and toggles the setting, asking for the camera permission when it is turned on. It
 * lists the saved JPEGs newest first as square thumbnails. onWrongAttempt opens the first front
 * camera, takes one picture with no visible preview, writes it into the folder under a millisecond
 * timestamp name and sets "isNew" again.
 */
package com.drasaria.lockapps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;

/**
 * Intruder selfies: turns them on or off and shows the ones taken. The lock screens call
 * onWrongAttempt, which takes a front-camera photo into the vault's IntruderSelfie folder.
 */
public class AppIntruderActivity extends Activity {
	private static final String PREF_ON = "intruderSelfie";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLockHelper.setup(this);
		setContentView(R.layout.activity_intruder);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Opening this screen counts as having seen the new photos, so the flag set after a
		// capture is cleared here.
		prefs.edit().putBoolean("isNew", false).commit();

		SwitchCompat onSwitch = (SwitchCompat) findViewById(R.id.intruder_btn);
		onSwitch.setChecked(prefs.getBoolean(PREF_ON, false));
		onSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// The setting is saved before the permission is asked for. If the permission is
				// refused, the setting stays on and the camera open in onWrongAttempt throws,
				// which is caught there.
				prefs.edit().putBoolean(PREF_ON, checked).commit();
				if (checked && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			}
		});

		File[] photos = selfieDir(this).listFiles();
		// listFiles gives null while the folder does not exist yet, that is, before the first
		// capture. An empty array then shows the empty view. The reverse path sort puts the newest
		// photo first only while all names have the same digit count, for example "200.jpg" before
		// "100.jpg".
		if (photos == null)
			photos = new File[0];
		// named by the time taken: newest first
		Arrays.sort(photos, Collections.reverseOrder());
		// Each tile is a third of the screen width, for example 360x360 on a 1080-pixel-wide
		// screen. The same size is passed to the decoder as its target.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = (GridView) findViewById(R.id.gridView1);
		grid.setEmptyView(findViewById(R.id.tvEmpty));
		grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view can be cast to ImageView because this adapter only ever creates
				// ImageViews.
				ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(size, size));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setImageBitmap(AppLockHelper.decodeFileBitmap(getItem(position).getPath(), size, size));
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping shows when the photo was taken, using the file's last-modified time in
				// the device's locale format.
				File photo = (File) parent.getItemAtPosition(position);
				LockMessages.show(AppIntruderActivity.this,
						DateFormat.getDateTimeInstance().format(new Date(photo.lastModified())));
			}
		});
	}

	/**
	 * Both the grid and the capture use this folder inside the app's private files directory.
	 */
	private static File selfieDir(Context context) {
		return new File(context.getFilesDir(), "locker1762/IntruderSelfie");
	}

	/** Called by the lock screens on a wrong attempt: takes a front-camera photo while the setting is on. */
	public static void onWrongAttempt(Context context) {
		// When the setting is off, the method returns before any camera is touched.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ON, false))
			return;
		// The application context is kept for the callback, which can run after the calling lock
		// screen has gone.
		final Context app = context.getApplicationContext();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first front-facing camera found is used. On a device without one, the loop ends and
		// nothing is captured.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
				continue;
			Camera camera = null;
			try {
				camera = Camera.open(id);
				// a picture needs a running preview; an off-screen texture stands in for a view
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
				// takePicture is asynchronous: this method returns at once, and the JPEG bytes
				// arrive later through the third callback.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera taken) {
						// The camera is released before the write, so it is freed even if the
						// write fails.
						taken.release();
						File dir = selfieDir(app);
						dir.mkdirs();
						try {
							FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
							out.write(data);
							out.close();
							// "isNew" is set only after a successful write. A failed write drops
							// the photo without any message.
							PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isNew", true).commit();
						} catch (IOException e) {
						}
					}
				});
			} catch (Exception e) {
				// camera busy or not permitted: no photo
				if (camera != null)
					camera.release();
			}
			// The method returns after the first front camera whether or not the capture started,
			// so at most one camera is tried.
			return;
		}
	}
}
