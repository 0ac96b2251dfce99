/*
 * Drives the vault list's per-row popup menu under Robolectric and checks rename, move, delete,
 * restore and share against the files on disk. Each test creates files under root, opens the
 * vault, then calls menu to open a row's popup and click one item, and rename to fill and confirm
 * the rename dialog. reset runs before every test so no list, dialog or file from an earlier test
 * remains. Results that are not there right after the click (delete, restore, share) are polled
 * with waitFor instead of asserted at once.
 */
package app.locker.list;

import static com.drasaria.lockapps.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.ClearCacheService;
import com.vault.data.AppPaths;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The item menu of the vault's rows. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
	@Before
	public void setUp() {
		reset();
	}

	/** Opens the row's menu and clicks item (0: none); returns the menu. */
	static View menu(String label, int item) {
		((ListView) main.findViewById(R.id.listView1)).getAdapter().getView(labels().indexOf(label), null, null).findViewById(R.id.iv_popup).performClick();
		// The popup just opened is read back as the latest popup window the application has shown.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Passing 0 only opens the menu, so a test can inspect which items are visible, as the
		// share test does for a folder.
		if (item != 0)
			menu.findViewById(item).performClick();
		return menu;
	}

	/**
	 * The dialog is looked up afresh for each step, so after a refused name the same still-open
	 * dialog takes the next try.
	 */
	static void rename(String to) {
		((EditText) dialog().findViewById(R.id.editText1)).setText(to);
		dialog().findViewById(R.id.rlRename).performClick();
	}

	@Test
	public void renameKeepsExtensionAndRefusesEmptyOrTakenNames() throws Exception {
		File a = file(root, "a.jpg");
		file(root, "b.jpg");
		file(root, "readme");
		vault();
		menu("readme", R.id.item_rename); // a name without a dot is offered whole
		assertEquals("readme", ((EditText) dialog().findViewById(R.id.editText1)).getText().toString());
		menu("a.jpg", R.id.item_rename);
		// Only the part before the extension is offered for editing; the extension is added back
		// on confirm, so "holiday" below becomes holiday.jpg.
		assertEquals("a", ((EditText) dialog().findViewById(R.id.editText1)).getText().toString());
		// Both refusals must leave a.jpg untouched and the dialog open, which is what lets the
		// second refused name and the final rename go through the same dialog.
		for (String[] refused : new String[][] { { "", "Enter Some name first." }, { "b", "Name already exists. try another name" } }) {
			rename(refused[0]);
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
			assertTrue(a.exists() && dialog().isShowing());
		}
		rename("holiday");
		assertFalse(a.exists() || dialog().isShowing());
		assertTrue(new File(root, "holiday.jpg").exists() && labels().contains("holiday.jpg"));
		menu("Files", R.id.item_rename); // a folder gets no extension
		rename("Docs");
		assertTrue(new File(root, "Docs").isDirectory() && labels().contains("Docs"));
		menu("Docs", R.id.item_rename); // a rename the disk refuses keeps the folder and its name
		// The slash makes the target a path under a folder that does not exist, so the rename
		// fails on disk and only the toast and the unchanged folder remain.
		rename("no/such");
		assertEquals("Rename failed. try another name", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "Docs").isDirectory() && labels().contains("Docs") && dialog().isShowing());
	}

	@Test
	public void copyStreamPassesOnAFailedRead() {
		// Ten bytes of 'x' come through before the exception, so the copy has already written data
		// when the read fails; the test requires the same message to reach the caller.
		InputStream failing = new InputStream() {
			int left = 10;

			public int read() throws IOException {
				if (left-- > 0)
					return 'x';
				throw new IOException("read failed");
			}
		};
		try {
			StreamUtils.copyStream(failing, new ByteArrayOutputStream());
			fail();
		} catch (Exception e) {
			assertEquals("read failed", e.getMessage());
		}
	}

	@Test
	public void moveDeleteAndRestoreToTheChosenPlace() throws Exception {
		File a = file(root, "a.jpg"), b = file(root, "b.jpg"), c = file(root, "c.jpg");
		vault();
		menu("a.jpg", R.id.item_move);
		// Move asks for its destination through an activity started for result, passing the file's
		// full path as "filePath".
		assertEquals(a.getPath(), shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("filePath"));
		moveInto("Pictures");
		assertTrue(new File(root, "Pictures/a.jpg").exists());
		assertFalse(a.exists() || labels().contains("a.jpg"));

		menu("b.jpg", R.id.item_delete);
		dialog().findViewById(R.id.rlConfirm).performClick();
		waitFor(() -> !b.exists() && !labels().contains("b.jpg"));

		// the place chosen last time is offered; the single item must land where the user picks
		AppPaths.externalPath = new File(ext, "Chosen").getPath();
		menu("c.jpg", R.id.item_restore);
		// The place offered must be exactly the externalPath set just before, not a default.
		assertEquals(AppPaths.externalPath, pickPlace());
		waitFor(() -> new File(ext, "Chosen/c.jpg").exists() && !labels().contains("c.jpg"));
		assertFalse(c.exists());
	}

	@Test
	public void shareSendsACopyThatClearCacheServiceRemoves() throws Exception {
		File a = file(root, "a.mp4");
		vault();
		// Item 0 only opens the menu; on the folder row Share must be hidden.
		assertEquals(View.GONE, menu("Files", 0).findViewById(R.id.item_share).getVisibility());
		menu("a.mp4", R.id.item_share);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("video/*", ((Intent) shadowOf(main).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File copy = shared(main, "a.mp4");
		// The cleanup is scheduled as an alarm; the intent saved in its PendingIntent is pulled
		// out and run directly, and it must remove only the shared copy while the vault's a.mp4
		// stays.
		Intent clear = shadowOf(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ClearCacheService.class.getName(), clear.getComponent().getClassName());
		Robolectric.buildIntentService(ClearCacheService.class, clear).create().startCommand(0, 1);
		waitFor(() -> !copy.exists());
		assertTrue(a.exists());
	}
}
