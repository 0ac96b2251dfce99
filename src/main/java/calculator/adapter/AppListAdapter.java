/*
 * Builds and draws the rows of the app-lock list. The constructor adds the four fixed rows at
 * once, taking their lock states from AppLockManager. It then starts a background task that
 * collects every package with a launcher activity except this app, one row per package, sorted by
 * label with case ignored. On the main thread those rows are appended, the list is redrawn and the
 * listener, if set, is told. Header rows are disabled, so only app, Wi-Fi and Bluetooth rows take
 * clicks.
 */
package calculator.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import calculator.applock.AppLockHelper;
import calculator.applock.AppLockManager;

import com.calculatorvault.hideapps.photosvideos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Rows of the app-lock list: header, Wi-Fi, Bluetooth, header, then the launchable apps (loaded in
 * the background; the listener's hideTitle() follows once they are in).
 */
public class AppListAdapter extends BaseAdapter {

	public interface AppListListener {
		void hideTitle();

		void onFilterChanged(boolean applied);
	}

	private final Context context;
	private final ArrayList<AppListItem> items = new ArrayList<AppListItem>();
	private AppListListener listener;

	public AppListAdapter(final Context context) {
		this.context = context;
		// The set is read once here, so every row, including those built later in the background,
		// shows the lock state as it was when the adapter was made.
		final HashSet<String> locked = new AppLockManager(context).getLockedItems();
		// ListApplicationActivity relies on Wi-Fi at row 1 and Bluetooth at row 2.
		items.add(new AppListItem(null, context.getString(R.string.applist_header_advanced), null, false));
		items.add(new AppListItem("com.wifi", context.getString(R.string.applist_wifi), null, locked.contains("com.wifi")));
		items.add(new AppListItem("com.bt", context.getString(R.string.applist_bluetooth), null, locked.contains("com.bt")));
		items.add(new AppListItem(null, context.getString(R.string.applist_header_apps), null, false));
		new AsyncTask<Void, Void, ArrayList<AppListItem>>() {
			@Override
			protected ArrayList<AppListItem> doInBackground(Void... params) {
				PackageManager pm = context.getPackageManager();
				HashSet<String> seen = new HashSet<String>();
				// Seeding the set with this app's own package keeps it out of the list. The set
				// also drops a package's second launcher activity, so each package gets exactly
				// one row.
				seen.add(context.getPackageName());
				ArrayList<AppListItem> apps = new ArrayList<AppListItem>();
				for (ResolveInfo info : pm.queryIntentActivities(
						new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
					String pkg = info.activityInfo.packageName;
					if (seen.add(pkg)) {
						apps.add(new AppListItem(pkg, info.loadLabel(pm).toString(), info.loadIcon(pm), locked.contains(pkg)));
					}
				}
				Collections.sort(apps, new Comparator<AppListItem>() {
					@Override
					public int compare(AppListItem a, AppListItem b) {
						return a.label.compareToIgnoreCase(b.label);
					}
				});
				return apps;
			}

			@Override
			protected void onPostExecute(ArrayList<AppListItem> apps) {
				items.addAll(apps);
				notifyDataSetChanged();
				// If the listener is still null when loading ends, hideTitle() is never called for
				// this adapter, so it should be set soon after construction.
				if (listener != null) {
					listener.hideTitle();
				}
			}
		}.execute();
	}

	public void setListener(AppListListener listener) {
		this.listener = listener;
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
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A header has a null appId and is reported disabled, so the list view gives it no click
		// or selection.
		return items.get(position).isToggleable();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.applist_item, parent, false);
		}
		AppListItem item = items.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.applist_item_icon);
		icon.setImageDrawable(item.icon);
		icon.setVisibility(item.icon == null ? View.GONE : View.VISIBLE);
		ImageView lock = (ImageView) view.findViewById(R.id.applist_item_image);
		lock.setImageResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
		lock.setVisibility(item.isToggleable() ? View.VISIBLE : View.GONE);
		TextView label = (TextView) view.findViewById(R.id.applist_item_label);
		label.setText(item.label);
		// Headers are drawn bold with no icon and no lock image. Toggleable rows use the shared
		// font, which is null until AppLockHelper.setup has run.
		label.setTypeface(item.isToggleable() ? AppLockHelper.typeface : Typeface.DEFAULT_BOLD);
		return view;
	}
}
