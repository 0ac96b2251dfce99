/*
 * Shows each label above its folder path in a recycled row, and takes its size and items from the
 * path list.
 */
package chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import calculator.applock.AppLockHelper;

import com.calculatorvault.hideapps.photosvideos.R;

import java.util.ArrayList;

/** Rows of a label over its folder path; labels and paths are parallel lists, and an item is its path. */
public class PathListAdapter extends BaseAdapter {
	/**
	 * Both lists must have the same length: getCount uses paths, so a shorter labels list makes
	 * getView throw.
	 */
	ArrayList<String> labels, paths;
	LayoutInflater inflater;

	public PathListAdapter(ArrayList<String> labels, ArrayList<String> paths, Context context) {
		this.labels = labels;
		this.paths = paths;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the lists change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets both texts and the label typeface set again, so it never shows a
		// previous item's text.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.raw_item_path, parent, false);
		TextView label = (TextView) convertView.findViewById(R.id.tvPathLabel);
		label.setTypeface(AppLockHelper.typeface);
		label.setText(labels.get(position));
		((TextView) convertView.findViewById(R.id.tvPath)).setText(paths.get(position));
		return convertView;
	}
}
