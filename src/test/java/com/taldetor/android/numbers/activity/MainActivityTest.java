/*
 * Finds the launcher activity through the package manager's launch Intent, then builds and resumes
 * it. It taps each menu button and checks which screen the tap asks for. Each screen is then built
 * from the very Intent the tap produced, so a screen that fails to start also fails the test.
 */
package com.taldetor.android.numbers.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldetor.android.numbers.PlayedSounds;
import com.taldetor.android.numbers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        PlayedSounds.reset();
    }

    @Test
    public void theLauncherStartsTheMenuWhichOpensEachScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.taldetor.android.numbers");
        Activity menu = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        opens(menu, R.id.numbers_button, NumbersActivity.class);
        opens(menu, R.id.subtraction_button, SubtractionActivity.class);
        opens(menu, R.id.memory_button, MemoryActivity.class);
        opens(menu, R.id.preferences, PreferencesActivity.class);
    }

    private static void opens(Activity menu, int buttonId, Class<? extends Activity> screen) {
        menu.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the Intent it returns, so each call sees only the one its
        // own click started.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(screen, started).setup();
    }
}
