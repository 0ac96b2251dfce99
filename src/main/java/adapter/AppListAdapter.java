/*
 * Feeds a list view with one row per ApplicationInfo in the given list, showing each app's icon
 * and label as loaded through the given PackageManager. The list is kept by reference, not copied,
 * so the row count follows whatever that list holds when the view asks.
 */
package adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculatorvault.hideapps.photosvideos.R;

import java.util.List;

/** Rows of installed apps (icon and label) to pick the face-down app from. */
public class AppListAdapter extends BaseAdapter {
	List<ApplicationInfo> apps;
	PackageManager packageManager;
	LayoutInflater inflater;

	public AppListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
		this.apps = apps;
		this.packageManager = packageManager;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same app only while the list is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only a missing one is inflated; either way its icon
		// and label are overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_pick_app, parent, false);
		}
		ApplicationInfo info = apps.get(position);
		((ImageView) convertView.findViewById(R.id.ivPickAppIcon)).setImageDrawable(info.loadIcon(packageManager));
		((TextView) convertView.findViewById(R.id.tvPickAppName)).setText(info.loadLabel(packageManager));
		return convertView;
	}
}
