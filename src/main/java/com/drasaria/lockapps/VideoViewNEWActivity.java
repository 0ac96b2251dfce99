/*
 * Plays a video full screen from a URI passed in the "videoPath" extra, keeping the screen on
 * while this screen exists. Across a recreation it saves the play position and playing state and
 * restores them in onCreate. When the screen stops, a check one second later closes the main
 * screen and this one if a call is active or another app is in front, and opens the calculator
 * screen if the display is off. When the face-down setting is on, an accelerometer listener runs
 * one chosen action (home screen, launch an app, or open a URL) the first time the device lies
 * face down after each resume.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.MediaController;
import android.widget.VideoView;

import calculator.applock.AppLockHelper;
import com.calculatorvault.hideapps.photosvideos.R;

import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class VideoViewNEWActivity extends Activity {
    String videoPath;
    private MediaController mediaController;
    /**
     * Chosen face-down action from preferences: 0 opens the home screen, 1 launches a saved
     * package, 2 opens a saved URL.
     */
    public int selectedPos;
    VideoView videoView;

    PowerManager powerManager;
    /**
     * Latch so the face-down action runs once per resume; onResume clears it.
     */
    boolean faceDownTriggered;
    SensorManager sensorManager;
    Sensor sensor;
    TelephonyManager telephonyManager;

    SharedPreferences prefs;
    String url;

    private SensorEventListener sensorListener = new FaceDownSensorListener();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Sensor updates stop while hidden and resume in onResume.
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        // The one-second delay lets whatever replaced this screen come to the front before the
        // check reads the foreground package.
        if (telephonyManager != null) {
            AppLockHelper.runOnceAfter(new ProtectionCheckTask(), 1000);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during playback; onDestroy clears the flag again.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_new);
        View view = findViewById(R.id.viewNightMode);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppLockHelper.applyNightMode(view);

        videoView = (VideoView) findViewById(R.id.videoView1);
        videoPath = getIntent().getStringExtra("videoPath");

        // The controller takes back-key events while it has focus, so it finishes the screen
        // itself and then still passes the key on to the default handling.
        mediaController = new MediaController(VideoViewNEWActivity.this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(mediaController);

        int videoPosition = 0;
        boolean isPlaying = false;
        // A fresh start plays from 0; after a recreation the saved position is sought and playback
        // resumes only if it was playing, so a paused video stays paused at, for example, 42000
        // ms.
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getInt("videoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        } else {
            videoView.start();
        }
        videoView.seekTo(videoPosition);
        if (isPlaying) {
            videoView.start();
        }
        try {
            boolean faceDown = prefs.getBoolean("faceDown", false);
            if (faceDown) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // With no accelerometer, get(0) throws and the catch leaves face-down detection
                // off.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate when the screen is recreated.
        outState.putInt("videoPosition", videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", videoView.isPlaying());
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        faceDownTriggered = false;
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View rippleView) {
            onBackPressed();
        }
    }

    /**
     * Runs once on a timer thread; any exception, such as one from a null main screen instance,
     * ends the check silently and skips the remaining calls.
     */
    class ProtectionCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // phone call
                if (AppLockHelper.isInCall(telephonyManager)
                        || !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    finish();
                }
                // Checked after the condition above, so with the display off the calculator screen
                // opens even if the screens were already finished.
                if (!AppLockHelper.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                    MainActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    class FaceDownSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is acceleration along the axis out of the screen, about -9.8 when the
                // display faces down.
                float z = event.values[2];

                // react once when the device lies face down; onResume re-arms it
                if ((z <= 9 || z >= 10) && z > -10 && z < -9 && !faceDownTriggered) {
                    faceDownTriggered = true;
                    if (selectedPos == 1) {
                        AppLockHelper.launchApp(getApplicationContext(), getPackageManager()
                                , prefs.getString("Package_Name", null));
                    }
                    if (selectedPos == 2) {
                        url = prefs.getString("URL_Name", null);
                        // A missing "URL_Name" yields null and the resulting exception is
                        // swallowed below.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (selectedPos == 0) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK opens the home screen in its own task, in front of the player.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                }
            } catch (Exception e1) {
            }
        }

    }

}
