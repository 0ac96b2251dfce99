/*
 * Lets the user pick videos from one MediaStore bucket, named by the "albumName" intent extra, and
 * returns the chosen paths. Loading runs in an AsyncTask. Its result builds the grid adapter,
 * which the three buttons and the selection counter then use. When the "faceDown" preference is
 * on, an accelerometer listener fires a configured action once the device lies face down. It is
 * registered in onCreate and onResume and dropped in onStop. onStop also schedules a delayed check
 * that closes this and other app screens when a call is active or another app is in front, and
 * opens CalculatorActivity when the screen is off.
 */
package test.multiVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.AppLockHelper;

import com.bumptech.glide.l;
import com.drasaria.lockapps.CalculatorActivity;
import com.drasaria.lockapps.ImportActivity;
import com.drasaria.lockapps.MainActivity;
import com.calculatorvault.hideapps.photosvideos.R;

import test.multiImage.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;
import callback.SelectionListener;

public class NewVidePhotoActivity extends Activity implements OnClickListener, SelectionListener {
	TextView albumNameView, countView,selectedCountView;
	ImageView albumThumb;
	private GridView gridView = null;

	/**
	 * Read from preference "selectedPos" (default 0): 0 opens the home screen, 1 launches the
	 * stored package, 2 opens the stored URL, and any other value does nothing.
	 */
	public int actionMode;
	boolean initialized;
	ImageGridAdapter adapter;
	boolean triggered;
	String url;

	/**
	 * Set only when "faceDown" is on; otherwise sensorManager stays null and onResume and onStop
	 * skip the listener.
	 */
	Sensor sensor;

	SensorManager sensorManager;
	TelephonyManager telephonyManager;
	PowerManager powerManager;

	private SensorEventListener sensorListener = new ShakeListener();

	SharedPreferences prefs;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

		try {

			// Stops accelerometer events while the screen is not visible; onResume registers the
			// listener again.
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		} catch (Exception e) {
		}

		if (telephonyManager != null) {
			// After 1000 ms a move to another screen of this app has finished, so the foreground
			// package equals ours and the check closes nothing.
			AppLockHelper.runOnceAfter(new SecurityCheckTask(), 1000);
		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}


	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		triggered = false;

		try {

			if (sensorManager != null)
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_new_video_images);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		gridView = (GridView) findViewById(R.id.gridview);
		albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;

		// The thumbnail is a square a quarter of the screen width, e.g. 1080 px wide gives 1080 *
		// 120 / 480 = 270 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 120 / 480, width * 120 / 480);
		albumThumb.setLayoutParams(params);

		albumNameView = (TextView) findViewById(R.id.tv_albumName);

		((TextView) findViewById(R.id.textView1)).setText("Video Gallery");

		countView = (TextView) findViewById(R.id.tv_count);
		selectedCountView= (TextView) findViewById(R.id.tv_selected_count);

		final String albumName = getIntent().getStringExtra("albumName");

		// The query runs off the UI thread; onPostExecute runs on the UI thread, so the adapter
		// and views are set there.
		new AsyncTask<Void, Void, ArrayList<MediaItem>>() {

			@Override
			protected void onPreExecute() {
				albumNameView.setText("Loading Videos");
				super.onPreExecute();
			}

			@Override
			protected ArrayList<MediaItem> doInBackground(Void... params) {

				return loadVideosInBackground(params);
			}

			protected ArrayList<MediaItem> loadVideosInBackground(Void... params) {
				return loadVideos(albumName);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaItem> result) {
				showVideos(result);
			}

			protected void showVideos(final ArrayList<MediaItem> videos) {
				albumNameView.setText(albumName);
				countView.setText(videos.size() + " Video(s)");
				// With no videos the thumbnail is not set and the count reads "0 Video(s)"; the
				// grid adapter is set either way, so the buttons find it.
				if (videos.size() > 0) {
					// Item 0 is the newest video, since the query sorts by date taken descending;
					// the callback below gets the bitmap and shows it as a circle.
					l.c(getApplicationContext()).a(videos.get(0).path)
							.j()
							.f()
							.d(R.drawable.error_video)
							.b(new com.bumptech.glide.g.b.c(albumThumb) {
								@Override
								protected void a(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(NewVidePhotoActivity.this.getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									albumThumb.setImageDrawable(circularBitmapDrawable);
								}
							});
				}
				// Passing this activity as the SelectionListener lets the adapter report counts to
				// onSelectionChanged.
				adapter = new ImageGridAdapter(NewVidePhotoActivity.this, videos, NewVidePhotoActivity.this);
				adapter.setCheckVisibility(View.VISIBLE);
				gridView.setAdapter(adapter);
			}
		}.execute();


		findViewById(R.id.rlGetSelected).setOnClickListener(this);
		findViewById(R.id.rlSelectAll).setOnClickListener(this);
		findViewById(R.id.rlDeselectAll).setOnClickListener(this);

		try {
			// Any failure here is swallowed, so the screen still works without the face-down
			// action, e.g. when no accelerometer is listed and get(0) throws.
			if (prefs.getBoolean("faceDown",false)){
				actionMode=prefs.getInt("selectedPos",0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the bucket's videos, newest first, or an empty list when there are none or the query
	 * throws.
	 */
	private ArrayList<MediaItem> loadVideos(String name) {
		ArrayList<MediaItem> videoMediaItems = new ArrayList<MediaItem>();

		try {
			Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String selectionCondition = "bucket_display_name = ?";
			String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
			Cursor flashImages = getContentResolver().query(
					queryUri,
					null, //Which columns to return
					selectionCondition,       // Which rows to return
					new String[]{name},       // Selection arguments
					orderBy        // Ordering
			);

			// Needed because the do-while reads a row before it tests for one.
			if (flashImages.getCount() > 0) {
				flashImages.moveToFirst();
				do {

					// With a null projection every column is returned; the string in column 1 is
					// used as the file path.
					String path = flashImages.getString(1);
					File file = new File(path);
					// The display name is the path's last segment, e.g. "/x/clip.mp4" gives
					// "clip.mp4".
					videoMediaItems.add(new MediaItem(path, true, file.getName(), true));
				} while (flashImages.moveToNext());
				flashImages.close();
			} else {
				flashImages.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoMediaItems;
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlGetSelected:
				ArrayList<String> paths = adapter.getSelectedPaths();
				// With nothing selected the screen stays open; otherwise the paths go back as the
				// "paths" extra with RESULT_OK.
				if(paths.isEmpty()){
					Toast.makeText(this,"must select atleast One Video",Toast.LENGTH_LONG).show();
				}else {
					Intent intent = new Intent();
					intent.putExtra("paths", paths);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;

			case R.id.rlDeselectAll:
				adapter.clearSelection();
				break;

			case R.id.rlSelectAll:
				adapter.toggleSelectAll();
				break;
		}

	}

	@Override
	public void onSelectionChanged(int count) {
		// The count comes from the adapter each time a selection changes.
		selectedCountView.setText(count+" items(s) selected");

	}


	/**
	 * Runs once per onStop, through AppLockHelper.runOnceAfter. The two tests are independent, so
	 * both can act in one run. The calls run in order, and an exception in any of them ends the
	 * whole check silently.
	 */
	class SecurityCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (AppLockHelper.isInCall(telephonyManager)
						|| !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(
						getPackageName())) {

					MainActivity.instance.finish();
					NewVideoAlbumActivity.instance.finish();
					ImportActivity.instance.finish();
					finish();
				}
				// With the screen off, CalculatorActivity is opened before the open screens are
				// closed.
				if (!AppLockHelper.isScreenOn(powerManager)) {

					NewVidePhotoActivity.this.startActivity(new Intent(NewVidePhotoActivity.this.getApplicationContext(), CalculatorActivity.class));

					MainActivity.instance.finish();
					NewVideoAlbumActivity.instance.finish();
					ImportActivity.instance.finish();
					finish();
				}

			} catch (Exception e) {

			}
		}
	}
	class ShakeListener implements SensorEventListener
	{

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is the z-axis acceleration.
				float acceleration = event.values[2];
				// The device lying face down gives a z acceleration of about -9.8
				if (!(acceleration > 9 && acceleration < 10)
						&& acceleration > -10 && acceleration < -9 && !triggered)
				{
					// Cleared in onResume only, so the action runs once each time the screen is
					// shown, even while the device stays face down.
					triggered = true;

					// These are separate ifs, but actionMode holds one value, so at most one
					// branch runs.
					if (actionMode == 1)
					{
						AppLockHelper.launchApp(getApplicationContext(), getPackageManager(),
								prefs.getString("Package_Name",null));
					}

					if (actionMode == 2)
					{
						// A missing URL makes the parse throw; the catch drops the action, and
						// since triggered is already set, it is not retried before onResume.
						url = prefs.getString("URL_Name",null);
						startActivity(new Intent("android.intent.action.VIEW", Uri
								.parse(url)));
					}

					if (actionMode == 0)
					{
						// A MAIN intent with the HOME category brings up the home screen.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					}



				}
			}catch (Exception e)
			{

			}
		}


	}
}
