/*
 * Shared base for the app's game screens. It fetches the SoundManager on create and listens to the
 * accelerometer only while the activity is resumed. It turns one strong enough reading into one
 * call to the subclass's onShake. It also offers a timed mSleeping flag driven through mHandler,
 * one Random for all screens, the default shared preferences, and a choice among three resource
 * ids by display size. Because a shake unregisters the listener, a subclass must call
 * registerShake again before it can get the next one.
 */
package com.taldetor.android.numbers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;

import com.taldetor.android.numbers.R;
import com.taldetor.android.numbers.SoundManager;

import java.util.Random;

public abstract class BaseActivity extends Activity {

    /**
     * One generator for every screen, created once per process.
     */
    protected static final Random RANDOM = new Random();

    private static final int SLEEP_DURATION = 500;

    /** Acceleration, in multiples of gravity, above which the device counts as shaken. */
    private static final float SHAKE_THRESHOLD = 2.0f;

    /**
     * Created with the activity, so it posts to the looper of the thread that built it, the main
     * thread.
     */
    protected final Handler mHandler = new Handler();
    protected SoundManager mSoundManager;
    /**
     * Set true by sleepForAWhile and back to false by the runnable it posts SLEEP_DURATION ms
     * later.
     */
    protected boolean mSleeping;

    private final SensorEventListener mShakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Length of the acceleration vector in units of g. Example: values (30, 0, 9.8) give
            // sqrt(996.04) ≈ 31.56, and 31.56 / 9.81 ≈ 3.2, which counts as a shake; a phone lying
            // still gives about 1.0.
            double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            if (force > SHAKE_THRESHOLD) {
                // One shake is reported once; onShake registers the listener again when it is ready.
                unregisterShake();
                onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSoundManager = SoundManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerShake();
    }

    @Override
    protected void onPause() {
        // Unregister before super.onPause so that no readings reach onShake while the screen is
        // not in front.
        unregisterShake();
        super.onPause();
    }

    public abstract void onShake();

    protected void registerShake() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer nothing is registered, and onShake is never called.
        if (accelerometer != null) {
            sensorManager.registerListener(mShakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterShake() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mShakeListener);
    }

    /** Ignores taps and shakes for a short while, see mSleeping. */
    protected void sleepForAWhile() {
        mSleeping = true;
        // Each call posts its own runnable, and a later call does not cancel an earlier one, so
        // the flag clears 500 ms after the earliest call that is still pending.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSleeping = false;
            }
        }, SLEEP_DURATION);
    }

    /** The settings that the preferences screen writes. */
    protected SharedPreferences getPreferences() {
        // Takes no mode, unlike Activity.getPreferences(int), which reads a file private to one
        // activity; this one reads the app-wide default file.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected boolean isEnglishDefault() {
        // True only when the resource string is exactly "en"; the value comes from the resources
        // of the current locale.
        return "en".equals(getString(R.string.language_default_value));
    }

    /** Picks the variant of a resource made for a 480x320, 800x480 or 854x480 display. */
    protected int getResource(int resId480x320, int resId800x480, int resId854x480) {
        Display display = getWindowManager().getDefaultDisplay();
        // The longer side decides, so portrait and landscape pick the same variant. Example: 470
        // gives 480x320, 800 gives 800x480, and 854 or any size above 800 gives 854x480.
        int longSide = Math.max(display.getWidth(), display.getHeight());
        if (longSide <= 480) {
            return resId480x320;
        } else if (longSide <= 800) {
            return resId800x480;
        }
        return resId854x480;
    }
}
