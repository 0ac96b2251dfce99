/*
 * Picks images from the device gallery at two levels on one grid: album tiles first, then the
 * images of a tapped album with selection controls. Whether imageAdapter is null tells which level
 * is showing, and onItemClick, onClick and onBackPressed all branch on it. The static helpers
 * build the shared album screen from a MediaStore table and are reused by the video picker. When
 * the user confirms, the selected paths come from the image adapter.
 */
package test.multiImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.AppLockHelper;
import callback.SelectionListener;

import com.bumptech.glide.l;
import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.ImportActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Photo picker: the gallery's image albums, then a tapped album's images to select. Returns the
 * chosen paths as the "paths" extra (ArrayList<String>) with RESULT_OK.
 */
public class NewImageAlbumActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SelectionListener {
	/** read by the adapters to size their cells */
	public static boolean isTablet, isLandscape;

	ArrayList<MediaItem> albums;
	/** the open album's grid; null while the albums show */
	ImageGridAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration config = getResources().getConfiguration();
		// Orientation and screen size are stored in static fields on every create, so adapters
		// built afterwards see the current values.
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Screen layouts of size large or bigger count as tablets.
		isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		albums = initAlbumScreen(this, "Photo Gallery", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		for (int id : new int[] { R.id.rlGetSelected, R.id.rlSelectAll, R.id.rlDeselectAll })
			findViewById(id).setOnClickListener(this);
		showAlbums(this, new AlbumAdapter(this, albums, false), albums.size());
	}

	/** Sets up the album screen (shared with the video picker) and returns the albums of a MediaStore table, newest first. */
	public static ArrayList<MediaItem> initAlbumScreen(Activity activity, String title, Uri uri) {
		activity.setContentView(R.layout.activity_new_video_images);
		AppLockHelper.applyNightMode(activity.findViewById(R.id.viewNightMode));
		activity.findViewById(R.id.head).setBackgroundColor(activity.getResources().getColor(R.color.toolbar_color_unselected));
		((TextView) activity.findViewById(R.id.textView1)).setText(title);
		((GridView) activity.findViewById(R.id.gridview)).setOnItemClickListener((AdapterView.OnItemClickListener) activity);
		// The LinkedHashSet keeps each bucket name once, in order of first appearance, so with the
		// newest-first sort the album holding the newest item comes first.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		try {
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			// A null cursor or a query error lands in the catch and keeps the names found so far;
			// rows without a bucket name are skipped.
			while (cursor.moveToNext())
				if (cursor.getString(0) != null)
					names.add(cursor.getString(0));
			cursor.close();
		} catch (Exception e) {
		}
		ArrayList<MediaItem> albums = new ArrayList<MediaItem>();
		for (String name : names)
			albums.add(new MediaFolder(name));
		return albums;
	}

	/** Shows the album tiles, with the selection bar hidden. */
	public static void showAlbums(Activity activity, BaseAdapter adapter, int count) {
		setBarVisibility(activity, View.GONE);
		((TextView) activity.findViewById(R.id.tv_albumName)).setText("Albums");
		((TextView) activity.findViewById(R.id.tv_count)).setText(count + " Album(s)");
		((GridView) activity.findViewById(R.id.gridview)).setAdapter(adapter);
	}

	static void setBarVisibility(Activity activity, int visibility) {
		for (int id : new int[] { R.id.rlGetSelected, R.id.rlSelectAll, R.id.rlDeselectAll, R.id.tv_selected_count, R.id.iv_albumThumb })
			activity.findViewById(id).setVisibility(visibility);
	}

	private void showImages(String album) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { album },
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
		} catch (Exception e) {
		}
		// The cursor is null here if the query threw, and queryMedia receives it either way.
		ArrayList<MediaItem> images = new ArrayList<MediaItem>(MediaUtils.queryMedia(cursor, new MediaFolder(album)));
		imageAdapter = new ImageGridAdapter(this, images, true, this);
		imageAdapter.setCheckVisibility(View.VISIBLE);
		((GridView) findViewById(R.id.gridview)).setAdapter(imageAdapter);
		setBarVisibility(this, View.VISIBLE);
		((TextView) findViewById(R.id.tv_albumName)).setText(album);
		((TextView) findViewById(R.id.tv_count)).setText(images.size() + " Image(s)");
		// The selected-count label is reset to zero for the newly opened album.
		onSelectionChanged(0);
		if (!images.isEmpty())
			l.c(this).a(images.get(0).path).d().d(R.drawable.error_image).a((ImageView) findViewById(R.id.iv_albumThumb));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While albums show, a tap opens that album; position indexes albums because the album
		// adapter is built from that same list.
		if (imageAdapter == null)
			showImages(albums.get(position).name);
		else // a tap on the picture works like a tap on its check box
			view.findViewById(R.id.toggleButton1).performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlGetSelected:
			// These buttons are visible only at the image level, which is the only time
			// imageAdapter is set.
			ArrayList<String> paths = imageAdapter.getSelectedPaths();
			if (paths.isEmpty())
				Toast.makeText(this, "must select atleast One Image", Toast.LENGTH_LONG).show();
			else {
				setResult(RESULT_OK, new Intent().putExtra("paths", paths));
				finish();
			}
			break;
		case R.id.rlSelectAll:
			imageAdapter.toggleSelectAll();
			break;
		case R.id.rlDeselectAll:
			imageAdapter.clearSelection();
			break;
		}
	}

	@Override
	public void onSelectionChanged(int count) {
		((TextView) findViewById(R.id.tv_selected_count)).setText(count + " item(s) selected");
	}

	@Override
	public void onBackPressed() {
		if (imageAdapter == null)
			super.onBackPressed();
		else {
			imageAdapter = null;
			showAlbums(this, new AlbumAdapter(this, albums, false), albums.size());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImportActivity.closeIfLeft(this);
	}
}
