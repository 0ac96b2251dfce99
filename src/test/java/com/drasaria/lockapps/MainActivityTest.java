/*
 * Robolectric tests drive the vault screen, MainActivity, from first listing through selection,
 * playback, notes and the calculator exit. reset() clears the static paths and stores a known
 * password before every test. vault() creates the locker folders and sets up a new activity, and
 * loaded() and waitFor() advance the paused main looper until the background listing has finished.
 * The current screen is kept in the static main, which labels(), at(), longPress() and select()
 * read, so vault() must run first. Started-for-result intents are handed to the next activity by
 * hand, and its result code goes back to the vault through receiveResult. The static helpers are
 * also used by SettingActivityTest.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;
import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * root is the locker folder that vault() lists, so files must be placed in it before vault()
	 * runs; ext is the emulated external storage root, under which shared copies are written.
	 */
	public static File root, ext;
	public static SharedPreferences prefs;
	/**
	 * Set only by vault(); reset() does not clear it, so a test that builds MainActivity another
	 * way leaves it pointing at an older screen.
	 */
	public static MainActivity main;

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from cleared statics and the same stored
		// password.
		reset();
	}

	/** Fresh statics and prefs. Frames wait for the clock (waitFor moves it), so endless progress animations can't stall idle(). */
	public static void reset() {
		ShadowChoreographer.setPaused(true);
		// These fields are static and outlive a test, so without clearing them one test's folder
		// would carry into the next, for example rootPath after Pictures was opened.
		AppPaths.rootPath = AppPaths.externalPath = AppPaths.exportDir = AppPaths.lockerDir = null;
		ImportActivity.instance = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so these values are stored before the first activity is
		// built and reads them.
		prefs.edit().putString("mpass", "1234").putBoolean("showHinttNew", false).commit();
		// The locker folder sits inside the app's files directory.
		root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762");
		ext = Environment.getExternalStorageDirectory();
	}

	/** The vault as the calculator opens it once first run has made the locker folders. */
	public static MainActivity vault() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		// The folders are created on the activity before setup() runs onCreate, so the first
		// listing already finds them.
		DialogUtils.createLockerDirectories(c.get());
		return loaded(main = c.setup().get());
	}

	public static MainActivity loaded(MainActivity m) throws Exception {
		// The condition holds once the empty text is hidden or shows anything other than its
		// Loading message, such as the add-files hint for an empty folder.
		waitFor(() -> m.emptyText.getVisibility() == View.GONE || !m.emptyText.getText().toString().startsWith("Loading"));
		return m;
	}

	public static void waitFor(BooleanSupplier done) throws Exception {
		// This runs at most 300 rounds, each moving the looper clock 20 ms and sleeping 10 ms of
		// real time so that background threads can progress: about 6 s of looper time and 3 s of
		// real time in all.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// The condition is checked once more, so a wait that runs out fails the test instead of
		// returning quietly.
		assertTrue(done.getAsBoolean());
	}

	public static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// The bytes are always a 4×2 JPEG, whatever the name, so a .png, .mp4 or .txt file
			// holds the same content and only its extension sets it apart.
			Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new File(dir, name);
	}

	public static List<String> labels() {
		List<String> l = new ArrayList<>();
		// The labels are read from the static MainActivity.files list.
		for (AppLockItem i : MainActivity.files)
			l.add(i.label);
		// The adapter must show as many rows as the list holds, so a list changed without updating
		// the adapter fails here.
		assertEquals(l.size(), main.fileAdapter.getCount());
		return l;
	}

	static int at(String label) {
		// The result is -1 when the label is not listed.
		return labels().indexOf(label);
	}

	public static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** The intent a started for a result. */
	public static Intent asked(Activity a) {
		// This takes the recorded start off the queue, so the next call sees the start after it.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the first place the chooser dialog offers and returns it. */
	public static String pickPlace() {
		ListView places = dialog().findViewById(R.id.lvDirs);
		// Row 0 is clicked with a null view, so the row handler has to work without it.
		places.performItemClick(null, 0, 0);
		// The adapter item is a directory path, which the caller looks inside for the restored
		// file.
		return (String) places.getAdapter().getItem(0);
	}

	/** MoveFileActivity, started by the vault, moves into folder; its answer goes back to the vault. */
	public static void moveInto(String folder) throws Exception {
		Intent in = asked(main);
		MoveFileActivity mover = start(MoveFileActivity.class, in);
		ListView list = mover.findViewById(R.id.lvFolders);
		int to = 0;
		// This scans for root/folder's path with no end check, so a folder that is not offered
		// runs past the adapter and throws.
		while (!new File(root, folder).getPath().equals(list.getAdapter().getItem(to)))
			to++;
		list.performItemClick(null, to, to);
		// The mover's result code goes back to the vault with no data, as the system would deliver
		// it, and loaded() then waits for the relisting.
		shadowOf(main).receiveResult(in, shadowOf(mover).getResultCode(), null);
		loaded(main);
	}

	/** The share chooser a gives the copy of name, which ClearCacheService removes later. */
	public static File shared(Activity a, String name) throws Exception {
		// The looper advances until some activity start is recorded.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The recorded start is a chooser, and the send intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The copy sits in a .noMedia folder under the app's own data directory on external
		// storage.
		File copy = new File(ext, "Android/data/" + a.getPackageName() + "/.noMedia/" + name);
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(copy.exists());
		return copy;
	}

	void longPress(String label) {
		// The long-click listener is called directly with a null view, and this puts the vault
		// into selection mode with that row picked.
		main.listView.getOnItemLongClickListener().onItemLongClick(main.listView, null, at(label), 0);
	}

	void select(String label) {
		// getView with no recycled view builds a detached row, and clicking its toggle still
		// changes the selection for the item at that position.
		main.fileAdapter.getView(at(label), null, main.listView).findViewById(R.id.toggleButton1).performClick();
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	/** A dialog as the screen lays it out: wider than its button, the button not squeezed below its height. */
	public static void shownWhole(Dialog d, int button) {
		// 100 ms on the looper clock lets the paused choreographer run the frames that lay the
		// dialog out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View decor = d.getWindow().getDecorView(), b = decor.findViewById(button);
		// The decor must be at least three quarters of the screen width, e.g. on a 1080 px screen
		// it needs 810 px, since 810×4 = 3240 = 1080×3.
		assertTrue(decor.getWidth() * 4 >= decor.getResources().getDisplayMetrics().widthPixels * 3);
		// A height above zero shows the button was laid out, and not being below its minimum shows
		// it was not squeezed.
		assertTrue(b.getHeight() > 0 && b.getHeight() >= b.getMinimumHeight());
	}

	@Test
	public void browseListGridFoldersSortAndEmptyText() throws Exception {
		for (String name : new String[] { "zeta.jpg", "alpha.png", "movie.mp4", "list.txt" })
			file(root, name);
		vault();
		assertEquals(View.VISIBLE, main.listView.getVisibility());
		// List style is the default, and the grid_style button switches to the grid.
		click(R.id.grid_style);
		assertEquals(View.GONE, main.listView.getVisibility());
		// A new activity still showing the grid proves the choice was stored, not only held by the
		// old screen.
		vault(); // grid remembered
		assertEquals(View.VISIBLE, main.gridView.getVisibility());

		main.gridView.performItemClick(null, at("Pictures"), 0);
		loaded(main);
		// Opening a folder changes the static rootPath, and the back press that follows restores
		// it.
		assertEquals(new File(root, "Pictures").getPath(), AppPaths.rootPath);
		assertEquals(0, main.fileAdapter.getCount());
		assertEquals(main.getString(R.string.add_files_string), main.emptyText.getText().toString());
		assertEquals(View.VISIBLE, main.emptyText.getVisibility());
		main.onBackPressed();
		loaded(main);
		assertEquals(root.getPath(), AppPaths.rootPath);

		// each group oldest first, whatever the listing order; newest first reverses folders and files;
		// "files first" puts every file, the note too, before the folders
		List<String> dirs = new ArrayList<>(), files = new ArrayList<>();
		File[] listed = root.listFiles();
		// Each entry gets a time one day (86400000 ms) older than the one before it, so listing
		// order runs newest to oldest, and add(0, …) reverses it. E.g. listed [x, y] get T and T
		// minus a day, and the list becomes [y, x], oldest first.
		for (int i = 0; i < listed.length; i++) {
			listed[i].setLastModified(1700000000000L - i * 86400000L);
			(listed[i].isDirectory() ? dirs : files).add(0, listed[i].getName());
		}
		vault();
		// The default order is folders first, then files, each group oldest first.
		assertEquals(cat(dirs, files), labels());
		Collections.reverse(dirs);
		Collections.reverse(files);
		sort(R.id.radioNew);
		assertEquals(cat(dirs, files), labels());
		sort(R.id.radioFiles);
		assertEquals(cat(files, dirs), labels());
		vault(); // order remembered
		assertEquals(cat(files, dirs), labels());
		// At the root, a back press finishes the activity instead of going up a folder.
		main.onBackPressed(); // back at the root leaves the vault
		assertTrue(main.isFinishing());
	}

	static List<String> cat(List<String> a, List<String> b) {
		// This returns a new list, leaving both arguments unchanged.
		List<String> l = new ArrayList<>(a);
		l.addAll(b);
		return l;
	}

	void sort(int radio) {
		click(R.id.rlSort);
		// The popup is taken from the application shadow, which records popup windows opened by
		// any screen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(radio).performClick();
		// Picking an order dismisses the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void selectionModeDeletesRestoresAndMovesSeveral() throws Exception {
		File a = file(root, "a.jpg"), b = file(root, "b.jpg"), c = file(root, "c.mp4"), d = file(root, "d.jpg"), e = file(root, "e.txt");
		vault();
		// A long press starts selection mode with a.jpg already picked, and the edit header
		// appears.
		longPress("a.jpg");
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_edit).getVisibility());
		select("b.jpg");
		click(R.id.rlDelete);
		dialog().findViewById(R.id.rlConfirm).performClick();
		// The wait lasts until selection mode ends, which happens only after the deletion has run.
		waitFor(() -> !main.selectionMode);
		assertFalse(a.exists() || b.exists() || labels().contains("a.jpg") || labels().contains("b.jpg"));

		longPress("c.mp4");
		click(R.id.rlRestore);
		String place = pickPlace();
		// The progress dialog counts done/total, so a single restored file reads 1/1.
		assertEquals("1/1", ((TextView) dialog().findViewById(R.id.tvCount)).getText().toString());
		waitFor(() -> !main.selectionMode);
		assertTrue(new File(place, "c.mp4").exists());
		assertFalse(c.exists() || labels().contains("c.mp4"));

		longPress("d.jpg");
		select("e.txt");
		click(R.id.rlMove);
		// peek leaves the intent queued so that moveInto() can still take it through asked().
		List<String> moved = shadowOf(main).peekNextStartedActivityForResult().intent.getStringArrayListExtra("filePaths");
		// The paths are compared as sets because the order of the selected paths is not fixed.
		assertEquals(new HashSet<>(Arrays.asList(d.getPath(), e.getPath())), new HashSet<>(moved));
		moveInto("Videos");
		assertTrue(new File(root, "Videos/d.jpg").exists() && new File(root, "Videos/e.txt").exists());
		assertFalse(d.exists() || labels().contains("d.jpg") || labels().contains("e.txt") || main.selectionMode);
	}

	@Test
	public void videoOpensInThePlayer() throws Exception {
		File v = file(root, "v.mp4");
		vault().listView.performItemClick(null, at("v.mp4"), 0);
		// A video is opened with a plain start, not for a result, so the player is built from the
		// next started intent.
		VideoViewNEWActivity player = Robolectric.buildActivity(VideoViewNEWActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
		// The shadow records the path string the player was given, which is the vault file's path.
		assertEquals(v.getPath(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.btnBack).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void calculatorButtonLeavesTheVaultForACalculatorThatComputes() throws Exception {
		vault();
		click(R.id.rlCalc);
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CalculatorActivity.class.getName(), next.getComponent().getClassName());
		CalculatorActivity calc = start(CalculatorActivity.class, next);
		TextView display = calc.findViewById(R.id.tvDisplay);
		assertEquals("0", display.getText().toString());
		// Keys are found by their visible text within the keypad, so the multiply key must show
		// the × character; the four presses 7, ×, 6 and = give 42.
		for (String k : "7 × 6 =".split(" ")) {
			ArrayList<View> key = new ArrayList<>();
			calc.findViewById(R.id.keypad).findViewsWithText(key, k, View.FIND_VIEWS_WITH_TEXT);
			key.get(0).performClick();
		}
		assertEquals("42", display.getText().toString());
	}

	/** A note is told by its extension ("avi" in david.txt is no video); a failed save keeps it open; leaving the app closes it. */
	@Test
	public void existingNoteIsShownEditedAndSaved() throws Exception {
		File n = new File(root, "david.txt");
		root.mkdirs();
		Files.write(n.toPath(), "old text".getBytes());
		vault().listView.performItemClick(null, at("david.txt"), 0);
		Intent in = asked(main);
		ViewNoteActivity note = start(ViewNoteActivity.class, in);
		EditText text = note.findViewById(R.id.etText);
		// The editor shows a trailing newline that the file does not hold.
		assertEquals("old text\n", text.getText().toString());
		text.setText("Shopping list");
		n.delete();
		n.mkdir(); // the note can't be written: the editor stays open with the text
		note.findViewById(R.id.rlBtnSave).performClick();
		assertEquals("Could not save the note", ShadowToast.getTextOfLatestToast());
		assertFalse(note.isFinishing());
		// With the directory gone, the same save can now write.
		n.delete();
		note.findViewById(R.id.rlBtnSave).performClick();
		// The note is saved as Shopping.txt, taking its name from the new text, and the file
		// david.txt is removed.
		assertEquals("Shopping list", new String(Files.readAllBytes(new File(root, "Shopping.txt").toPath())));
		assertFalse(n.exists());
		// The editor's result code goes back to the vault, which then lists the renamed note.
		shadowOf(main).receiveResult(in, shadowOf(note).getResultCode(), null);
		loaded(main);
		assertTrue(labels().contains("Shopping.txt"));

		main.listView.performItemClick(null, at("Shopping.txt"), 0);
		ActivityController<ViewNoteActivity> open = Robolectric.buildActivity(ViewNoteActivity.class, asked(main)).setup();
		// This records another app as the latest foreground event, so the delayed check after stop
		// sees the user has left.
		SettingActivityTest.otherAppInFront("com.example.browser");
		open.pause().stop();
		SettingActivityTest.afterCheck();
		assertTrue(open.get().isFinishing());
	}
}
