/*
 * Checks the screen that takes a picture path in the "path" extra and may save it as lock_bg.jpg
 * in internal files. Native graphics mode makes the bitmaps really encode and decode, so the test
 * can read back the saved file's size. Every case ends with the activity finishing, which the
 * helper asserts.
 */
package com.drasaria.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import com.calculatorvault.hideapps.photosvideos.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropBgActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    File lockBg = new File(app.getFilesDir(), "lock_bg.jpg");

    /**
     * A button of 0 presses nothing, for the case where the activity finishes by itself during
     * setup. Finishing is asserted in every case.
     */
    CropBgActivity crop(String path, int button) {
        CropBgActivity c = Robolectric.buildActivity(CropBgActivity.class, new Intent(app, CropBgActivity.class).putExtra("path", path)).setup().get();
        if (button != 0) c.findViewById(button).performClick();
        assertTrue(c.isFinishing());
        return c;
    }

    @Test
    public void bigPictureIsScaledToTheScreen() throws Exception {
        File big = new File(app.getCacheDir(), "big.jpg");
        // The source is 1200×1000. The saved file must match the display's width and height
        // exactly, whatever the source's proportions.
        Bitmap b = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(big)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        crop(big.getPath(), R.id.btnCropSave);
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        Bitmap saved = BitmapFactory.decodeFile(lockBg.getPath());
        assertEquals(m.widthPixels, saved.getWidth());
        assertEquals(m.heightPixels, saved.getHeight());
    }

    @Test
    public void unreadableOrCancelledLeavesTheBackground() throws Exception {
        // A path to a file that does not exist makes the screen finish on its own with an error
        // toast and RESULT_CANCELED.
        CropBgActivity c = crop(new File(app.getCacheDir(), "missing.jpg").getPath(), 0);
        assertEquals("Error setting gallery background\n try again", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        File picture = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Cancel on a readable 300×300 picture also returns RESULT_CANCELED and writes no
        // lock_bg.jpg.
        c = crop(picture.getPath(), R.id.btnCropCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertFalse(lockBg.exists());
    }
}
