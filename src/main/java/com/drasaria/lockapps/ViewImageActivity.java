/*
 * Shows the vault's image items full screen in a swipeable pager, with rotation for each image, a
 * timed slideshow with optional shuffle, sharing through a copied file, deletion, and export to a
 * chosen folder. onCreate filters MainActivity.files down to image items, picks the starting index
 * and wires the buttons to onClick, which dispatches on view id. The field currentPosition is the
 * shared cursor: page scrolls, the buttons and the slideshow tick all read and write it, and
 * rotations keeps an angle per index for the adapter to apply. Delete and export run as AsyncTasks
 * that update MainActivity and then finish this activity, and onStop hands off a lock check that
 * may close it and MainActivity.
 */
package com.drasaria.lockapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;
import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;
import com.photoview.PhotoView;
import com.photoview.RotationTransformation;
import com.photoview.TrickyViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import chooser.PathListAdapter;

/**
 * Acts as its own page-change and click listener; the inner classes below read and change its
 * fields directly rather than through parameters.
 */
public class ViewImageActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    TrickyViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    /**
     * Starts at the index last tapped in MainActivity; onCreate replaces it when an item label
     * matches the "name" extra, and from then on it follows the pager.
     */
    int currentPosition = MainActivity.lastClickedPosition;
    File movedFile;
    TextView nameLabel;
    RelativeLayout topBar, bottomBar;
    FrameLayout slideshowButton, pauseButton, shuffleButton;
    int imageCount;
    ArrayList<AppLockItem> images;
    /**
     * Rotation in degrees for each image index, applied by the adapter when a page is built and
     * changed in steps of 90 by the rotate buttons.
     */
    ArrayList<Float> rotations = new ArrayList<Float>();
    /**
     * Set to the newest instance in onCreate; toggleBars loads its animations with it as the
     * context.
     */
    public static ViewImageActivity activeInstance;
    Random random;
    TimerTask slideshowTask;
    /**
     * Replaced with a fresh Timer on each slideshow start, since a Timer that has been cancelled
     * cannot schedule another task.
     */
    Timer slideshowTimer = new Timer();
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    /**
     * Extra milliseconds added to the slideshow period: 2000 while shuffle is on and 0 otherwise,
     * as set by ShuffleCheckListener.
     */
    int shuffleDelay = 0;
    CheckBox shuffleCheckBox;
    boolean shuffleEnabled;
    SharedPreferences prefs;
    /**
     * Milliseconds between slideshow ticks, read from the "interval" preference in onCreate.
     */
    int slideInterval;
    int screenWidth, screenHeight;
    private static final String IS_LOCKED_KEY = "isLocked";

    /**
     * Returns a power-of-two sample factor for decoding the bitmap whose bounds are in options,
     * keeping the decoded sides no smaller than the request. It halves the source once, then
     * doubles the factor while both halved sides divided by it are still larger than the request.
     * Example: a 4000 by 3000 source with a 1000 by 750 request gives halves of 2000 and 1500;
     * with factor 1, 2000 > 1000 and 1500 > 750, so it becomes 2; then 750 is not above 750, so 2
     * is returned. A source within the request returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops face-down readings while the screen is hidden; onResume registers the listener again.
     * It then passes a LockCheckTask, which may finish this screen and MainActivity, to
     * AppLockHelper.runOnceAfter with a value of 1000.
     */
    protected void onStop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            AppLockHelper.runOnceAfter(new LockCheckTask(), 1000);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Passes 0 as the enter animation and R.anim.exit as the exit one for the transition away
        // from this screen.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while images are shown, so a slideshow is not cut off by the
        // screen timeout; onDestroy clears the flag.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pager);
        activeInstance = this;
        random = new Random();
        // The same preferences later supply "faceDown", "selectedPos", "Package_Name" and
        // "URL_Name" for the face-down action.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored interval is in seconds, so the default of 2 gives 2000 ms.
        slideInterval = prefs.getInt("interval", 2) * 1000;

        AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
        shuffleCheckBox = (CheckBox) findViewById(R.id.btnShuffle);
        shuffleCheckBox.setOnCheckedChangeListener(new ShuffleCheckListener());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // This extra is matched against item labels below to choose the first page.
        String imageName = getIntent().getStringExtra("name");
        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.rlExport).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);
        slideshowButton = (FrameLayout) findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);
        pauseButton = (FrameLayout) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);

        images = new ArrayList<AppLockItem>();
        // Only image-type items go into the pager list, so indexes here differ from those in
        // MainActivity.files. The label check runs after the add, so a matching image gets its own
        // index, and since the loop keeps going, the last matching label wins.
        for (AppLockItem item : MainActivity.files) {
            if (item.type == AppPaths.TYPE_IMAGE) {
                images.add(item);
            }
            if (item.label.equals(imageName)) {
                currentPosition = images.size() - 1;
            }
        }

        rotations = new ArrayList<Float>();
        // Adds a 0 degree entry for each index from 0 through images.size(), so every page index
        // the adapter can ask for has an angle.
        for (int i = 0; i <= images.size(); i++) {
            rotations.add(0f);
        }

        // A count taken once here; the delete and export tasks finish the activity right after
        // removing from images, so it is not recomputed.
        imageCount = images.size();
        viewPager = (TrickyViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, pageTransformer);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // A saved state restores the pager's locked flag from the "isLocked" key, false when the
        // key is absent; a fresh start leaves the pager as inflated.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(IS_LOCKED_KEY, false);
            viewPager.setLocked(isLocked);
        }

        // Comes after setAdapter, since the pager can only move to an index its adapter reports.
        viewPager.setCurrentItem(currentPosition);

        nameLabel = (TextView) findViewById(R.id.tv_imagename);
        topBar = (RelativeLayout) findViewById(R.id.rlTop);
        bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);

        // Shows at most the first 10 characters plus "..": "holiday_photo.jpg" becomes
        // "holiday_ph..". An index outside the list makes get throw, and the label is then
        // cleared. The same code runs in onPageScrolled.
        try {
            AppLockItem image = images.get(currentPosition);
            String label = image.label;
            if (label.length() > 10) {
                label = label.substring(0, 10) + "..";
            }
            nameLabel.setText(label);
        } catch (Exception e) {
            nameLabel.setText("");
        }

        // Registers the first accelerometer only when the "faceDown" preference is on, and
        // "selectedPos" picks the action FaceDownSensorListener runs. A device with no
        // accelerometer makes get(0) throw, and the catch skips registration.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        findViewById(R.id.flRLeft).setOnClickListener(this);
        findViewById(R.id.flRRight).setOnClickListener(this);
        findViewById(R.id.flShare).setOnClickListener(this);
        shuffleButton = (FrameLayout) findViewById(R.id.flShuffle);
        shuffleButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called repeatedly during a swipe with the index of the leftmost visible page, so
     * currentPosition follows the drag itself rather than a settled selection; share, delete,
     * export and rotate all use this index.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        try {
            AppLockItem image = images.get(currentPosition);
            String label = image.label;
            if (label.length() > 10) {
                label = label.substring(0, 10) + "..";
            }
            nameLabel.setText(label);
        } catch (Exception e) {
            nameLabel.setText("");
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    ViewPager.PageTransformer pageTransformer = new FadeTransformer();

    /**
     * Fades pages by distance from the center: alpha is 0.3 plus 0.7 times how centered the page
     * is. A page at position 0 is fully opaque, one half off screen (0.5) gets 0.65, one at plus
     * or minus 1 gets 0.3, and pages farther out are fully transparent.
     */
    class FadeTransformer implements ViewPager.PageTransformer {
        private float minAlpha = 0.3f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(minAlpha + (1f - minAlpha) * (1f - Math.abs(position)));
            }
        }
    }


    /**
     * A single listener instance, so the unregister in onStop and the register in onResume refer
     * to the same object.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    SensorManager sensorManager;
    Sensor sensor;
    boolean sensorTriggered;
    /**
     * Selects the face-down action: 0 goes to the home screen, 1 launches the package stored as
     * "Package_Name", 2 opens the "URL_Name" link.
     */
    public int faceDownAction;
    String url;

    // Runs the configured action once when the device is turned face down.
    class FaceDownSensorListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is acceleration along the axis through the screen. Lying flat face up
                // reads about +9.8, which falls in the first range and does nothing; face down
                // reads about -9.8, the range that triggers the action.
                float sensorValue = event.values[2];
                if (sensorValue > 9 && sensorValue < 10) {
                } else if (sensorValue > -10 && sensorValue < -9) {
                    // sensorTriggered stops repeated readings from acting again; onResume clears
                    // it, so the action runs once each time the screen is shown.
                    if (!sensorTriggered) {
                        sensorTriggered = true;
                        if (faceDownAction == 1) {
                            AppLockHelper.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (faceDownAction == 2) {
                            url = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        // Leaving for the home screen stops this activity, so the lock check
                        // scheduled in onStop runs next.
                        if (faceDownAction == 0) {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds each page on demand from images: GIF paths get a plain ImageView that fills the pager
     * and fits the image centered, all other files a PhotoView drawn with RotationTransformation
     * at the angle stored in rotations. Every page is tagged "iv" plus its index so the rotate
     * buttons can find it with findViewWithTag.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing identities is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            String path = images.get(position).path;
            View imageView;
            // The test is on how the path ends, and GIF pages are built without the rotation
            // transform.
            if (path.endsWith("gif")) {
                imageView = new ImageView(getApplicationContext());
                ((ImageView) imageView).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((ImageView) imageView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                l.c(getApplicationContext()).a(path).p().a(DiskCacheStrategy.SOURCE).f().a((ImageView) imageView);
                ((ViewPager) container).addView(imageView);
                imageView.setTag("iv" + position);
            } else {
                imageView = new PhotoView(ViewImageActivity.this);
                l.c(getApplicationContext()).a(path)
                        .a(new BitmapTransformation[]{new RotationTransformation(getApplicationContext(), rotations.get(position))}).a((ImageView) imageView);
                ((ViewPager) container).addView(imageView);
                imageView.setTag("iv" + position);
            }
            return imageView;
        }

        /**
         * Both page kinds are used as an ImageView in instantiateItem, so the cast holds for each.
         */
        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((ImageView) view);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved for the adapter; after recreation pages come from images and
            // rotations as rebuilt in onCreate, so every angle starts at 0 again.
            return null;
        }
    }

    /**
     * Reloads the file into the existing page view with the running total angle from rotations,
     * not the 90 degree step: after three right turns it is called with 270.
     */
    private void rotateImage(String path, float degree, ImageView imageView) {
        l.c(getApplicationContext()).a(path)
                .a(new BitmapTransformation[]{new RotationTransformation(getApplicationContext(), degree)}).a(imageView);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every control by id; currentPosition decides which image share, delete,
        // export and the rotate buttons act on.
        switch (v.getId()) {
            case R.id.btnNext:
                // Next moves only when not on the last page. In shuffle mode it picks a random
                // index from all images.
                if (currentPosition < imageCount - 1) {
                    if (shuffleEnabled) {
                        currentPosition = random.nextInt(imageCount);
                    } else {
                        currentPosition += 1;
                    }
                    viewPager.setCurrentItem(currentPosition, true);
                }
                break;
            // Moves only when not on the first page; in shuffle mode it also jumps to a random
            // index.
            case R.id.btnPrevious:
                if (currentPosition > 0) {
                    if (shuffleEnabled) {
                        currentPosition = random.nextInt(imageCount);
                    } else {
                        currentPosition -= 1;
                    }
                    viewPager.setCurrentItem(currentPosition);
                }
                break;
            case R.id.flShare:
                shareImage(images.get(currentPosition).path);
                break;
            case R.id.rlDelete:
                // The delete runs only from the confirm button, and the image is read from
                // currentPosition when confirm is tapped, not when the dialog opened.
                final Dialog dialog = new Dialog(ViewImageActivity.this, R.style.CustomDialogTheme);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.delete_dialog, null);
                dialog.setContentView(dialogLayout);
                dialogLayout.findViewById(R.id.rlConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DeleteImageTask(images.get(currentPosition)).execute();
                        dialog.dismiss();
                    }
                });
                dialogLayout.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.rlBack:
                onBackPressed();
                break;
            case R.id.rlExport:
                // Falls back to the app-named folder on external storage when no export folder is
                // set. The value lives in the static AppPaths.exportDir, so a choice made here is
                // seen by every later reader in the process.
                if (AppPaths.exportDir == null) {
                    AppPaths.exportDir = Environment.getExternalStorageDirectory()
                            + "/" + getResources().getString(R.string.app_name);
                }

                final ArrayList<String> labels = new ArrayList<String>();
                final ArrayList<String> paths = new ArrayList<String>();
                labels.add("Calculator folder (internal memory)");
                paths.add(AppPaths.exportDir);
                // The second entry of getExternalFilesDirs is a secondary volume when one is
                // mounted. Stripping "/Android/data/<package>/files" turns
                // ".../sdcard1/Android/data/<package>/files/Calculator" into
                // ".../sdcard1/Calculator", a folder at that volume's root. If the strip did not
                // match, the path still holds the package name and the option is left out.
                File[] externalDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");
                if (externalDirs != null && externalDirs.length > 1) {
                    String path = new File(externalDirs[1], "").getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");
                    if (!path.contains(getPackageName())) {
                        labels.add("Calculator folder (external sdcard)");
                        paths.add(path);
                    }
                }

                // Picking a row closes the chooser, stores that path as the export folder, creates
                // it if missing and starts MoveImageTask for the current image; the catch only
                // guards starting the task.
                final Dialog chooser = new Dialog(ViewImageActivity.this, R.style.CustomDialogTheme);
                LayoutInflater inflater1 = getLayoutInflater();
                View layout = inflater1.inflate(R.layout.dialog_restore_chooser, null);
                ListView listView = (ListView) layout.findViewById(R.id.lvDirs);
                listView.setAdapter(new PathListAdapter(labels, paths, getApplicationContext()));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        chooser.dismiss();
                        AppPaths.exportDir = paths.get(position);
                        if (AppPaths.exportDir == null) {
                            AppPaths.exportDir = Environment.getExternalStorageDirectory()
                                    + "/" + getResources().getString(R.string.app_name);
                        }
                        File directory = new File(AppPaths.exportDir);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        try {
                            new MoveImageTask(images.get(currentPosition)).execute();
                        } catch (Exception e) {
                        }
                    }
                });

                chooser.setContentView(layout);
                chooser.show();
                break;
            case R.id.btn_slideshow:
                // The bars are hidden first so the slideshow runs full screen; the tick that ends
                // the show brings them back.
                if (topBar.getVisibility() == View.VISIBLE) {
                    toggleBars();
                }
                viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                // Each start builds a new Timer, so pause must cancel both the task and this
                // timer. The one it replaces is cancelled first, and onDestroy cancels the last.
                slideshowTimer.cancel();
                slideshowTimer = new Timer();
                slideshowTask = new SlideshowTimerTask();
                // The first tick comes after slideInterval and the rest follow every slideInterval
                // + shuffleDelay ms. With the default interval and shuffle on, that is 2000 ms,
                // then every 4000 ms. The period is fixed here, so changing shuffle mid-show only
                // takes effect on the next start.
                slideshowTimer.scheduleAtFixedRate(slideshowTask, slideInterval, slideInterval + shuffleDelay);
                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pause:
                slideshowTask.cancel();
                slideshowTimer.cancel();
                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;
            case R.id.flShuffle:
                // Flipping the checkbox fires ShuffleCheckListener, which holds the actual shuffle
                // state, so this button and the checkbox stay in step.
                shuffleCheckBox.setChecked(!shuffleCheckBox.isChecked());
                break;
            case R.id.flRLeft:
                // The page is found by its "iv" tag. Angles keep growing past a full turn without
                // wrapping: four left turns store -360.
                ImageView imgLeft = (ImageView) viewPager.findViewWithTag("iv" + currentPosition);
                String pathLeft = images.get(currentPosition).path;
                float currentLeft = rotations.get(currentPosition);
                currentLeft -= 90f;
                rotations.set(currentPosition, currentLeft);
                rotateImage(pathLeft, currentLeft, imgLeft);
                break;
            case R.id.flRRight:
                ImageView imgRight = (ImageView) viewPager.findViewWithTag("iv" + currentPosition);
                String pathRight = images.get(currentPosition).path;
                float currentRight = rotations.get(currentPosition);
                currentRight += 90f;
                rotations.set(currentPosition, currentRight);
                rotateImage(pathRight, currentRight, imgRight);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog, deletes the file on a background thread, then removes the item from
     * this list and from MainActivity through removeDeleted and closes the viewer.
     */
    public class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        AppLockItem item;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ViewImageActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("It takes a while, depending on file size");
            // Not cancelable, so back cannot dismiss it while the file is being removed.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        public DeleteImageTask(AppLockItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File f = new File(item.path);
            f.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            images.remove(item);
            MainActivity.instance.removeDeleted(item);
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Marks both bars GONE once the fade-out ends; fillAfter only keeps them drawn faded, so
     * without this they would still take touches.
     */
    class HideBarsListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void toggleBars() {
        // Decides by the top bar alone, and both bars share each Animation. Hiding sets a black
        // status bar and fades out; showing restores R.color.status_bar_color and fades in, and
        // the fade-in listener sets both bars VISIBLE when it ends.
        Animation animationOut = AnimationUtils.loadAnimation(ViewImageActivity.activeInstance, android.R.anim.fade_out);
        Animation animationIn = AnimationUtils.loadAnimation(ViewImageActivity.activeInstance, android.R.anim.fade_in);
        animationOut.setFillAfter(true);
        animationIn.setFillAfter(true);
        animationOut.setAnimationListener(new HideBarsListener());
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        if (topBar.getVisibility() == View.VISIBLE) {
            // The status bar color can only be set from Lollipop on, so older releases keep their
            // bar unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }

            topBar.startAnimation(animationOut);
            bottomBar.startAnimation(animationOut);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }

            topBar.startAnimation(animationIn);
            bottomBar.startAnimation(animationIn);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running slideshow so no tick is posted to a destroyed activity, and drops
        // the keep-screen-on flag set in onCreate.
        slideshowTimer.cancel();
        super.onDestroy();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // Clearing the flag lets the face-down action run again once per return to this screen,
        // and the listener removed in onStop is registered again.
        sensorTriggered = false;
        try {
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Maps a file's place under the locker folder to the same relative place under the export
     * folder, filling either folder from its default when unset. With lockerDir L and exportDir E,
     * "L/sub/x.jpg" becomes "E/sub/x.jpg". It runs on MoveImageTask's background thread.
     */
    private void moveToFolder(File file) {
        if (AppPaths.exportDir == null) {
            AppPaths.exportDir = Environment.getExternalStorageDirectory()
                    + "/" + getResources().getString(R.string.app_name);
        }
        File dir = new File(AppPaths.exportDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (AppPaths.lockerDir == null) {
            AppPaths.lockerDir = getFilesDir().getAbsolutePath()
                    + "/locker1762";
        }

        String path = file.getAbsolutePath().replace(AppPaths.lockerDir, AppPaths.exportDir);
        movedFile = new File(path);
        // A rename is tried first and only works within one filesystem. FileUtils.moveFile then
        // copies and deletes across volumes. A failure leaves the source in place, which
        // MoveImageTask checks; the media scan below runs either way.
        if (!file.renameTo(movedFile)) {
            try {
                FileUtils.moveFile(file, movedFile);
            } catch (IOException e) {
            }
        }
        AppLockHelper.notifyMediaScanner(getApplicationContext(), movedFile, "image/*");
    }

    /**
     * Runs the move off the main thread and judges success afterwards by whether the source file
     * is gone, since moveToFolder returns nothing. On success it drops the item here and in
     * MainActivity through removeExported and closes the viewer.
     */
    class MoveImageTask extends AsyncTask<Void, Void, Void> {
        AppLockItem item;

        public MoveImageTask(AppLockItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            moveToFolder(new File(item.path));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Still in the locker: the move failed, and the image stays listed.
            if (new File(item.path).exists()) {
                LockMessages.show(ViewImageActivity.this, "Exception,File Export failed..");
                return;
            }
            images.remove(item);
            MainActivity.instance.removeExported(item);
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Copies the image into a ".noMedia" folder under the app's directory on external storage,
     * then offers the copy through the system share chooser. The copy takes the source file's
     * name, so sharing the same image twice overwrites the earlier copy.
     */
    private void shareImage(final String path) {
        File file = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/" + getPackageName() + "/.noMedia");
        if (!file.exists()) {
            file.mkdirs();
        }
        final String shareFilePath = file.getAbsolutePath() + "/" + new File(path).getName();
        // create a new asycntask for copying
        new AsyncTask<Void, Void, Void>() {
            // With this fixed request code and FLAG_UPDATE_CURRENT each share yields the same
            // PendingIntent, and AlarmManager.set replaces an alarm for a matching PendingIntent,
            // so only the latest share's timer stands.
            private static final int SHARE_REQUEST_CODE = 520;
            ProgressDialog progressDialog;
            boolean copied;

            @Override
            protected void onPreExecute() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressDialog = new ProgressDialog(ViewImageActivity.this);
                } else {
                    progressDialog = new ProgressDialog(ViewImageActivity.this);
                }
                progressDialog.setCancelable(false);
                progressDialog.setMessage("preparing...");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileUtils.copyFile(new File(path), new File(shareFilePath));
                    // Set only when copyFile returns without throwing; onPostExecute reads it on
                    // the main thread after this finishes.
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void xx) {
                // A failed copy is reported instead of being shared.
                if (!copied) {
                    progressDialog.dismiss();
                    LockMessages.show(ViewImageActivity.this, "Share failed. try again");
                    return;
                }
                try {
                    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The alarm starts ClearCacheService 300 * 1000 ms, five minutes, after the
                    // share, on wall-clock time and waking the device if needed.
                    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300 * 1000, PendingIntent.getService(getApplicationContext(), SHARE_REQUEST_CODE, new Intent(getApplicationContext(), ClearCacheService.class), PendingIntent.FLAG_UPDATE_CURRENT));
                    progressDialog.dismiss();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareFilePath)));
                    startActivity(Intent.createChooser(shareIntent, "Share image using"));
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Runs on the Timer's own thread at each tick and only forwards the work to the UI thread.
     */
    class SlideshowTimerTask extends TimerTask {
        public void run() {
            ViewImageActivity.this.runOnUiThread(new SlideshowTick());
        }

        class SlideshowTick implements Runnable {
            @Override
            public void run() {
                // A tick first checks whether the slideshow has shown the last image (a shuffled
                // one runs until paused). If so it cancels both the task and the timer, shows the
                // bars again and swaps the pause button back to play. Views are touched here,
                // which is why the tick is posted through runOnUiThread.
                if (!shuffleEnabled && currentPosition >= imageCount - 1) {
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    if (topBar.getVisibility() != View.VISIBLE) {
                        toggleBars();
                    }
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                } else {
                    if (shuffleEnabled) {
                        try {
                            // nextInt throws when the image count is 0, and the catch skips that
                            // tick; a random pick may also land on the page already shown.
                            currentPosition = random.nextInt(imageCount);
                            viewPager.setCurrentItem(currentPosition, true);
                        } catch (Exception e) {
                        }
                    } else {
                        // Each tick moves to the next page; the tick after the last image ends
                        // the slideshow.
                        viewPager.setCurrentItem(++currentPosition, true);
                    }
                }
            }
        }
    }

    /**
     * Fired by both the checkbox and the shuffle button; it shows "Shuffle Images ON" or "OFF"
     * through LockMessages and sets the flag and delay the slideshow and the next and previous
     * buttons read.
     */
    class ShuffleCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            LockMessages.show(ViewImageActivity.this, "Shuffle Images " + (isChecked ? "ON" : "OFF"));
            shuffleEnabled = isChecked;
            shuffleDelay = isChecked ? 2000 : 0;
        }
    }

    /**
     * After the activity stops, closes this viewer and MainActivity when a call is active or
     * another package is in the foreground. It also opens CalculatorActivity when the screen is
     * off. While this app is still in front and no call is active, nothing closes unless the
     * screen is off, and any exception is caught and printed.
     */
    class LockCheckTask extends TimerTask {
        public void run() {
            try {
                if (!AppLockHelper.isInCall(telephonyManager)) {
                    if (AppLockHelper.getForegroundPackage(getApplicationContext())
                            .equals(getPackageName())) {
                    } else {
                        MainActivity.instance.finish();
                        finish();
                    }
                } else {
                    MainActivity.instance.finish();
                    finish();
                }
                // Checked even after the finishes above, so a stop caused by the screen turning
                // off also starts CalculatorActivity.
                if (!AppLockHelper.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                    MainActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
