/*
 * Lets the user pick the lock-screen background from a grid and writes the choice to lock_bg.jpg
 * in the app's files directory. onCreate fills the backgrounds list in a fixed order: first the
 * bundled images under assets/bg, then images already saved in files/BackGround, then remote items
 * delivered later by BackgroundListFetcher that are not stored locally yet. Tapping an item that
 * is not downloaded starts a BackgroundDownloader, and its completion updates that same item in
 * place. Tapping a downloaded item decodes it, saves it on a background task and finishes the
 * screen. Outside the lock flow, a gallery picture can instead be chosen and handed to
 * CropBgActivity.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import model.BackgroundItem;

import com.drasaria.lockapps.CropBgActivity;
import com.calculatorvault.hideapps.photosvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Backing list for the grid adapter, where a grid position indexes straight into it. Items are
	 * only ever appended, so a position stays valid while a download is running.
	 */
	ArrayList<BackgroundItem> backgrounds = new ArrayList<BackgroundItem>();
	BackgroundGridAdapter adapter;
	String assetFolder;
	/**
	 * True when the activity was started with the fromLock extra. It hides the gallery button, and
	 * a successful save then returns RESULT_OK to the caller.
	 */
	boolean fromLock;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Absolute path of files/BackGround, where downloaded backgrounds are kept. onDownloadComplete
	 * and onScanFinished both rebuild local paths under it from bare file names.
	 */
	String backgroundDir;
	/**
	 * Index into backgrounds of the item whose download has just finished. The per-tap callback in
	 * onItemClick writes it right before downloadCallback reads it.
	 */
	private int selectedPosition;
	private com.remote.backgrounds.BackgroundDownloader.DownloadCallback downloadCallback = new com.remote.backgrounds.BackgroundDownloader.DownloadCallback() {

		@Override
		public void onDownloadFailed() {
			Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDownloadComplete() {
			// selectedPosition is set by the tapped item's own callback (see onItemClick) just
			// before this runs, so it refers to the item whose download finished.
			BackgroundItem item = backgrounds.get(selectedPosition);
			item.downloaded = true;
			// Points the item at its local copy by keeping only the file name. For example, a
			// remote path ending in /sea.jpg becomes backgroundDir + "/sea.jpg".
			item.path = backgroundDir + "/" + new File(item.path).getName();
			item.thumbnail = null;
			adapter.notifyDataSetChanged();
			// The tap that started the download does not apply the background; a second tap on the
			// now-downloaded item does.
			Toast.makeText(getApplicationContext(),
					"Select again to apply background", Toast.LENGTH_LONG)
					.show();
		}

	};
	/**
	 * Request code for CropBgActivity, checked in onActivityResult next to the gallery code 1001.
	 */
	private static final int CROP_REQUEST_CODE = 5565;

	public void onStart() {
		super.onStart();

	}

	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	public void onStop() {
		super.onStop();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_grounds);
		findViewById(R.id.head).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		fromLock = getIntent().getBooleanExtra("fromLock", false);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen size is stored on AppLockHelper's static fields so onItemClick can size
		// decoded bitmaps to the display.
		AppLockHelper.screenWidth = metrics.widthPixels;
		AppLockHelper.screenHeight = metrics.heightPixels;
		assetFolder = "bg";

		TextView titleView = (TextView) findViewById(R.id.textView1);

		GridView gridView = (GridView) findViewById(R.id.gridView1);

		try {

			String[] list = getAssets().list(assetFolder);
			for (String s : list) {
				backgrounds.add(new BackgroundItem("file:///android_asset/bg/"
						+ s, null, true));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The directory is created if it is absent so that listFiles has something to read. Each
		// file found is also recorded in backgroundPaths, which onScanFinished uses to drop remote
		// duplicates.
		backgroundDir = getFilesDir().getAbsolutePath() + "/BackGround";
		File file = new File(backgroundDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		for (File f : file.listFiles()) {
			backgroundPaths.add(f.getAbsolutePath());
			backgrounds.add(new BackgroundItem(f.getAbsolutePath(), null, true));
		}
		adapter = new BackgroundGridAdapter(this, backgrounds, assetFolder);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// The remote list arrives later through scanListener; nothing from it is added until
		// onScanFinished runs.
		new com.remote.backgrounds.BackgroundListFetcher(this,
				"applock", scanListener);

		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View rippleView) {
				onBackPressed();
			}
		});
		if (fromLock) {
			findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rlBtnGallery).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View rippleView) {
							// Request code 1001 routes the picked image back to onActivityResult.
							startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI),1001);
						}
					});
		}
		loadAd();
	}

	private com.remote.backgrounds.BackgroundListListener scanListener = new com.remote.backgrounds.BackgroundListListener() {

		@Override
		public void onScanStarted() {

		}

		@Override
		public void onScanFinished(ArrayList<?> aplist) {
			Log.d("main", "size:" + backgrounds.size() + " aplist size: "
					+ aplist.size());
			// Skip backgrounds that are already stored locally
			for (BackgroundItem item : (ArrayList<BackgroundItem>) aplist) {
				// The item list from the fetcher is cast unchecked to BackgroundItem. A match is
				// found by file name only, so a remote .../sea.jpg is dropped when
				// backgroundDir/sea.jpg was listed in onCreate.
				if (!backgroundPaths.contains(backgroundDir + "/"
						+ new File(item.path).getName())) {
					backgrounds.add(item);
				}
			}
			Log.d("main", "size1:" + backgrounds.size());
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Absolute paths of the files found in backgroundDir during onCreate. A finished download does
	 * not add to it.
	 */
	ArrayList<String> backgroundPaths = new ArrayList<String>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BackgroundItem item = backgrounds.get(position);
		if (!item.downloaded) {
			final int downloadPosition = position;
			// Each download keeps its own item, so a second tap meanwhile does not redirect it.
			new com.remote.backgrounds.BackgroundDownloader(this, new com.remote.backgrounds.BackgroundDownloader.DownloadCallback() {
				@Override
				public void onDownloadComplete() {
					selectedPosition = downloadPosition;
					downloadCallback.onDownloadComplete();
				}

				@Override
				public void onDownloadFailed() {
					downloadCallback.onDownloadFailed();
				}
			}).download(item.path);
		} else {
			if (item.path.contains("android_asset")) {
				saveLockBackground(AppLockHelper.decodeAssetBitmap(
						getApplicationContext(), backgrounds.get(position).path
								.replace("file:///android_asset/", ""),
						AppLockHelper.screenWidth,
						AppLockHelper.screenHeight - 100));
			} else {
				saveLockBackground(AppLockHelper.decodeFileBitmap(item.path,
						AppLockHelper.screenWidth,
						AppLockHelper.screenHeight - 100));
			}

		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
		super.onPause();
	}

	/**
	 * Writes the bitmap to files/lock_bg.jpg off the main thread. On success it finishes the
	 * activity; on failure it shows a message and the screen stays open.
	 */
	public void saveLockBackground(final Bitmap b) {
		new AsyncTask<Void, Void, Void>() {
			boolean failed;

			@Override
			protected void onPreExecute() {
				Toast.makeText(BackGroundsActivity.this, "Saving..",
						Toast.LENGTH_SHORT).show();
			}

			protected Void doInBackground(Void... params) {
				try {
					// Overwrites lock_bg.jpg at JPEG quality 100 on the background thread; an
					// IOException is logged and onPostExecute reports the failure.
					FileOutputStream out = new FileOutputStream(new File(getFilesDir()
							+ "/lock_bg.jpg"));
					b.compress(
							Bitmap.CompressFormat.JPEG,
							100,
							out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void d) {
				if (failed) {
					Toast.makeText(BackGroundsActivity.this, "Lock Background could not be set",
							Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(BackGroundsActivity.this,
						"Lock Background has been set",

						Toast.LENGTH_LONG).show();
				// From the lock flow, the caller receives RESULT_OK with an empty intent before
				// the screen closes.
				if (fromLock) {
					setResult(Activity.RESULT_OK, new Intent());
				} else {
					Toast.makeText(getApplicationContext(),
							"Applock background changed", Toast.LENGTH_LONG)
							.show();
				}
				finish();
			}

		}.execute();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// First step of the gallery path: the picked content URI is turned into a file path and
		// passed to CropBgActivity. Any exception along the way shows an error and closes the
		// screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001
				&& data != null) {
			try {
				String path = getPathFromUri(data.getData());
				Intent i = new Intent(getApplicationContext(),
						CropBgActivity.class);
				i.putExtra("path", path);
				startActivityForResult(i, CROP_REQUEST_CODE);
			}  catch (Exception e) {
					Toast.makeText(
							this,
							"Error setting gallry background" + "\n try again",
							Toast.LENGTH_LONG).show();
					finish();

			}

		} else if (requestCode == CROP_REQUEST_CODE && resultCode == RESULT_OK) {
			// A successful crop ends this screen with a confirmation message.
			Toast.makeText(this, getString(R.string.lock_background_has_been_set),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Returns the MediaStore DATA column of the first row for the given URI, or the URI's own path
	 * when the query gives no cursor. A null URI returns null, and managedQuery ties the cursor to
	 * this activity's lifecycle.
	 */
	public String getPathFromUri(Uri uri) {
		String result = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor == null) {
				result = uri.getPath();
			} else {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result =cursor.getString(columnIndex);
			}
		}
		return result;
	}
     private void loadAd(){
		AdRequest request= new AdRequest.Builder().build();
		final AdView adView = (AdView)findViewById(R.id.adView);
		// The banner is requested right away but only becomes visible once an ad has loaded.
		adView.loadAd(request);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	class AdLoadListener extends AdListener {
		@Override
		public void onAdLoaded() {
			refreshAfterAd();
		}
	}

	private void refreshAfterAd() {

	}
}
