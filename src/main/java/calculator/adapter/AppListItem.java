/*
 * Holds one row's data. A null appId marks a header, which isToggleable() reports as having no
 * lock, and the list draws it without a lock image.
 */
package calculator.adapter;

import android.graphics.drawable.Drawable;

/** One row of the app-lock list: an app, Wi-Fi, Bluetooth, or a section header (no appId). */
public class AppListItem {
	public String appId;
	public String label;
	public Drawable icon;
	public boolean locked;

	public AppListItem(String appId, String label, Drawable icon, boolean locked) {
		this.appId = appId;
		this.label = label;
		this.icon = icon;
		this.locked = locked;
	}

	/** Headers have no lock to toggle. */
	public boolean isToggleable() {
		return appId != null;
	}
}
