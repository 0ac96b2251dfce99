/*
 * Static helpers used by the lock screens, the lock services and the list adapters: the shared
 * font and night-mode state, screen, call and usage queries, app launching, a one-shot timer and
 * down-sampled bitmap decoding. setup() must run before typeface or nightMode are read, because
 * both keep their defaults until then. Each bitmap decoder reads the image size first, then
 * decodes again at the sample size ViewImageActivity works out for the requested width and height.
 */
package calculator.applock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.drasaria.lockapps.ViewImageActivity;

/**
 * Helpers shared by the vault and the app lock screens.
 */
public class AppLockHelper {
	/** broadcast actions the lock services listen for */
	public static final String ACTION_RELOCK = "com.drasaria.lockapps.RELOCK";
	public static final String ACTION_START_SERVICE = "com.drasaria.lockapps.START_SERVICE";
	public static final String ACTION_ACCESS_CHANGED = "com.drasaria.lockapps.ACCESS_CHANGED";
	public static final String ACTION_LOCK_SERVICE = "com.drasaria.lockapps.LOCK_SERVICE";

	public static Typeface typeface;
	public static boolean nightMode;
	public static int screenWidth, screenHeight;

	/** Reads the night mode setting and loads the app's font. */
	public static void setup(Context context) {
		nightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNightMode", false);
		// The font is loaded once per process and kept in the static field. Later calls only
		// refresh nightMode.
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), "tf.ttf");
	}

	/** Shows the dimming overlay while night mode is on. */
	public static void applyNightMode(View overlay) {
		// A layout without the overlay passes null, which is skipped.
		if (overlay != null)
			overlay.setVisibility(nightMode ? View.VISIBLE : View.GONE);
	}

	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Runs a screen's after-stop check once, delayMs later, on a timer of its own. The timer is
	 * cancelled as the check starts, so its thread ends after that one run.
	 */
	public static void runOnceAfter(final TimerTask check, long delayMs) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				check.run();
			}
		}, delayMs);
	}

	/** Tells the gallery about a file that was added or removed. */
	public static void notifyMediaScanner(Context context, File file, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { mimeType }, null);
	}

	public static boolean isInCall(TelephonyManager telephonyManager) {
		// A ringing phone and an active call both count. A null manager counts as not in a call.
		return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/** The package of the app last moved to the front, from the usage events of the last minute. */
	public static String getForegroundPackage(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// If no app moved to the front in the last minute, or no events can be read, this app's
		// own package is returned.
		String foreground = context.getPackageName();
		if (usm == null)
			return foreground;
		UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			// Events come in time order, so the last MOVE_TO_FOREGROUND wins. Example: A then B
			// inside the window gives B.
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
				foreground = event.getPackageName();
		}
		return foreground;
	}

	public static boolean isScreenOn(PowerManager powerManager) {
		return powerManager.isInteractive();
	}

	/** Opens the launcher activity of the given package, if it has one. */
	public static void launchApp(Context context, PackageManager pm, String packageName) {
		if (packageName == null)
			return;
		// A package with no launcher activity, or one not installed, gives no intent, and nothing
		// is started.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK lets a context that is not an activity, such as a service, start it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Whether this app's accessibility service is turned on. */
	public static boolean isAccessibilityEnabled(Context context) {
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> services = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		for (AccessibilityServiceInfo info : services) {
			// Accessibility service ids have the form package/class. The slash makes the prefix
			// match only this app's services, not a package whose name merely begins with this
			// one's.
			if (info.getId() != null && info.getId().startsWith(context.getPackageName() + "/"))
				return true;
		}
		return false;
	}

	public static Bitmap decodeAssetBitmap(Context context, String assetPath, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the width and height. The asset is then opened again
			// because that pass used up the stream.
			options.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = ViewImageActivity.calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap decodeFileBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This is the same two-pass decode for a file path. A file that cannot be decoded gives
		// null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ViewImageActivity.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
