/*
 * Stores lock state as whether a key exists in the private "locked_items" preferences. Locking
 * writes true under the item's name, unlocking removes the key, and the locked set is simply the
 * set of keys.
 */
package calculator.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * The locked items (package names, "com.wifi", "com.bt"), kept as the keys of their own
 * preferences file.
 */
public class AppLockManager {
	private final SharedPreferences lockedItems;

	public AppLockManager(Context context) {
		lockedItems = context.getSharedPreferences("locked_items", Context.MODE_PRIVATE);
	}

	/** locked 1 locks the item, any other value unlocks it. */
	public void setItemLocked(String packageName, int locked) {
		if (locked == 1) {
			lockedItems.edit().putBoolean(packageName, true).commit();
		} else {
			lockedItems.edit().remove(packageName).commit();
		}
	}

	public HashSet<String> getLockedItems() {
		// The returned set is a new copy, so callers may change it without touching the stored
		// file.
		return new HashSet<String>(lockedItems.getAll().keySet());
	}
}
