/*
 * The first step of the video picker: lists video albums using the shared album-screen helpers
 * and, on a tap, starts that album's video screen for a result. A RESULT_OK from that screen is
 * passed back with the same intent and closes this one. Any other result keeps the album list
 * open.
 */
package test.multiVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.drasaria.lockapps.ImportActivity;

import java.util.ArrayList;

import test.multiImage.MediaItem;
import test.multiImage.NewImageAlbumActivity;

/**
 * Video picker, first step: the gallery's video albums. A tap opens NewVidePhotoActivity for that
 * album, whose "paths" result is handed back unchanged.
 */
public class NewVideoAlbumActivity extends Activity implements AdapterView.OnItemClickListener {
	public static NewVideoAlbumActivity instance;

	ArrayList<MediaItem> albums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance is set on every create and is not reset anywhere in this class.
		instance = this;
		albums = NewImageAlbumActivity.initAlbumScreen(this, "Video Gallery", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		NewImageAlbumActivity.showAlbums(this, new VideoAlbumAdapter(this, albums), albums.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The next screen identifies the album by its bucket name, passed under albumName.
		startActivityForResult(new Intent(this, NewVidePhotoActivity.class).putExtra("albumName", albums.get(position).name), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImportActivity.closeIfLeft(this);
	}
}
