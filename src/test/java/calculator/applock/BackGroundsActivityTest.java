/*
 * Tests the lock-background picker: its grid lists the bundled asset backgrounds, then files saved
 * in files/BackGround, then pictures on the themes server that are not saved yet, and choosing one
 * writes files/lock_bg.jpg, which AppLockActivity then shows. Each test sets the themesServerUrl
 * preference to a loopback port, by default one nothing listens on, and one test runs ThemesServer
 * there. Pictures are JPEGs of solid 100-pixel colour bands, compared per channel within a
 * tolerance because JPEG shifts colours slightly. settle runs the main looper until the AsyncTask
 * pool has been idle for three rounds, since loading, thumbnails, downloads and saving all run
 * there.
 */
package calculator.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import com.calculatorvault.hideapps.photosvideos.R;
import com.drasaria.lockapps.CropBgActivity;
import com.stubs.themes.ThemesServer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import model.BackgroundItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackGroundsActivityTest {
    /**
     * Opaque colours far apart in every channel, so the tolerance of 12 cannot confuse one with
     * another.
     */
    static final int BLUE = 0xFF2040C0, GREEN = 0xFF30B040, RED = 0xFFD02020;
    Context app = RuntimeEnvironment.getApplication();
    File bgDir = new File(app.getFilesDir(), "BackGround"), lockBg = new File(app.getFilesDir(), "lock_bg.jpg");
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        bgDir.mkdirs();
        // Port 0 picks a free port; the socket is closed once the port is read, so the URL points
        // where nothing answers.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); // nothing listens here: the themes server is down
        setServer(free.getLocalPort());
        free.close();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    void setServer(int port) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("themesServerUrl", "http://127.0.0.1:" + port).commit();
    }

    static File jpeg(File f, int... bands) throws Exception {
        // Each band is 100 px wide and the picture 200 px high, so RED, GREEN, GREEN, RED gives a
        // 400x200 image with red outer quarters.
        Bitmap b = Bitmap.createBitmap(bands.length * 100, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (int i = 0; i < bands.length; i++) { c.save(); c.clipRect(i * 100, 0, i * 100 + 100, 200); c.drawColor(bands[i]); c.restore(); }
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 100, out); }
        return f;
    }

    static void assertColor(int expected, Bitmap b, int x, int y) {
        int p = b.getPixel(x, y);
        // Each channel may differ by at most 11; on failure the message is the pixel in hex.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(expected)) < 12
                && Math.abs(Color.green(p) - Color.green(expected)) < 12 && Math.abs(Color.blue(p) - Color.blue(expected)) < 12);
    }

    static void assertCenter(int expected, Bitmap b) { assertColor(expected, b, b.getWidth() / 2, b.getHeight() / 2); }

    /** Runs the main looper until the background tasks (list, thumbnails, downloads, saving) are all done. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after three rounds in a row with every submitted task completed, or after 500
        // rounds of 20 ms, about ten seconds; idling between checks lets tasks whose results post
        // back to the main thread submit their follow-ups.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getTaskCount() == pool.getCompletedTaskCount() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    BackGroundsActivity open(Intent intent) throws InterruptedException {
        BackGroundsActivity a = Robolectric.buildActivity(BackGroundsActivity.class, intent).setup().get();
        settle();
        return a;
    }

    static BackgroundItem item(Activity a, int pos) { return (BackgroundItem) grid(a).getAdapter().getItem(pos); }

    static GridView grid(Activity a) { return (GridView) a.findViewById(R.id.gridView1); }

    /**
     * getView with no convertView builds a fresh cell, which starts its thumbnail load.
     */
    static View cell(Activity a, int pos) { return ((BackgroundGridAdapter) grid(a).getAdapter()).getView(pos, null, grid(a)); }

    static void tap(Activity a, int pos) throws InterruptedException {
        grid(a).performItemClick(cell(a, pos), pos, pos);
        settle();
    }

    @Test
    public void savedBackgroundFromSettingsBecomesTheLockScreen() throws Exception {
        jpeg(new File(bgDir, "mine.jpg"), BLUE);
        // A saved file that cannot be decoded, to check it still gets a cell, with the error
        // image.
        Files.write(new File(bgDir, "broken.jpg").toPath(), "not an image".getBytes());
        Activity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_lock_themes).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(BackGroundsActivity.class.getName(), started.getComponent().getClassName());
        BackGroundsActivity a = open(started);
        // the 4 bundled ones, then the saved ones; the server is down so nothing more
        assertEquals(6, grid(a).getCount());
        assertTrue(item(a, 0).path.startsWith("file:///android_asset/bg/"));
        // The two saved files have no fixed order, so mine sits at 4 or 5 and 9 - mine is the
        // other one (4 gives 5, 5 gives 4).
        int mine = item(a, 4).path.endsWith("mine.jpg") ? 4 : 5;
        assertTrue(item(a, mine).downloaded);
        // Building every cell starts all thumbnail loads, and settle waits for them before the
        // cells are checked.
        for (int i = 0; i < 6; i++) cell(a, i);
        settle();
        // thumbnails: the saved file's own picture, the unreadable one the error image, no download mark
        View cell = cell(a, mine);
        assertEquals(View.GONE, cell.findViewById(R.id.tvBgDownload).getVisibility());
        assertCenter(BLUE, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivBgThumb)).getDrawable()).getBitmap());
        assertEquals(R.drawable.error_image, shadowOf(((ImageView) cell(a, 9 - mine).findViewById(R.id.ivBgThumb)).getDrawable()).getCreatedFromResId());

        tap(a, mine);
        assertTrue(a.isFinishing());
        assertEquals("Applock background changed", ShadowToast.getTextOfLatestToast());
        assertCenter(BLUE, BitmapFactory.decodeFile(lockBg.getPath()));
        Activity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        assertCenter(BLUE, ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.ivLockBg)).getDrawable()).getBitmap());
    }

    @Test
    public void bundledBackgroundFromTheLockScreenReturnsOk() throws Exception {
        // Opened from the lock screen the gallery button is hidden and a choice finishes with
        // RESULT_OK.
        BackGroundsActivity a = open(new Intent(app, BackGroundsActivity.class).putExtra("fromLock", true));
        assertEquals(View.GONE, a.findViewById(R.id.rlBtnGallery).getVisibility());
        tap(a, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open(item(a, 1).path.replace("file:///android_asset/", "")));
        // The centre of the written lock_bg.jpg must match the asset's pixel at (180, 320).
        assertCenter(asset.getPixel(180, 320), BitmapFactory.decodeFile(lockBg.getPath()));
    }

    @Test
    public void remoteBackgroundsDownloadThenApply() throws Exception {
        File served = Files.createTempDirectory("themes").toFile();
        jpeg(new File(served, "a.jpg"), GREEN);
        jpeg(new File(served, "gone.jpg"), RED);
        // b.jpg is both served and already saved, so the server's copy is not listed a second
        // time.
        Files.copy(jpeg(new File(served, "b.jpg"), BLUE).toPath(), new File(bgDir, "b.jpg").toPath());
        server = ThemesServer.start(0, served);
        setServer(server.getAddress().getPort());
        BackGroundsActivity a = open(new Intent(app, BackGroundsActivity.class));
        // 4 bundled, saved b.jpg, then the server's a.jpg and gone.jpg (its b.jpg is already here)
        assertEquals(7, grid(a).getCount());
        assertTrue(item(a, 5).path.endsWith("/a.jpg") && !item(a, 5).downloaded);
        assertTrue(item(a, 6).path.endsWith("/gone.jpg") && !item(a, 6).downloaded);
        assertEquals(View.VISIBLE, cell(a, 5).findViewById(R.id.tvBgDownload).getVisibility());

        // gone.jpg is listed but removed before the tap, so its download fails and leaves nothing
        // behind.
        new File(served, "gone.jpg").delete();
        tap(a, 6);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(bgDir, "gone.jpg").exists());
        assertFalse(item(a, 6).downloaded);

        // The first tap on a remote picture only downloads it; a second tap applies it.
        tap(a, 5);
        assertEquals("Select again to apply background", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File(served, "a.jpg").toPath()), Files.readAllBytes(new File(bgDir, "a.jpg").toPath()));
        assertTrue(item(a, 5).downloaded);
        assertEquals(View.GONE, cell(a, 5).findViewById(R.id.tvBgDownload).getVisibility());
        assertFalse(a.isFinishing() || lockBg.exists());
        tap(a, 5);
        assertTrue(a.isFinishing());
        assertCenter(GREEN, BitmapFactory.decodeFile(lockBg.getPath()));

        // server down: only the bundled and saved ones, the download among them
        server.stop(0);
        server = null;
        a = open(new Intent(app, BackGroundsActivity.class));
        assertEquals(6, grid(a).getCount());
        assertTrue(item(a, 4).downloaded && item(a, 5).downloaded);
    }

    @Test
    public void galleryImageIsCroppedToTheScreen() throws Exception {
        File picked = jpeg(new File(app.getExternalFilesDir(null), "wide.jpg"), RED, GREEN, GREEN, RED);
        BackGroundsActivity a = open(new Intent(app, BackGroundsActivity.class));
        a.findViewById(R.id.rlBtnGallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null); // nothing picked: the screen stays
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropBgActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked.getPath(), crop.intent.getStringExtra("path"));

        CropBgActivity c = Robolectric.buildActivity(CropBgActivity.class, crop.intent).setup().get();
        c.findViewById(R.id.btnCropSave).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // the centre of the 400x200 picture in the screen's shape: all green, no red band
        Bitmap bg = BitmapFactory.decodeFile(lockBg.getPath());
        // The crop keeps the full 200 px height and takes width 200 * w / h from the centre; on a
        // portrait screen that is under 200, so it lies inside the green middle between x 100 and
        // 300.
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(200, bg.getHeight());
        assertEquals(200 * w / h, bg.getWidth());
        // Corners are checked 3 px in, so JPEG edge artefacts do not count.
        assertColor(GREEN, bg, 3, 3);
        assertColor(GREEN, bg, bg.getWidth() - 4, bg.getHeight() - 4);

        // Returning the crop's OK to the picker finishes it with the background-set toast.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.lock_background_has_been_set), ShadowToast.getTextOfLatestToast());
    }
}
