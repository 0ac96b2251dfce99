/*
 * Draws one grid cell per BackgroundItem and hides the download mark once the item is downloaded.
 * getView looks the item's source up in a cache. If it is not there yet, the cell is blanked and
 * one ThumbTask is started on the thread pool. A cached bitmap is shown, and a cached null shows
 * the error image. Each task decodes its source at thumbnail size, stores the result on the main
 * thread and redraws the grid, which then finds it cached.
 */
package calculator.applock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.ViewImageActivity;
import com.remote.backgrounds.BackgroundDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.locker.list.StreamUtils;
import model.BackgroundItem;

/**
 * Grid cells of lock-screen backgrounds: the thumbnail (else the image) of each item, read from the
 * assets, a file or the themes server off the main thread, and a "tap to download" mark on items
 * not stored here yet.
 */
public class BackgroundGridAdapter extends BaseAdapter {
	/**
	 * The target size passed to every decode, so cells get down-sampled bitmaps rather than full
	 * images.
	 */
	static final int THUMB_WIDTH = 240, THUMB_HEIGHT = 400;
	Context context;
	ArrayList<BackgroundItem> items;
	String assetFolder;
	// a failed load is kept as null, so it shows the error image and is not retried
	HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	/**
	 * Holds every source whose task has been started. The set is never emptied, so each source is
	 * loaded at most once per adapter.
	 */
	HashSet<String> loading = new HashSet<String>();

	public BackgroundGridAdapter(Context context, ArrayList<BackgroundItem> items, String assetFolder) {
		this.context = context;
		this.items = items;
		this.assetFolder = assetFolder;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.raw_item_background, parent, false);
		}
		BackgroundItem item = items.get(position);
		convertView.findViewById(R.id.tvBgDownload).setVisibility(item.downloaded ? View.GONE : View.VISIBLE);
		ImageView image = (ImageView) convertView.findViewById(R.id.ivBgThumb);
		String source = item.thumbnail != null ? item.thumbnail : item.path;
		if (!thumbs.containsKey(source)) {
			// A recycled cell is cleared so it does not show another item's picture while this one
			// loads.
			image.setImageDrawable(null);
			if (loading.add(source))
				new ThumbTask(source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (thumbs.get(source) != null) {
			image.setImageBitmap(thumbs.get(source));
		} else {
			image.setImageResource(R.drawable.error_image);
		}
		return convertView;
	}

	class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
		String source;

		ThumbTask(String source) {
			this.source = source;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				if (source.startsWith("file:///android_asset/"))
					return AppLockHelper.decodeAssetBitmap(context, assetFolder + "/" + new File(source).getName(),
							THUMB_WIDTH, THUMB_HEIGHT);
				// Any source not starting with http is taken as a local file path.
				if (!source.startsWith("http"))
					return AppLockHelper.decodeFileBitmap(source, THUMB_WIDTH, THUMB_HEIGHT);
				// A remote image is read fully into memory first, because the two-pass decode
				// needs the data twice.
				InputStream in = BackgroundDownloader.connect(source).getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					StreamUtils.copyStream(in, out);
				} finally {
					in.close();
				}
				byte[] data = out.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inSampleSize = ViewImageActivity.calculateInSampleSize(options, THUMB_WIDTH, THUMB_HEIGHT);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (Exception e) {
				// Any failure, network or decode, caches null, and the cell shows the error image.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			thumbs.put(source, bitmap);
			notifyDataSetChanged();
		}
	}
}
