/*
 * Tests the image viewer opened from the vault list: next and previous, rotation, shuffle, the
 * timed slideshow, and share, delete and export of the image shown. setUp rebuilds the vault with
 * three small JPEGs through MainActivityTest's helpers. view() then opens the viewer the way a tap
 * on a list row does, so every test starts from the same three images. images keeps only the .jpg
 * labels in list order, and that order is the order of the pager pages.
 */
package com.drasaria.lockapps;

import static com.drasaria.lockapps.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;
import com.calculatorvault.hideapps.photosvideos.R;
import java.io.File;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImageActivityTest {
	ViewImageActivity viewer;
	ViewPager pager;
	List<String> images = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		reset();
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			file(root, name); // 4 x 2 pixels
		vault();
		for (String label : labels())
			if (label.endsWith(".jpg"))
				images.add(label);
	}

	void view(String name) {
		// The list position comes from labels(), not images, because the list may hold rows that
		// are not images.
		main.listView.performItemClick(null, labels().indexOf(name), 0);
		viewer = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		pager = viewer.findViewById(R.id.viewPager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // first layout
	}

	void click(int id) {
		viewer.findViewById(id).performClick();
	}

	int shownWidthMinusHeight() {
		// Pages carry the tag "iv" plus their index, so this finds the ImageView of the current
		// page.
		ImageView page = pager.findViewWithTag("iv" + pager.getCurrentItem());
		Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// The sign gives the orientation: the 4x2 source gives +2, and after a quarter turn 2x4
		// gives -2.
		return b.getWidth() - b.getHeight();
	}

	@Test
	public void nextPreviousRotateAndShuffle() throws Exception {
		view(images.get(1));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(images.get(1), ((TextView) viewer.findViewById(R.id.tv_imagename)).getText().toString());
		// Each pair is a button and the index expected after it: next from 1 reaches 2 and stays
		// there, and previous stops at 0.
		int[][] steps = { { R.id.btnNext, 2 }, { R.id.btnNext, 2 }, { R.id.btnPrevious, 1 }, { R.id.btnPrevious, 0 }, { R.id.btnPrevious, 0 } };
		for (int[] step : steps) {
			click(step[0]);
			assertEquals(step[1], pager.getCurrentItem());
		}
		assertTrue(shownWidthMinusHeight() > 0);
		// Each quarter turn swaps width and height, so the sign flips: right gives portrait, left
		// undoes it, and a second left gives portrait again.
		click(R.id.flRRight);
		assertTrue(shownWidthMinusHeight() < 0);
		click(R.id.flRLeft);
		assertTrue(shownWidthMinusHeight() > 0);
		click(R.id.flRLeft);
		assertTrue(shownWidthMinusHeight() < 0);
		click(R.id.flShuffle);
		assertTrue(((CheckBox) viewer.findViewById(R.id.btnShuffle)).isChecked());
		assertEquals("Shuffle Images ON", ShadowToast.getTextOfLatestToast());
		Set<Integer> shown = new HashSet<>();
		// Ending at 0, plain alternation would only ever show 1 and 0, so reaching index 2 proves
		// shuffle picks the pages.
		for (int i = 0; i < 60; i++) {
			click(i % 2 == 0 ? R.id.btnNext : R.id.btnPrevious);
			shown.add(pager.getCurrentItem());
		}
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), shown); // the last image too
	}

	/** Settings store the interval in seconds: each tick of 1 s moves to the next image, and the show ends after the last. */
	@Test
	public void slideshowStepsAtTheIntervalSetInSeconds() throws Exception {
		// The interval is stored in seconds, so 1 means a step every second.
		prefs.edit().putInt("interval", 1).commit();
		view(images.get(0));
		click(R.id.btn_slideshow);
		long start = System.currentTimeMillis();
		// Rows are {ms since start, expected page, pause button visibility}: page 1 at 1.5 s, page
		// 2 at 2.5 s, and at 3.5 s the show has ended on the last page with pause hidden.
		for (long[] at : new long[][] { { 1500, 1, View.VISIBLE }, { 2500, 2, View.VISIBLE }, { 3500, 2, View.GONE } }) {
			// The loop waits for wall-clock time as well as idling the looper, because the check
			// points are measured in real milliseconds.
			while (System.currentTimeMillis() - start < at[0]) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				pager.computeScroll(); // the pager's scroll, with its onPageScrolled callbacks
				Thread.sleep(10);
			}
			assertEquals(at[1], pager.getCurrentItem());
			// For example page 2 on a pager W wide must sit at scrollX 2W, so the scroll has
			// finished and is not merely targeted.
			assertEquals(at[1] * pager.getWidth(), pager.getScrollX()); // scrolled there
			assertEquals(at[2], viewer.findViewById(R.id.btn_pause).getVisibility());
		}
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_slideshow).getVisibility());
	}

	@Test
	public void shareDeleteAndExportTheShownImage() throws Exception {
		File first = new File(root, images.get(0)), second = new File(root, images.get(1));
		view(images.get(0));
		click(R.id.flShare);
		// Sharing hands out a copy: the vault file is still there.
		assertTrue(shared(viewer, first.getName()).exists() && first.exists());

		click(R.id.rlDelete);
		dialog().findViewById(R.id.rlConfirm).performClick();
		// The delete finishes the viewer, and waitFor polls until it has.
		waitFor(viewer::isFinishing);
		assertFalse(first.exists() || labels().contains(first.getName()));

		view(second.getName());
		click(R.id.rlExport);
		// Export moves the file: it is present in the chosen place and gone from both the vault
		// folder and the list.
		String place = pickPlace();
		waitFor(viewer::isFinishing);
		assertTrue(new File(place, second.getName()).exists());
		assertFalse(second.exists() || labels().contains(second.getName()));
	}
}
