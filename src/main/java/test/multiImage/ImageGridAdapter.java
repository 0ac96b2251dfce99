/*
 * Shows a grid of media thumbnails with a toggle on each item and keeps a running count of
 * selected entries, which it reports to a SelectionListener after each change. Rows are recycled
 * through a holder, and each toggle finds its entry through a position tag that is refreshed at
 * every bind. Toggle clicks, toggleSelectAll and clearSelection each update the entries' selected
 * flags, selectedCount and allSelected together. totalCount, which select-all relies on, is
 * refreshed only when the list calls getCount.
 */
package test.multiImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.l;
import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;
import callback.SelectionListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {

	int screenHeight = AppPaths.screenHeight;
	int checkVisibility = View.GONE;
	int screenWidth = AppPaths.screenWidth;

	LinearLayout.LayoutParams itemLayoutParams;

	List<MediaItem> items;
	boolean multiSelect;
	LayoutInflater inflater;
	Context context;
	int selectedCount;
	boolean allSelected;
	int totalCount;
	SelectionListener selectionListener;

	public ImageGridAdapter(Context context, List<MediaItem> items, boolean multiSelect, SelectionListener selectionListener) {
		this.items = items;
		this.selectionListener = selectionListener;
		this.multiSelect = multiSelect;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		// Sizes use integer scaling. On a tablet or in landscape, a 1280 px height gives 480 px.
		// Phone widths of 720, 400 and 320 px give 240, 125 and 106 px.
		if (NewImageAlbumActivity.isTablet || NewImageAlbumActivity.isLandscape) {
			itemLayoutParams = new LinearLayout.LayoutParams(screenHeight * 180 / 480, screenHeight * 180 / 480);
		} else {
			if (this.screenWidth < 330) {
				itemLayoutParams = new LinearLayout.LayoutParams(screenWidth * 160 / 480, screenWidth * 160 / 480);
			} else if (this.screenWidth < 490) {
				itemLayoutParams = new LinearLayout.LayoutParams(screenWidth * 150 / 480, screenWidth * 150 / 480);
			} else {
				itemLayoutParams = new LinearLayout.LayoutParams(screenWidth * 160 / 480, screenWidth * 160 / 480);
			}
		}
	}

	@Override
	public int getCount() {
		// getCount is the only place totalCount is refreshed; until the list first calls it,
		// totalCount stays 0.
		totalCount = items.size();
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This is a click listener rather than a checked-change one, so the setChecked call in getView
	 * never alters the count; only a tap does.
	 */
	class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View buttonView) {
			int position = (Integer) buttonView.getTag();
			boolean isSelected = !items.get(position).selected;
			items.get(position).setSelected(isSelected);

			if (isSelected)
				selectedCount++;
			else
				selectedCount--;

			selectionListener.onSelectionChanged(selectedCount);
			// With 4 entries and 3 selected, tapping the fourth makes selectedCount 4, equal to
			// totalCount, so allSelected becomes true; tapping it again drops the count to 3 and
			// clears the flag.
			allSelected = selectedCount == totalCount;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_image, null);

			holder = new ViewHolder();

			holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			// The listener is attached once per inflated view. Reusing it on recycled rows works
			// because it reads the position from the tag at click time.
			holder.toggle.setOnClickListener(new ItemClickListener());

			holder.image = (ImageView) convertView.findViewById(R.id.imageButton1);
			holder.mask = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.mask.setVisibility(View.GONE);
			holder.image.setLayoutParams(itemLayoutParams);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.toggle.setVisibility(this.checkVisibility);

		l.c(context).a(items.get(position).path).d().d(R.drawable.error_image).j(R.drawable.error_image)
				.a(com.bumptech.glide.load.b.c_2.NONE).a(holder.image);

		// The tag is refreshed on every bind so that a recycled toggle points at its new entry.
		holder.toggle.setTag(Integer.valueOf(position));
		holder.toggle.setChecked(items.get(position).selected);

		return convertView;
	}

	private class ViewHolder {
		ToggleButton toggle;
		ImageView image;
		ImageView mask;
	}

	public void setCheckVisibility(int visibility) {
		checkVisibility = visibility;
	}

	/**
	 * This also resets the counter and reports 0, then redraws so visible toggles lose their
	 * checks.
	 */
	public void clearSelection() {
		for (MediaItem item : items) {
			item.selected = false;
		}
		allSelected = false;
		selectedCount = 0;
		selectionListener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}

	/**
	 * Every entry follows the flipped flag regardless of individual choices. With 2 of 5 selected,
	 * the first call selects all 5 and reports 5, and the next call clears them and reports 0.
	 */
	public void toggleSelectAll() {
		allSelected = !allSelected;
		for (MediaItem item : items) {
			item.selected = allSelected;
		}

		selectedCount = allSelected ? totalCount : 0;
		selectionListener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selectedPaths = new ArrayList<String>();
		for (MediaItem item : items) {
			if (item.isSelected()) {
				selectedPaths.add(item.path);
			}
		}
		return selectedPaths;
	}

}
