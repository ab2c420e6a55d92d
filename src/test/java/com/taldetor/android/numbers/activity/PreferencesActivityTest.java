/*
 * Sets the language and the range through the real ListPreferences of the settings screen, then
 * starts NumbersActivity to check that it reads both. The first number shown is the low end of the
 * range, spoken in the chosen language.
 */
package com.taldetor.android.numbers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.widget.TextView;

import com.taldetor.android.numbers.PlayedSounds;
import com.taldetor.android.numbers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Before
    public void setUp() throws Exception {
        PlayedSounds.reset();
    }

    @Test
    public void theSetLanguageAndRangeReachTheNumbersScreen() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((ListPreference) settings.findPreference("language")).setValue("fr");
        ((ListPreference) settings.findPreference("range_for_learning")).setValue("10-20");

        // ListPreference.setValue stored both values in the default shared preferences, which is
        // how they reach this activity.
        NumbersActivity numbers = Robolectric.buildActivity(NumbersActivity.class).setup().get();
        numbers.onWindowFocusChanged(true);
        assertEquals("10", ((TextView) numbers.findViewById(R.id.num)).getText().toString());
        assertTrue(PlayedSounds.played("fr_10"));
    }
}
