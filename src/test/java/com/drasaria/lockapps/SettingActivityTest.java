/*
 * Tests the settings screen and the behaviours it turns on across other screens: the night-mode
 * overlay, the face-down action driven by a fake accelerometer, the equals and interval settings,
 * the hint and rate dialogs, the ad-free row, and closing the vault when the user leaves. setUp
 * resets statics that would otherwise carry from one test to the next. Sensors, installed
 * packages, usage events, call state and screen state are all faked through Robolectric shadows.
 * afterCheck() and otherAppInFront() are static and shared with MainActivityTest.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;
import calculator.applock.AppLockHelper;
import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These flags are static, so a value left over from an earlier test would change which
        // rows and overlays appear.
        AppLockHelper.nightMode = false;
        AppPaths.showAds = false;
        // This is cleared so that no earlier test's vault is taken as open.
        MainActivity.instance = null;
    }

    static ActivityController<SettingActivity> settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    static Sensor addAccelerometer() {
        // Without a registered accelerometer, the face-down switch is refused, as the next tests
        // show.
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(s);
        return s;
    }

    /** Turns the phone: z about -9.8 is face down, +9.8 face up. */
    static void tilt(Sensor s, float z) {
        // Only z is set; x and y stay 0.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {0, 0, z}).build());
    }

    /**
     * The application shadow records starts from every activity, and each call takes one off the
     * queue, giving null when none is left.
     */
    static Intent nextStarted() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    static String text(SettingActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Opens the face-down action dialog from its row; returns it with the preselected option checked. */
    static AlertDialog openActionDialog(SettingActivity a) {
        a.findViewById(R.id.rlFaceDownAction).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void nightModeDimsEveryScreenAndSurvivesRestart() {
        // The vault is built first so that its later resume can show the overlay switched on in
        // settings.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity s = settings().get();
        View overlay = s.findViewById(R.id.viewNightMode);
        assertEquals(View.GONE, overlay.getVisibility());
        s.findViewById(R.id.rlNightMode).performClick();
        assertTrue(((SwitchCompat) s.findViewById(R.id.night_btn)).isChecked());
        assertTrue(prefs.getBoolean("isNightMode", false));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A pause and resume is enough for the vault to show the new mode.
        main.pause().resume(); // back in the vault
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.viewNightMode).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get()
                .findViewById(R.id.viewNightMode).getVisibility());
        // restart: a new process starts with the static flag cleared, the launcher reads the setting
        AppLockHelper.nightMode = false;
        assertEquals(View.VISIBLE, Robolectric.buildActivity(CalculatorActivity.class).setup().get()
                .findViewById(R.id.viewNightMode).getVisibility());
        s = settings().get();
        assertTrue(((SwitchCompat) s.findViewById(R.id.night_btn)).isChecked());
        assertEquals(View.VISIBLE, s.findViewById(R.id.viewNightMode).getVisibility());
        // off again: the overlay fades out here and is gone on the next screen
        s.findViewById(R.id.rlNightMode).performClick();
        // One second on the looper clock lets the fade run to its end, so alpha is about 0 within
        // 0.01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(prefs.getBoolean("isNightMode", true));
        assertEquals(0f, s.findViewById(R.id.viewNightMode).getAlpha(), 0.01f);
        assertEquals(View.GONE, Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get()
                .findViewById(R.id.viewNightMode).getVisibility());
    }

    @Test
    public void faceDownSwitchIsRefusedWithoutAccelerometer() {
        SettingActivity s = settings().get();
        s.findViewById(R.id.rlFaceDown).performClick();
        assertEquals("Accelerometer sensor is not preset to avail this function.", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) s.findViewById(R.id.face_btn)).isChecked());
        assertFalse(prefs.getBoolean("faceDown", false));
        // No sensor listener is registered when the switch is refused.
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void faceDownClosesTheAppOnceOnEachScreen() {
        Sensor acc = addAccelerometer();
        ActivityController<SettingActivity> c = settings();
        SettingActivity s = c.get();
        s.findViewById(R.id.rlFaceDown).performClick();
        assertTrue(prefs.getBoolean("faceDown", false));
        c.pause().stop();   // switched on here, the listener still goes when the screen stops
        assertTrue(sensors().getListeners().isEmpty());
        c.restart().resume();
        // With no action picked, the default is closing the app.
        assertEquals("Close the app", text(s, R.id.tvFDAction));
        // Face up (+9.8) starts nothing.
        tilt(acc, 9.8f);
        assertNull(nextStarted());
        tilt(acc, -9.8f);
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // A second face-down on the same screen starts nothing, so each screen acts once.
        tilt(acc, -9.8f);
        assertNull(nextStarted());
        s.findViewById(R.id.rlFaceDown).performClick();
        assertFalse(prefs.getBoolean("faceDown", true));
        // Switching off removes the listener right away; it is then switched on again so the next
        // screens start with it on.
        assertTrue(sensors().getListeners().isEmpty());
        s.findViewById(R.id.rlFaceDown).performClick();
        // after a restart both listening screens act, once each (the first screen has acted already)
        assertTrue(((SwitchCompat) settings().get().findViewById(R.id.face_btn)).isChecked());
        // This registers a second listening screen alongside the new settings screen.
        Robolectric.buildActivity(UninstallProtectionActivity.class).setup();
        tilt(acc, -9.8f);
        tilt(acc, -9.8f);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertNull(nextStarted());
    }

    static void install(String pkg, String label, boolean launchable) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the package the visible name Notes or Sync.
        p.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(p);
        // A package that is not launchable gets no activity, so it must be left out of the app
        // picker.
        if (!launchable) return;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes the package show as a launchable app.
        pm.addIntentFilterForActivity(main, f);
    }

    @Test
    public void faceDownOpensThePickedApp() throws Exception {
        install("com.example.notes", "Notes", true);
        install("com.example.sync", "Sync", false);
        Sensor acc = addAccelerometer();
        prefs.edit().putBoolean("faceDown", true).commit();
        SettingActivity s = settings().get();
        AlertDialog d = openActionDialog(s);
        // Position 0, closing the app, is preselected before anything is chosen.
        assertEquals(0, d.getListView().getCheckedItemPosition());
        // Item 1 opens the picker of other apps.
        shadowOf(d).clickOnItem(1);
        idle();
        assertFalse(d.isShowing());
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        int notes = -1;
        // Every row is checked: Sync, which has no launcher activity, must never appear, while
        // Notes's position is recorded.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            String pkg = ((ApplicationInfo) apps.getAdapter().getItem(i)).packageName;
            assertNotEquals("com.example.sync", pkg);
            if (pkg.equals("com.example.notes")) notes = i;
        }
        assertTrue(notes >= 0);
        apps.performItemClick(null, notes, notes);
        assertEquals("com.example.notes", prefs.getString("Package_Name", null));
        // The chosen action's position is stored along with the package name.
        assertEquals(1, prefs.getInt("selectedPos", 0));
        assertEquals("Open another app: Notes", text(s, R.id.tvFDAction));
        assertEquals(1, openActionDialog(s).getListView().getCheckedItemPosition());
        tilt(acc, -9.8f);
        // Face-down starts the launcher activity of the stored package.
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), nextStarted().getComponent());
        assertEquals("Open another app: Notes", text(settings().get(), R.id.tvFDAction));
    }

    static AlertDialog enterUrl(SettingActivity s, String url) {
        // Item 2 opens the URL prompt, whose custom view is the text field.
        shadowOf(openActionDialog(s)).clickOnItem(2);
        idle();
        AlertDialog w = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(w).getView()).setText(url);
        w.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return w;
    }

    @Test
    public void faceDownOpensTheWebsiteAndUrlIsChecked() {
        Sensor acc = addAccelerometer();
        prefs.edit().putBoolean("faceDown", true).commit();
        SettingActivity s = settings().get();
        // Text that is not a URL is refused with a toast, the prompt stays open, and nothing is
        // stored.
        AlertDialog w = enterUrl(s, "not a url");
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isShowing());
        assertFalse(prefs.contains("URL_Name"));
        // Cancelling the prompt leaves the action at position 0.
        w.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(w.isShowing());
        assertEquals(0, prefs.getInt("selectedPos", 0));
        assertEquals("Close the app", text(s, R.id.tvFDAction));
        assertFalse(enterUrl(s, "example.com/news").isShowing());
        assertEquals("http://example.com/news", prefs.getString("URL_Name", null));
        assertEquals(2, prefs.getInt("selectedPos", 0));
        assertEquals("Open a website: http://example.com/news", text(s, R.id.tvFDAction));
        enterUrl(s, "https://example.org");
        assertEquals("https://example.org", prefs.getString("URL_Name", null));
        assertEquals(2, openActionDialog(s).getListView().getCheckedItemPosition());
        tilt(acc, -9.8f);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Face-down opens the stored address with ACTION_VIEW.
        assertEquals("https://example.org", view.getDataString());
        // back to closing the app
        shadowOf(openActionDialog(s)).clickOnItem(0);
        assertEquals(0, prefs.getInt("selectedPos", 2));
        assertEquals("Close the app", text(s, R.id.tvFDAction));
    }

    @Test
    public void equalSwitchIsSavedAndShown() {
        SettingActivity s = settings().get();
        s.findViewById(R.id.rlEqual).performClick();
        assertTrue(prefs.getBoolean("needEqual", false));
        // Turning the switch on shows a toast that tells the user to press =.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("press ="));
        // A new screen shows the stored value on the switch.
        s = settings().get();
        assertTrue(((SwitchCompat) s.findViewById(R.id.equal_btn)).isChecked());
        s.findViewById(R.id.rlEqual).performClick();
        assertFalse(prefs.getBoolean("needEqual", true));
    }

    @Test
    public void slideshowIntervalIsStoredInSeconds() {
        SettingActivity s = settings().get();
        assertEquals("2 sec", text(s, R.id.tvIntervalTime));
        s.findViewById(R.id.rl_interval).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers seven intervals, and the value is stored in seconds.
        assertEquals(7, shadowOf(d).getItems().length);
        shadowOf(d).clickOnItem(6);
        // Item 6 stores 60 seconds, which the row shows as 1 min.
        assertEquals(60, prefs.getInt("interval", 0));
        assertEquals("1 min", text(s, R.id.tvIntervalTime));
        s.findViewById(R.id.rl_interval).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Item 3 stores 8 seconds, and a new screen shows the stored value.
        assertEquals(8, prefs.getInt("interval", 0));
        assertEquals("8 sec", text(settings().get(), R.id.tvIntervalTime));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void hintDialogShowsAndCloses() {
        settings().get().findViewById(R.id.rlHint).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.toggleButton1).getVisibility());
        // The shared check tests that the dialog takes most of the screen width and that its
        // button is laid out at full height.
        MainActivityTest.shownWhole(d, R.id.button1);
        d.findViewById(R.id.button1).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void rateDialogOpensStoreOnlyForGoodRatings() {
        SettingActivity s = settings().get();
        s.findViewById(R.id.fr_rate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RatingBar bar = (RatingBar) d.findViewById(R.id.ratingBar);
        bar.setRating(2);
        // A rating of 2 starts nothing.
        assertNull(nextStarted());
        bar.setRating(4);
        // A rating of 4 opens this app's store page.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        // The more button closes the dialog and opens the developer's store page.
        d.findViewById(R.id.cadbtnMore).performClick();
        assertFalse(d.isShowing());
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        s.findViewById(R.id.fr_rate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cadbtnNo).performClick();
        // No keeps the settings screen open, while Yes finishes it.
        assertFalse(s.isFinishing());
        s.findViewById(R.id.fr_rate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cadbtnYes).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void adFreeRowHiddenWhileAdsAreOff() {
        prefs.edit().putBoolean("hideAd", false).commit();
        // An explicit hideAd of false still hides the row while ads are off.
        assertEquals(View.GONE, settings().get().findViewById(R.id.rlAdFree).getVisibility());
        AppPaths.showAds = true;
        assertEquals(View.VISIBLE, settings().get().findViewById(R.id.rlAdFree).getVisibility());
        prefs.edit().remove("hideAd").commit();
        // With ads on, the row shows only when hideAd is stored as false, and it stays hidden when
        // the key is missing.
        assertEquals(View.GONE, settings().get().findViewById(R.id.rlAdFree).getVisibility());
        // The static is restored, although setUp also resets it.
        AppPaths.showAds = false;
    }

    /** The vault as the user reaches it: MainActivity, then its settings row. */
    static ActivityController<SettingActivity> vaultSettings(MainActivity[] main) {
        // The one-element array carries the vault back to the caller along with the settings
        // controller.
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        main[0].findViewById(R.id.rlSetting).performClick();
        Intent i = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, i).setup();
    }

    /** Waits out the check that runs a second after a screen stops. */
    static void afterCheck() throws InterruptedException {
        // Sleeps in real time longer than the one-second delay, then runs what is queued on the
        // main looper.
        Thread.sleep(1500);
        idle();
    }

    static void otherAppInFront(String pkg) {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf((UsageStatsManager) c.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void leavingForCallOrOtherAppClosesTheVault() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ActivityController<SettingActivity> c = vaultSettings(main);
        c.pause().stop();
        assertFalse(c.get().isFinishing());
        afterCheck();
        // With no call and no other app in front, stopping the screen keeps both settings and the
        // vault open.
        assertFalse("staying in the app keeps the vault open", c.get().isFinishing() || main[0].isFinishing());
        c.restart().resume();
        TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone when the screen stops closes both the settings screen and the vault, and
        // starts no other screen.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        c.pause().stop();
        afterCheck();
        assertTrue(c.get().isFinishing());
        assertTrue(main[0].isFinishing());
        assertNull(nextStarted());
        // The call state is reset so the next check depends only on the foreground app.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        c = vaultSettings(main);
        otherAppInFront("com.example.browser");
        c.pause().stop();
        afterCheck();
        assertTrue(c.get().isFinishing());
        assertTrue(main[0].isFinishing());
    }

    @Test
    public void screenOffBringsTheCalculatorBack() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ActivityController<SettingActivity> c = vaultSettings(main);
        // With the screen turned off, stopping settings closes it and the vault and brings the
        // calculator up in their place.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        c.pause().stop();
        afterCheck();
        assertEquals(CalculatorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        assertTrue(main[0].isFinishing());
    }
}
