/*
 * Exercises NumbersActivity through its buttons, its preferences and a simulated accelerometer.
 * start() builds and resumes the activity and hands it window focus, after which the first
 * number's sound is expected. tap() clicks and then idles the main looper for a second, so the
 * next tap is not dropped. The shake test registers a fake accelerometer before start(), so
 * BaseActivity finds one in onResume, then sends readings strong enough to count as shakes.
 */
package com.taldetor.android.numbers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.android.numbers.PlayedSounds;
import com.taldetor.android.numbers.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class NumbersActivityTest {

    private NumbersActivity mActivity;

    @Before
    public void setUp() throws Exception {
        PlayedSounds.reset();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(NumbersActivity.class).setup().get();
        // Given by hand; the tests expect the first number's sound only after this.
        mActivity.onWindowFocusChanged(true);
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // Taps close together are dropped; let the pause run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String number() {
        return ((TextView) mActivity.findViewById(R.id.num)).getText().toString();
    }

    @Test
    public void stepsThroughTheRangeWithWrapAround() {
        start();
        // The default range starts at 1; the test expects it to end at 20.
        assertEquals("1", number());
        tap(R.id.next);
        assertEquals("2", number());
        // Trace: 2 goes to 1, then wraps below the first number to 20; the next tap then wraps 20
        // back to 1.
        tap(R.id.prev);
        tap(R.id.prev);
        assertEquals("20", number());
        tap(R.id.next);
        assertEquals("1", number());
    }

    @Test
    public void playsTheNumberOnShowAndOnTapUnlessTapSoundIsOff() throws Exception {
        start();
        // Sound names join the language and the number, as en_1 here and fr_10 in
        // PreferencesActivityTest.
        assertTrue(PlayedSounds.played("en_1"));

        PlayedSounds.clear();
        tap(R.id.num);
        assertTrue(PlayedSounds.played("en_1"));

        // commit writes at once, so the next tap already sees the setting switched off.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean("play_sound_on_click", false).commit();
        PlayedSounds.clear();
        tap(R.id.num);
        assertFalse(PlayedSounds.played("en_1"));
    }

    @Test
    public void aShakeGoesToNightWithStarsThenTheSmallNumberThenDay() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before start(), because without it getDefaultSensor returns null and no shake
        // listener is registered.
        shadowSensors.addSensor(accelerometer);
        start();
        // Two taps make the number 3, which the star count and the small number check below.
        tap(R.id.next);
        tap(R.id.next);
        View root = mActivity.findViewById(R.id.root);
        View day = mActivity.findViewById(R.id.num);
        View small = mActivity.findViewById(R.id.small_num);
        ViewGroup stars = (ViewGroup) mActivity.findViewById(R.id.stars);

        shake(shadowSensors, accelerometer);
        assertTrue(PlayedSounds.played("magic_bell"));
        assertEquals(View.GONE, day.getVisibility());
        // The default display's long side is 470: the 480x320 variant.
        assertEquals(R.drawable.numbers_dark_480x320, shadowOf(root.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, stars.getVisibility());
        // Three visible stars, matching the number 3.
        assertEquals(3, visibleStars(stars));
        assertEquals(View.INVISIBLE, small.getVisibility());

        // The second shake shows the small number, and the third returns to day.
        shake(shadowSensors, accelerometer);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals("3", ((TextView) small).getText().toString());

        shake(shadowSensors, accelerometer);
        assertEquals(View.VISIBLE, day.getVisibility());
        assertEquals(R.drawable.numbers_bg_480x320, shadowOf(root.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, stars.getVisibility());
    }

    private void shake(ShadowSensorManager sensors, Sensor accelerometer) {
        // (30, 0, 9.8) gives about 3.2 g, above BaseActivity's threshold of 2.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {30f, 0f, 9.8f}).build());
        // A shake unregisters the listener; idling lets posted work run, such as registering the
        // listener again, before the next shake is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Stars are laid out as rows of wrappers, each holding one star view as its first child; only
     * VISIBLE ones count.
     */
    private static int visibleStars(ViewGroup stars) {
        int count = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) stars.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (((ViewGroup) row.getChildAt(j)).getChildAt(0).getVisibility() == View.VISIBLE) {
                    count++;
                }
            }
        }
        return count;
    }
}
