/*
 * Sends window changes from the accessibility framework into the same lock check that the polling
 * service uses. The locked set is loaded once on connect and shared through a static field and
 * with the receiver built from it. onDestroy unregisters that receiver and drops the set.
 */
package calculator.applock;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashSet;

/** The accessibility way of app locking: MyAppLockService's lock decision on each window change. */
public class WindowChangeDetectingService extends AccessibilityService {
	/** Locked items while this service is connected; null otherwise. */
	public static HashSet<String> lockedPackages;
	private BroadcastReceiver receiver;

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		lockedPackages = new AppLockManager(this).getLockedItems();
		receiver = new MyAppLockService.LockReceiver(this, lockedPackages);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Only window-state changes that carry a package name are checked, so other event types
		// never trigger a lock.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
			MyAppLockService.checkForeground(this, event.getPackageName().toString(), lockedPackages);
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onDestroy() {
		// The receiver is still null when the service is destroyed before it ever connected.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		lockedPackages = null;
		super.onDestroy();
	}
}
