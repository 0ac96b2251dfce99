/*
 * Tests the app lock from end to end under Robolectric: the hidden list of lockable apps reached
 * from the calculator, the lock service that reacts to foreground apps, the lock screen's passcode
 * keypad, freezing, locking of new apps and the settings screen. Tests share state through the
 * default SharedPreferences and MyAppLockService's static fields, which setUp clears and reseeds
 * with the passcode 4321. front fakes a foreground change as a usage-stats event, and lockedFor
 * then advances the main looper and reports which package a lock screen was started for, or null.
 * Several helpers are public static so other test classes can call them.
 */
package calculator.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.*;
import android.app.usage.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.view.accessibility.*;
import android.widget.*;
import calculator.adapter.AppListItem;
import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.*;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import secret.applock.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	/**
	 * start locks only BANK, so CHAT serves as the app that must never get a lock screen;
	 * INSTALLER is the package that uninstall protection locks.
	 */
	public static final String BANK = "com.example.bank", CHAT = "com.example.chat", INSTALLER = "com.google.android.packageinstaller";
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		// These static fields outlive a single test, so they are cleared to keep an unlock from an
		// earlier test from letting BANK through.
		MyAppLockService.lastPackage = MyAppLockService.unlockedPackage = null;
		MyAppLockService.unlocked.clear();
		// The passcode that unlock presses, and the one SetAppPwdActivity must leave in place
		// after a refused attempt.
		prefs.edit().putString("appPwd", "4321").commit();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times with 20 ms sleeps, about five seconds, running due main-looper
		// tasks each round so posted results can land; the final assert fails the test if the
		// condition never became true.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++, Thread.sleep(20)) idle(0);
		assertTrue(done.getAsBoolean());
	}

	public static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs what comes due; 0 runs only what
		// is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void press(Activity a, String keys) {
		ViewGroup pad = a.findViewById(R.id.llKeypad);
		for (char k : keys.toCharArray()) {
			// A key's position in this string picks its button on a keypad of rows of three: index
			// i is row i / 3, column i % 3, so '5' (index 4) is row 1, column 1 and the backspace
			// sign (index 11) is row 3, column 2. A character not in the string gives -1 and ends
			// in an exception.
			int i = "123456789C0\u232B".indexOf(k);
			((ViewGroup) pad.getChildAt(i / 3)).getChildAt(i % 3).performClick();
		}
	}

	public static AppLockActivity lockScreen() {
		return open(AppLockActivity.class, MyAppLockService.lockScreenIntent(RuntimeEnvironment.getApplication(), BANK));
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// Checks the intent targets c before building, so a wrong target fails here instead of
		// opening the wrong screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	ServiceController<MyAppLockService> start() {
		// BANK is marked locked and startApplock turned on before the service is created and
		// started.
		new AppLockManager(app).setItemLocked(BANK, 1);
		prefs.edit().putBoolean("startApplock", true).commit();
		return Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
	}

	// moves pkg to the front; returns the package a lock screen was then opened for
	String front(String pkg) throws InterruptedException {
		// The time is taken before a 3 ms sleep, so two consecutive calls never give their events
		// the same timestamp.
		long now = System.currentTimeMillis();
		Thread.sleep(3);
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder
				.buildEvent().setPackage(pkg).setTimeStamp(now).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
		return lockedFor();
	}

	String lockedFor() {
		// 700 ms of looper time lets scheduled work run before the started activities are read;
		// getNextStartedActivity also removes the intent, so each lock screen is reported once.
		idle(700);
		Intent lock = shadowOf(app).getNextStartedActivity();
		return lock == null ? null : lock.getStringExtra("packName");
	}

	void unlock() throws InterruptedException {
		AppLockActivity a = lockScreen();
		press(a, "4321");
		// The right passcode must finish the lock screen; an event for this app's own package
		// follows, and lockedFor drains anything started by it.
		assertTrue(a.isFinishing());
		front(app.getPackageName());
	}

	// answers the screen that a asked a result of; returns what it asked for
	static Intent answer(Activity a, int result) {
		// Takes the pending request and answers it with result and no data, as if that screen had
		// returned.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, result, null);
		return asked;
	}

	static void choose(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// Clicks the given entry of the choice dialog the row just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	void install(String pkg) {
		// Registers a launcher activity so the package is among the launchable apps the list
		// shows.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
	}

	// the lock icon of a row, after a tap on it if asked
	static int icon(ListView lv, int row, boolean tap) {
		// The icon is read after performItemClick, so with tap it shows the state the click
		// produced; getCreatedFromResId gives the drawable resource it was set from.
		View v = lv.getAdapter().getView(row, null, lv);
		if (tap) lv.performItemClick(v, row, row);
		return shadowOf(((ImageView) v.findViewById(R.id.applist_item_image)).getDrawable()).getCreatedFromResId();
	}

	static int bgHeight(Activity a) {
		// Only the height is compared; the test writes a 30x20 picture, so height 20 marks that
		// file as in use.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivLockBg)).getDrawable()).getBitmap().getHeight();
	}

	static void toggle(ListView lv, int... rows) {
		for (int r : rows) {
			int icon = icon(lv, r, true);
			// Row 3 is a header, so only the other rows must show the icon matching their item's
			// locked flag.
			if (r != 3) assertEquals(((AppListItem) lv.getAdapter().getItem(r)).locked ? R.drawable.app_lock : R.drawable.app_unlock, icon);
		}
	}

	@Test
	public void shortcutOpensListThatAsksForPatternAndKeepsTheLocks() throws Exception {
		install(BANK);
		install(CHAT);
		prefs.edit().putString("mpass", "1234").commit();
		CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		// With mpass 1234, typing 1 2 3 4 % on the calculator must start the app list.
		for (String k : "1 2 3 4 %".split(" ")) {
			ArrayList<View> key = new ArrayList<>();
			calc.findViewById(R.id.keypad).findViewsWithText(key, k, View.FIND_VIEWS_WITH_TEXT);
			key.get(0).performClick();
		}
		Intent open = shadowOf(calc).getNextStartedActivity();
		ActivityController<ListApplicationActivity> c = Robolectric.buildActivity(ListApplicationActivity.class, open).setup();
		assertEquals(c.get().getComponentName(), open.getComponent());
		// No pattern exists yet, so the list asks to create one; answering OK must leave passSet
		// false and isPattern true.
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, answer(c.get(), Activity.RESULT_OK).getAction());
		assertFalse(prefs.getBoolean("passSet", true));
		assertTrue(prefs.getBoolean("isPattern", false));
		ListView lv = c.get().findViewById(R.id.listView1);
		// Six rows: Wi-Fi and Bluetooth at 1 and 2, a header at 3, then the bank and chat apps
		// registered by install.
		waitFor(() -> lv.getCount() == 6);
		toggle(lv, 1, 3, 4, 5, 5);   // Wi-Fi, a header, bank, chat on and off again
		assertTrue(prefs.getBoolean("wifiLock", false) && !prefs.contains("btLock"));
		toggle(lv, 2);
		assertTrue(prefs.getBoolean("btLock", false));
		// Wi-Fi and Bluetooth are stored in the locked set under com.wifi and com.bt beside the
		// real packages.
		assertEquals(new HashSet<>(Arrays.asList("com.wifi", "com.bt", BANK)), new AppLockManager(app).getLockedItems());
		File bg = new File(app.getFilesDir(), "lock_bg.jpg");   // the default lock background
		waitFor(() -> bg.length() > 0);

		c.pause();   // leaving turns the app lock on
		assertTrue(prefs.getBoolean("startApplock", false));
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Opening the list again must not ask for a pattern; clearing first makes the null check
		// below mean that.
		shadowOf(app).clearNextStartedActivities();
		ListView again = Robolectric.buildActivity(ListApplicationActivity.class).setup().get().findViewById(R.id.listView1);
		assertNull(shadowOf(app).getNextStartedActivity());
		waitFor(() -> again.getCount() == 6);
		for (int r : new int[] {1, 2, 4}) assertEquals(R.drawable.app_lock, icon(again, r, false));
		assertEquals(R.drawable.app_unlock, icon(again, 5, false));
		toggle(again, 1, 2, 4);
		// Pausing a list with every item unlocked must turn startApplock and the Wi-Fi lock off.
		Robolectric.buildActivity(ListApplicationActivity.class).setup().pause();
		assertFalse(prefs.getBoolean("startApplock", true) || prefs.getBoolean("wifiLock", true));

		prefs.edit().putBoolean("passSet", true).commit();
		ListApplicationActivity refused = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
		answer(refused, Activity.RESULT_CANCELED);   // no pattern made: the list closes
		assertTrue(refused.isFinishing());
	}

	/** Without usage access the list asks for it in a dialog shown whole; its labels are dark on the white list. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void appListIsReadableAndAsksForUsageAccess() throws Exception {
		// Usage access is set to ignored, and a settings activity for ACTION_USAGE_ACCESS_SETTINGS
		// is registered so the list's request can resolve.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		ComponentName usage = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
		IntentFilter f = new IntentFilter(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(usage);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(usage, f);
		prefs.edit().putBoolean("passSet", false).commit();
		ListView lv = Robolectric.buildActivity(ListApplicationActivity.class).setup().get().findViewById(R.id.listView1);
		// 1100 ms of looper time lets the usage-access dialog appear before it is checked.
		idle(1100);
		MainActivityTest.shownWhole(ShadowDialog.getLatestDialog(), R.id.button1);
		waitFor(() -> lv.getCount() > 2);
		TextView label = lv.getAdapter().getView(1, null, lv).findViewById(R.id.applist_item_label);
		assertEquals("Wi-Fi", label.getText().toString());
		// A luminance under 0.5 means a dark text colour.
		assertTrue(android.graphics.Color.luminance(label.getCurrentTextColor()) < 0.5f);
	}

	/** Face down acts again each time the list is shown; with ads hidden (the default) no banner is asked for. */
	@Test
	public void faceDownActsEachTimeTheListIsShownAndAdsStayHidden() throws Exception {
		prefs.edit().putBoolean("faceDown", true).putBoolean("passSet", false).commit();
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(acc);
		ActivityController<ListApplicationActivity> c = Robolectric.buildActivity(ListApplicationActivity.class).setup();
		// The AdView's private listener is read by reflection; null is taken as no banner
		// requested.
		java.lang.reflect.Field listener = com.google.android.gms.ads.AdView.class.getDeclaredField("listener");
		listener.setAccessible(true);
		assertNull(listener.get(c.get().findViewById(R.id.adView)));
		shadowOf(app).clearNextStartedActivities();
		for (int shown = 0; shown < 2; shown++) {
			// Gravity of -9.8 on z means the screen faces down, which must send the user home;
			// pausing and resuming between rounds checks the reaction comes back on return.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, -9.8f}).build());
			assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
			c.pause().stop().restart().resume();
		}
	}

	/** The accessibility dialog's text is 10 dp, not scaled twice. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void accessibilityDialogTextIsTenDp() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// setComponentName is not public, so it is called by reflection to list
		// WindowChangeDetectingService as an enabled accessibility service.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(info, "setComponentName",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(app, WindowChangeDetectingService.class)));
		shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(Collections.singletonList(info));
		ApplockSettingActivity s = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		s.findViewById(R.id.rlAccess).performClick();
		// xhdpi has a density of 2, so 10 dp is 20 px; text scaled twice would measure 40.
		assertEquals(20f, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogText)).getTextSize(), 0.5f);
	}

	@Test
	public void lockedAppGetsTheLockScreenUntilUnlockedAndRelocksAsSet() throws Exception {
		start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Starting the lock service posts one notification and starts HelperService, which must
		// leave none.
		Intent helper = shadowOf(app).getNextStartedService();   // HelperService takes it away again
		Robolectric.buildService(HelperService.class, helper).create().startCommand(0, 1);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// Only BANK is locked: CHAT starts nothing, BANK does; after unlock BANK stays open until
		// another app comes forward.
		assertNull(front(CHAT));
		assertEquals(BANK, front(BANK));
		unlock();
		assertNull(front(BANK));
		assertNull(front(CHAT));
		assertEquals(BANK, front(BANK));   // "immediately": leaving relocks

		// With immediately off, leaving BANK keeps it unlocked; only screen off relocks it.
		prefs.edit().putBoolean("immediately", false).commit();
		unlock();
		assertNull(front(BANK));
		assertNull(front(CHAT));
		assertNull(front(BANK));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(BANK, lockedFor());

		WindowChangeDetectingService s = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
		s.onServiceConnected();
		// For each package a click must start nothing; only the window-state change counts, and of
		// the two only BANK starts a lock screen.
		for (String pkg : new String[] {CHAT, BANK}) {
			AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
			e.setPackageName(pkg);
			s.onAccessibilityEvent(e);
			assertNull(shadowOf(app).getNextStartedActivity());   // no window change
			e.setEventType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
			s.onAccessibilityEvent(e);
		}
		assertEquals(BANK, shadowOf(app).getNextStartedActivity().getStringExtra("packName"));
	}

	@Test
	public void freezeStopsLockingUntilTheAlarmOrEnableTurnsItBackOn() throws Exception {
		ServiceController<MyAppLockService> service = start();
		ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Item 1 freezes for one hour, which turns the lock off and sets an alarm about an hour
		// ahead, within a second.
		choose(settings, R.id.rlFreeze, 1);   // 1 hour
		assertTrue(prefs.getBoolean("isFrozen", false));
		assertFalse(prefs.getBoolean("startApplock", true));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
		assertTrue(((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until"));
		assertNull(front(BANK));
		// While frozen the service locks nothing and stops itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// Cleared so the service found after the alarm is the restart it caused.
		shadowOf(app).clearStartedServices();
		shadowOf(am).fireAlarm(alarm);
		idle(0);
		assertTrue(prefs.getBoolean("startApplock", false));
		assertFalse(prefs.getBoolean("isFrozen", true));
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Item 3 freezes again; item 0 then re-enables at once and must also cancel the pending
		// alarm.
		choose(settings, R.id.rlFreeze, 3);
		assertTrue(prefs.getBoolean("isFrozen", false));
		choose(settings, R.id.rlFreeze, 0);   // enable at once
		assertFalse(prefs.getBoolean("isFrozen", true));
		assertTrue(prefs.getBoolean("startApplock", false));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void newAppsAndThePackageInstallerGetLockedWhenSet() throws Exception {
		start();
		ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		// com.example.first arrives before lock-new is switched on and stays unlocked;
		// com.example.game arrives after and is locked; CHAT with EXTRA_REPLACING is an update and
		// is not locked.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.first")));
		idle(0);
		settings.findViewById(R.id.rlLockNew).performClick();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT)).putExtra(Intent.EXTRA_REPLACING, true));
		settings.findViewById(R.id.rlUninstallProtection).performClick();
		idle(0);
		assertEquals(new HashSet<>(Arrays.asList(BANK, "com.example.game", INSTALLER)), new AppLockManager(app).getLockedItems());
		assertEquals(INSTALLER, front(INSTALLER));
		assertEquals("com.example.game", front("com.example.game"));

		// Turning uninstall protection off drops INSTALLER from the set, and it no longer gets a
		// lock screen.
		settings.findViewById(R.id.rlUninstallProtection).performClick();
		assertFalse(new AppLockManager(app).getLockedItems().contains(INSTALLER));
		assertNull(front(CHAT));
		assertNull(front(INSTALLER));
	}

	@Test
	public void passcodeIsSetTwiceAndOnlyTheRightOneUnlocks() throws Exception {
		SetAppPwdActivity set = Robolectric.buildActivity(SetAppPwdActivity.class).setup().get();
		// Too short, then mismatched, then matching: only the last stores 5678 and finishes with
		// RESULT_OK; the first two keep 4321 and show their toast.
		String[][] tries = {{"12", "12", app.getString(R.string.lock_passcode_short)},
				{"5678", "5687", app.getString(R.string.both_passwords_did_not_match)}, {"5678", "5678", null}};
		for (String[] t : tries) {
			((EditText) set.findViewById(R.id.etAppPwd)).setText(t[0]);
			((EditText) set.findViewById(R.id.etAppPwdRepeat)).setText(t[1]);
			set.findViewById(R.id.btnSetPwd).performClick();
			if (t[2] != null) assertEquals(t[2], ShadowToast.getTextOfLatestToast());
			assertEquals(t[2] == null ? "5678" : "4321", prefs.getString("appPwd", null));
			assertEquals(t[2] == null, set.isFinishing());
		}
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

		// the lock background: the bundled wallpaper until files/lock_bg.jpg is there
		assertNotEquals(20, bgHeight(lockScreen()));
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "lock_bg.jpg"))) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AppLockActivity lock = lockScreen();
		assertEquals(20, bgHeight(lock));

		press(lock, "1111");
		assertEquals(app.getString(R.string.lock_wrong_passcode), ((TextView) lock.findViewById(R.id.tvLockTitle)).getText().toString());
		assertFalse(lock.isFinishing());
		assertNull(MyAppLockService.unlockedPackage);
		// 5 and 6, backspace removes the 6, then 6 7 8, so 5678 is entered.
		press(lock, "56\u232B678");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertEquals(BANK, MyAppLockService.unlockedPackage);

		lock = lockScreen();   // forgot leads to the reset screen; back leads home, not into the app
		// Forgot opens ResetActivity with isFromReset; back must go home and finish rather than
		// into BANK.
		lock.findViewById(R.id.tvForgot).performClick();
		assertTrue(open(ResetActivity.class, shadowOf(lock).getNextStartedActivity()).getIntent().getBooleanExtra("isFromReset", false));
		lock.onBackPressed();
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void settingsSwitchTheLockTypeAndTheTouchFeedback() {
		ApplockSettingActivity s = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		TextView type = s.findViewById(R.id.textView6);
		assertEquals("Passcode", type.getText().toString());
		// Choosing passcode while it is already the type only shows a toast.
		choose(s, R.id.rl_LockType, 0);
		assertEquals("Passcode Already set", ShadowToast.getTextOfLatestToast());
		choose(s, R.id.rl_LockType, 1);
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, answer(s, Activity.RESULT_OK).getAction());
		assertTrue(prefs.getBoolean("isPattern", false));
		assertEquals("Pattern", type.getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.llPattern).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.llPasscode).getVisibility());

		// Changing the pattern first compares the old one and then asks for a new one; cancelling
		// the new one keeps the pattern type.
		s.findViewById(R.id.rl_changePattern).performClick();   // the old pattern first, then a new one
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, answer(s, Activity.RESULT_OK).getAction());
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, answer(s, Activity.RESULT_CANCELED).getAction());
		assertTrue(prefs.getBoolean("isPattern", false));
		choose(s, R.id.rl_LockType, 0);
		// Switching to passcode goes through SetAppPwdActivity; its OK turns isPattern off.
		assertEquals(SetAppPwdActivity.class.getName(), answer(s, Activity.RESULT_OK).getComponent().getClassName());
		assertFalse(prefs.getBoolean("isPattern", true));
		assertEquals("Passcode", type.getText().toString());
		s.findViewById(R.id.rl_changePassword).performClick();
		// Change password opens the reset screen with isFromReset; cancelling it only shows the
		// toast.
		assertTrue(answer(s, Activity.RESULT_CANCELED).getBooleanExtra("isFromReset", false));
		assertEquals("Password did not changed ", ShadowToast.getTextOfLatestToast());

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// No vibration by default; after the three rows are toggled, vib and stealth are on and
		// sound is off, and a key press vibrates for 40 ms.
		press(lockScreen(), "1");
		assertFalse(shadowOf(vibrator).isVibrating());
		for (int row : new int[] {R.id.rlVib, R.id.rlSound, R.id.rl_stealth}) s.findViewById(row).performClick();
		assertTrue(prefs.getBoolean("vib_flag_app", false) && prefs.getBoolean("stealthMode", false));
		assertFalse(prefs.getBoolean("sound_flag_app", true));
		press(lockScreen(), "1");
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
	}
}
