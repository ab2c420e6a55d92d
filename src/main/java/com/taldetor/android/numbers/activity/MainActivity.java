/*
 * Menu screen whose four buttons each start one of the numbers, subtraction, memory and
 * preferences screens through an explicit Intent.
 */
package com.taldetor.android.numbers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldetor.android.numbers.R;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        opensOnClick(R.id.numbers_button, NumbersActivity.class);
        opensOnClick(R.id.subtraction_button, SubtractionActivity.class);
        opensOnClick(R.id.memory_button, MemoryActivity.class);
        opensOnClick(R.id.preferences, PreferencesActivity.class);
    }

    /**
     * activity is final so that the anonymous listener can capture it; every tap builds a new
     * Intent, so repeated taps start the screen again.
     */
    private void opensOnClick(int buttonId, final Class<? extends Activity> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }
}
