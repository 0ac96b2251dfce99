/*
 * Binds a list of media entries to album grid rows, sizing each cover square once in the
 * constructor from the screen dimensions. For folder entries, getView queries the media store for
 * the bucket's image count and newest image, and stores that path in a field that the next
 * statement reads, so the two calls must stay in that order. Each row's toggle carries its
 * position as a tag. A listener uses that tag to write the checked state back to the entry, and
 * getSelectedPaths later collects the selected entries.
 */
package test.multiImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.l;
import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {

	int screenHeight = AppPaths.screenHeight;
	int checkVisibility = View.GONE;
	int screenWidth = AppPaths.screenWidth;

	RelativeLayout.LayoutParams itemLayoutParams;

	ToggleButton selectToggle;
	List<MediaItem> items;
	boolean multiSelect;
	LayoutInflater inflater;
	Context context;
	ImageView coverView;
	String firstImagePath;

	public AlbumAdapter(Context context, List<MediaItem> items, boolean multiSelect) {
		this.items = items;
		this.multiSelect = multiSelect;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// AppPaths values below 1 fall back to 720x1280, so the sizes computed below never come
		// out zero or negative.
		this.screenWidth = this.screenWidth < 1 ? 720 : this.screenWidth;
		this.screenHeight = this.screenHeight < 1 ? 1280 : this.screenHeight;

		// Sizes use integer scaling. On a tablet or in landscape, a 1280 px height gives 150 px
		// squares. On a phone, a 720 px width gives 120 px and a 480 px width gives 480*110/720 =
		// 73 px.
		if (NewImageAlbumActivity.isTablet || NewImageAlbumActivity.isLandscape) {
			itemLayoutParams = new RelativeLayout.LayoutParams(screenHeight * 150 / 1280, screenHeight * 150 / 1280);
		} else {
			if (this.screenWidth < 330) {
				itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 110 / 720, screenWidth * 110 / 720);
			} else if (this.screenWidth < 490) {
				itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 110 / 720, screenWidth * 110 / 720);
			} else {
				itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 120 / 720, screenWidth * 120 / 720);
			}
		}
		itemLayoutParams.setMargins(2, 2, 2, 2);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_album, null);
		}

		TextView label = (TextView) convertView.findViewById(R.id.textView1);
		TextView labelCount = (TextView) convertView.findViewById(R.id.textView2);
		// The field is overwritten on every bind, so it only ever refers to the most recently
		// bound row's toggle.
		selectToggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);

		selectToggle.setVisibility(this.checkVisibility);
		// A new listener is attached on each bind; it finds its entry through the toggle's tag,
		// not through this position.
		selectToggle.setOnCheckedChangeListener(new CheckedChangeListener());

		String name = items.get(position).name;
		// Labels longer than 12 characters are cut to 12 plus two dots, so CameraUploads becomes
		// CameraUpload..
		label.setText(name.length() > 12 ? name.substring(0, 12) + ".." : name);

		coverView = (ImageView) convertView.findViewById(R.id.imageButton1);
		coverView.setLayoutParams(itemLayoutParams);
		coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (!items.get(position).isFile) {
			label.setVisibility(View.VISIBLE);
			// This must run before the load below, because countImagesInBucket sets firstImagePath
			// for this bucket, or null when the bucket is empty or the query fails.
			labelCount.setText(countImagesInBucket(items.get(position).name) + " Image(s)");
			l.c(context).a(firstImagePath).d().d(R.drawable.error_image).a(com.bumptech.glide.load.b.c_2.NONE)
					.j(R.drawable.error_image).a(coverView);
		} else if (items.get(position).noPlaceholder) {
			l.c(context).a(items.get(position).path).d().j(R.drawable.error_image).f().a(coverView);
		} else {
			l.c(context).a(items.get(position).path).d().d(R.drawable.error_image)
					.j(R.drawable.error_image).a(coverView);
		}
		// The tag is set before setChecked because setChecked can fire the listener attached
		// above, which uses the tag to pick the entry to update. A recycled view's old tag would
		// otherwise write this state into another entry.
		selectToggle.setTag(Integer.valueOf(position));
		selectToggle.setChecked(items.get(position).selected);

		return convertView;
	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			items.get((Integer) buttonView.getTag()).setSelected(isChecked);
		}
	}

	/**
	 * The new visibility takes effect only as rows are next bound in getView.
	 */
	public void setCheckVisibility(int visibility) {
		checkVisibility = visibility;
	}

	/**
	 * Only the model is cleared here; rows already on screen keep their checked look until they
	 * are rebound.
	 */
	public void clearSelection() {
		for (MediaItem item : items) {
			item.selected = false;
		}
	}

	/**
	 * Paths come out in list order, one per selected entry.
	 */
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selectedPaths = new ArrayList<String>();
		for (MediaItem item : items) {
			if (item.isSelected()) {
				selectedPaths.add(item.path);
			}
		}
		return selectedPaths;
	}

	// Counts the images in the bucket and keeps the newest one's path as the cover image (null
	// when there is none, so another folder's cover is not reused). A failed query counts 0.
	private int countImagesInBucket(String bucketName) {
		int imageCount = 0;
		firstImagePath = null;
		try {
			// The bucket name is passed as a selection argument rather than spliced into the query
			// text.
			String searchParams = "bucket_display_name = ?";
			Cursor mImageCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[] { bucketName },
					MediaStore.Images.Media.DATE_TAKEN + " DESC");

			if (mImageCursor.getCount() > 0) {
				mImageCursor.moveToFirst();
				firstImagePath = mImageCursor.getString(1);
				imageCount = mImageCursor.getCount();
				mImageCursor.close();
			} else {

				mImageCursor.close();
				imageCount = 0;

			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return imageCount;
	}
}
