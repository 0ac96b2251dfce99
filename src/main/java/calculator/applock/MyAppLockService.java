/*
 * Runs as a foreground service that, every 300 ms on the main thread, reads the foreground package
 * and passes it to checkForeground, which opens a lock screen for a locked package not yet
 * unlocked. The locked items are the static lockedPackages set, filled from AppLockManager in
 * onCreate and refreshed in place by LockReceiver. The unlocked packages and the last package seen
 * are static as well. onStartCommand and every settings broadcast rerun update(), which starts the
 * polling loop once, or stops the service when the settings rule polling out.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.CalculatorActivity;
import com.drasaria.lockapps.ResetActivity;

import java.util.HashSet;

import secret.applock.lockpattern.LockPatternActivity;

/**
 * Polls the foreground package while "startApplock" is on, "isFrozen" off and the accessibility
 * service ("isAccess") is not doing the work, and puts the lock screen over a locked package.
 * The lock decision and the broadcasts are shared with WindowChangeDetectingService.
 */
public class MyAppLockService extends Service {
	/** Locked items while this service runs; null otherwise. */
	public static HashSet<String> lockedPackages;
	/** Set by a lock screen after a right passcode or pattern: that package may stay in front. */
	public static String unlockedPackage;
	// Packages let in since the last relock, and the foreground package seen last.
	static final HashSet<String> unlocked = new HashSet<String>();
	static String lastPackage;

	private final Handler handler = new Handler();
	private BroadcastReceiver receiver;
	private boolean polling;
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			checkForeground(MyAppLockService.this,
					AppLockHelper.getForegroundPackage(MyAppLockService.this), lockedPackages);
			handler.postDelayed(this, 300);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lockedPackages = new AppLockManager(this).getLockedItems();
		// The receiver gets the same set object as lockedPackages, so its clear-and-reload changes
		// what the poll checks. onSettingsChanged reruns update(), so switching the lock off stops
		// the service.
		receiver = new LockReceiver(this, lockedPackages) {
			@Override
			void onSettingsChanged() {
				update();
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_transparent)
				.setContentTitle(getString(R.string.app_name))
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, CalculatorActivity.class), 0));
		startForeground(0xabcd32, builder.build());
		// HelperService posts and removes the same id, which takes this notification away.
		HelperService.launch(this);
		update();
		return START_STICKY;
	}

	void update() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("startApplock", false) && !prefs.getBoolean("isFrozen", false)
				&& !prefs.getBoolean("isAccess", false)) {
			// The flag keeps repeated start commands or settings broadcasts from posting a second
			// polling loop.
			if (!polling) {
				polling = true;
				handler.post(poll);
			}
		} else {
			// Stopping leads to onDestroy, which removes the pending poll and unregisters the
			// receiver.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		unregisterReceiver(receiver);
		lockedPackages = null;
		super.onDestroy();
	}

	/** The lock decision of both lock services, for the package now in front. */
	public static void checkForeground(Context context, String packName, HashSet<String> locked) {
		// Only changes are acted on: the same package seen again on every 300 ms poll does
		// nothing. Clearing lastPackage, as LockReceiver does, makes the next poll count again.
		if (packName == null || packName.equals(lastPackage)) {
			return;
		}
		lastPackage = packName;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This app's own screens (the lock screens among them) neither lock nor relock.
		if (packName.equals(context.getPackageName()) || !prefs.getBoolean("startApplock", false)
				|| prefs.getBoolean("isFrozen", false)) {
			return;
		}
		// A package unlocked through a lock screen joins the set here. unlockedPackage itself
		// stays set until a relock clears it.
		if (unlockedPackage != null) {
			unlocked.add(unlockedPackage);
		}
		// Example with "immediately" on: app X is unlocked and the user goes to launcher L. L is
		// not in the set, so the set and unlockedPackage are cleared, and going back to X shows
		// the lock again.
		if (unlocked.contains(packName)) {
			return;
		}
		// "immediately" (the default): another package in front relocks; otherwise the screen
		// going off does (LockReceiver).
		if (prefs.getBoolean("immediately", true)) {
			unlocked.clear();
			unlockedPackage = null;
		}
		// The relock above runs for any new package, locked or not, so leaving an unlocked app for
		// any other package relocks it.
		if (locked != null && locked.contains(packName)) {
			context.startActivity(lockScreenIntent(context, packName));
		}
	}

	/** The pattern or passcode lock screen ("isPattern") for packName, as a new task. */
	public static Intent lockScreenIntent(Context context, String packName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Intent intent;
		// The pattern screen gets a PendingIntent to ResetActivity for its forgot action. The
		// passcode screen gets only packName and falls back to ResetActivity itself.
		if (prefs.getBoolean("isPattern", false)) {
			Intent reset = new Intent(context, ResetActivity.class);
			reset.putExtra("isFromReset", true);
			intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
			intent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
			intent.putExtra("isFromLock", true);
			intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
					PendingIntent.getActivity(context, 12345, reset, 0));
		} else {
			intent = new Intent(context, AppLockActivity.class);
		}
		intent.putExtra("packName", packName);
		// NEW_TASK is required because a service or receiver may start this intent. setFlags
		// replaces any flags already on it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	/**
	 * Registered by both lock services: screen off and ACTION_RELOCK relock; the settings
	 * broadcasts reload the locked items; with "instaLock" a newly installed package is locked.
	 */
	static class LockReceiver extends BroadcastReceiver {
		private final HashSet<String> locked;

		LockReceiver(Context context, HashSet<String> locked) {
			this.locked = locked;
			// Screen off and this app's own actions carry no data. PACKAGE_ADDED carries a
			// package: URI and only matches a filter with that scheme, so two registrations are
			// needed.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(AppLockHelper.ACTION_RELOCK);
			filter.addAction(AppLockHelper.ACTION_START_SERVICE);
			filter.addAction(AppLockHelper.ACTION_LOCK_SERVICE);
			filter.addAction(AppLockHelper.ACTION_ACCESS_CHANGED);
			context.registerReceiver(this, filter);
			filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// An update of an installed app carries EXTRA_REPLACING and is skipped, so only
				// fresh installs are locked. The shared set is updated too, so the next poll
				// already sees the new package.
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instaLock", false)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					String packName = intent.getData().getSchemeSpecificPart();
					new AppLockManager(context).setItemLocked(packName, 1);
					locked.add(packName);
				}
				return;
			}
			if (Intent.ACTION_SCREEN_OFF.equals(action) || AppLockHelper.ACTION_RELOCK.equals(action)) {
				unlockedPackage = null;
				unlocked.clear();
				// Clearing lastPackage makes the app still in front count as new at the next
				// check, so it is locked again at once.
				lastPackage = null;
			}
			// Every action except screen off, ACTION_RELOCK included, reloads the set in place,
			// which keeps the object shared with lockedPackages.
			if (!Intent.ACTION_SCREEN_OFF.equals(action)) {
				locked.clear();
				locked.addAll(new AppLockManager(context).getLockedItems());
				onSettingsChanged();
			}
		}

		/**
		 * Does nothing here. Each service overrides it to react after the reload.
		 */
		void onSettingsChanged() {
		}
	}
}
