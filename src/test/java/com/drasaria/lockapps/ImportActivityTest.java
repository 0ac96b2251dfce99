/*
 * Exercises the vault's import menu: hiding gallery photos and videos, writing new notes and
 * creating folders. Each flow starts from the vault's add button. The ImportActivity built from
 * that intent starts a picker or editor, takes its answer, moves or writes files and finishes with
 * RESULT_OK. That result is then handed back to the vault, which reloads its list. Gallery is a
 * ContentProvider registered under the authority "media", so the pickers' MediaStore queries are
 * answered from its static file list.
 */
package com.drasaria.lockapps;

import static com.drasaria.lockapps.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;
import com.calculatorvault.hideapps.photosvideos.R;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import test.multiImage.*;
import test.multiVideo.*;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
	ImportActivity imp;
	Intent add;

	/** The gallery's MediaStore over rows (files): _id (or the album where asked first), _data; "bucket_display_name = ?" kept. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test can fill it before the pickers query. setUp clears it so rows do not
		 * carry over between tests.
		 */
		static List<File> rows = new ArrayList<>();

		/**
		 * Returns null when the selection argument is "Unreadable". Otherwise a video URI gets
		 * only .mp4 files and any other URI gets only the rest. With an argument, only files whose
		 * parent folder has that name are kept; for example, p1.jpg under DCIM/Camera matches
		 * "Camera". The first column holds the folder name when the projection starts with
		 * "bucket", and the list index otherwise.
		 */
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			if (args != null && args[0].equals("Unreadable"))
				return null;
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			for (File f : rows)
				if (uri.getPath().contains("video") == f.getName().endsWith("mp4") && (args == null || args[0].equals(f.getParentFile().getName())))
					c.addRow(new Object[] { proj != null && proj[0].startsWith("bucket") ? f.getParentFile().getName() : rows.indexOf(f), f.getPath() });
			return c;
		}

		/**
		 * The provider is only read, so creation always succeeds and every write method does
		 * nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		reset();
		Gallery.rows.clear();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		vault();
	}

	ImportActivity importer(int id) {
		// Kept in add so that added() can later return ImportActivity's result to the vault with
		// the matching intent.
		main.findViewById(R.id.add_btn).performClick();
		add = asked(main);
		imp = start(ImportActivity.class, add);
		imp.findViewById(id).performClick();
		return imp;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** ImportActivity gets the picker's answer, hides the files and tells the vault. */
	void added(Intent asked, Activity picker) throws Exception {
		// A null picker means its answer was already delivered by hand, or that the flow had no
		// picker at all.
		if (picker != null)
			shadowOf(imp).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The move may finish after the answer is delivered, so this waits for ImportActivity to
		// finish before checking its result.
		waitFor(imp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
		loaded(main);
	}

	@Test
	public void hiddenPhotosMoveFromTheGalleryIntoTheOpenFolder() throws Exception {
		File camera = new File(ext, "DCIM/Camera");
		File p1 = file(camera, "p1.jpg"), p2 = file(camera, "p2.jpg");
		Gallery.rows.addAll(Arrays.asList(p1, p2));
		// Opening Pictures first makes it the folder the photos are imported into.
		main.listView.performItemClick(null, labels().indexOf("Pictures"), 0);
		loaded(main);
		Intent pick = asked(importer(R.id.rlHidePhotos));
		NewImageAlbumActivity picker = start(NewImageAlbumActivity.class, pick);
		// p1 and p2 share DCIM/Camera, so they form a single album.
		assertEquals("1 Album(s)", text(picker, R.id.tv_count));
		GridView grid = picker.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		assertEquals("2 Image(s)", text(picker, R.id.tv_count));
		// Select all and then deselect all should show counts of 2 and 0.
		for (Object[] step : new Object[][] { { R.id.rlSelectAll, 2 }, { R.id.rlDeselectAll, 0 } }) {
			picker.findViewById((Integer) step[0]).performClick();
			assertEquals(step[1] + " item(s) selected", text(picker, R.id.tv_selected_count));
		}
		// Clicking with a real tile view selects only the first image.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("1 item(s) selected", text(picker, R.id.tv_selected_count));
		assertFalse(text(picker, R.id.rlGetSelected).contains("video"));
		picker.findViewById(R.id.rlGetSelected).performClick();
		added(pick, picker);
		// p1 moved into Pictures and left the gallery, while the unselected p2 stayed. The path of
		// the moved file was handed to the media scanner.
		assertTrue(new File(root, "Pictures/p1.jpg").exists() && p2.exists());
		assertFalse(p1.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(p1.getPath()));
		assertEquals(Arrays.asList("p1.jpg"), labels());
	}

	@Test
	public void hiddenVideosMoveFromTheGalleryIntoTheVault() throws Exception {
		File v1 = file(new File(ext, "Movies"), "v1.mp4");
		Gallery.rows.add(v1);
		Intent pick = asked(importer(R.id.rlHideVideos));
		// Videos take two steps: an album grid, then a per-album picker started for result. That
		// picker's answer goes to the album screen, which then answers ImportActivity.
		NewVideoAlbumActivity albums = start(NewVideoAlbumActivity.class, pick);
		assertEquals("1 Album(s)", text(albums, R.id.tv_count));
		((GridView) albums.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent open = asked(albums);
		assertEquals("Movies", open.getStringExtra("albumName"));
		NewVidePhotoActivity picker = start(NewVidePhotoActivity.class, open);
		// The per-album count fills in asynchronously, so the test waits for it.
		waitFor(() -> "1 Video(s)".equals(text(picker, R.id.tv_count)));
		picker.findViewById(R.id.rlSelectAll).performClick();
		assertEquals("1 items(s) selected", text(picker, R.id.tv_selected_count));
		picker.findViewById(R.id.rlGetSelected).performClick();
		shadowOf(albums).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		added(pick, albums);
		// No folder was opened, so the video lands in the vault root.
		assertTrue(new File(root, "v1.mp4").exists() && labels().contains("v1.mp4"));
		assertFalse(v1.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(v1.getPath()));
	}

	@Test
	public void newNoteIsNamedAfterItsTextEmptyRefusedCancelRemoves() throws Exception {
		Intent in = asked(importer(R.id.rlNewNote));
		// A new note arrives with isnew set and a filePath in the vault root that exists before
		// any text is written.
		assertTrue(in.getBooleanExtra("isnew", false));
		ViewNoteActivity note = start(ViewNoteActivity.class, in);
		File made = new File(in.getStringExtra("filePath"));
		assertEquals(root, made.getParentFile());
		note.findViewById(R.id.rlBtnSave).performClick();
		assertEquals("Can not create empty notes", ShadowToast.getTextOfLatestToast());
		assertFalse(note.isFinishing());
		((EditText) note.findViewById(R.id.etText)).setText("Groceries list");
		note.findViewById(R.id.rlBtnSave).performClick();
		// The saved file is named after the first 8 characters of the text: "Groceries list"
		// becomes Grocerie.txt. The placeholder file is removed.
		assertEquals("Groceries list", new String(Files.readAllBytes(new File(root, "Grocerie.txt").toPath())));
		assertFalse(made.exists());
		shadowOf(imp).receiveResult(in, shadowOf(note).getResultCode(), null);
		// The note's result was already delivered on the line above, so added() is called with no
		// picker.
		added(in, null);
		assertTrue(labels().contains("Grocerie.txt"));

		in = asked(importer(R.id.rlNewNote)); // a note with the same first 8 characters keeps its own name
		note = start(ViewNoteActivity.class, in);
		((EditText) note.findViewById(R.id.etText)).setText("Groceries again");
		note.findViewById(R.id.rlBtnSave).performClick();
		assertEquals("Groceries list", new String(Files.readAllBytes(new File(root, "Grocerie.txt").toPath())));
		// Because Grocerie.txt is taken, the second note stays at its own placeholder path and the
		// first note's text is unchanged.
		assertEquals("Groceries again", new String(Files.readAllBytes(new File(in.getStringExtra("filePath")).toPath())));

		in = asked(importer(R.id.rlNewNote));
		note = start(ViewNoteActivity.class, in);
		note.findViewById(R.id.rlBtnCancel).performClick();
		// Cancel deletes the placeholder file and reports RESULT_CANCELED.
		assertFalse(new File(in.getStringExtra("filePath")).exists());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(note).getResultCode());
	}

	/** An album without videos, and album tiles reused for other buckets and files. */
	@Test
	public void emptyAlbumsAndReusedTilesShowTheirOwnState() throws Exception {
		NewVidePhotoActivity picker = start(NewVidePhotoActivity.class, new Intent(main, NewVidePhotoActivity.class).putExtra("albumName", "Empty"));
		// No gallery row sits in "Empty", so the count is 0 and saving without a selection is
		// refused with a toast.
		waitFor(() -> "0 Video(s)".equals(text(picker, R.id.tv_count)));
		picker.findViewById(R.id.rlGetSelected).performClick();
		assertEquals("must select atleast One Video", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		File p1 = file(new File(ext, "DCIM/Camera"), "p1.jpg");
		Gallery.rows.add(p1);
		// Three albums share one reused tile: Camera has an image, Empty has none and Unreadable's
		// query returns null.
		AlbumAdapter albums = new AlbumAdapter(main, Arrays.asList(new MediaItem(null, false, "Camera", false),
				new MediaItem(null, false, "Empty", false), new MediaItem(null, false, "Unreadable", false)), false);
		View tile = albums.getView(0, null, null);
		albums.getView(1, tile, null); // no image of its own: not the last bucket's cover
		assertEquals(R.drawable.error_image, shadowOf(((ImageView) tile.findViewById(R.id.imageButton1)).getDrawable()).getCreatedFromResId());
		albums.getView(2, tile, null); // a failed query counts no images
		assertEquals("0 Image(s)", ((TextView) tile.findViewById(R.id.textView2)).getText().toString());

		// Both items point at the same file, and only the first is checked. Reusing the tile must
		// hide the mask for the unchecked one, while setCheckVisibility keeps the toggle visible.
		VideoAlbumAdapter videos = new VideoAlbumAdapter(main, Arrays.asList(new MediaItem(p1.getPath(), true, "a", true), new MediaItem(p1.getPath(), true, "b", false)));
		videos.setCheckVisibility(View.VISIBLE);
		tile = videos.getView(0, null, null);
		assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_mask).getVisibility());
		videos.getView(1, tile, null);
		assertEquals(View.GONE, tile.findViewById(R.id.iv_mask).getVisibility());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.toggleButton1).getVisibility());
	}

	@Test
	public void newFolderRefusesEmptyAndTakenNames() throws Exception {
		importer(R.id.rlNewFolder);
		// A blank name and the existing Pictures are refused with their toasts and leave the
		// screen open. Trips is accepted and finishes it.
		for (String[] refused : new String[][] { { " ", "Enter Some name first." }, { "Pictures", "Name already exists. try another name" }, { "Trips", null } }) {
			((EditText) dialog().findViewById(R.id.editText1)).setText(refused[0]);
			dialog().findViewById(R.id.rlCreate).performClick();
			if (refused[1] != null)
				assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
			assertEquals(refused[1] == null, imp.isFinishing());
		}
		assertTrue(new File(root, "Trips").isDirectory());
		// There was no picker, so added() only checks the result and reloads the vault.
		added(null, null);
		assertTrue(labels().contains("Trips"));
	}
}
