/*
 * Builds the settings screen from the preferences XML; PreferenceActivity stores each change in
 * the default shared preferences, which BaseActivity.getPreferences reads.
 */
package com.taldetor.android.numbers.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.taldetor.android.numbers.R;

/** The settings screen; the other screens read its values from the default shared preferences. */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
