/*
 * Shows one of 42 drawables named pic_1 to pic_42, chosen from the static index, and closes itself
 * when the picture is tapped.
 */
package com.taldetor.android.numbers.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.taldetor.android.numbers.R;

/** Shows a reward picture; TaskActivity raises index before it starts this activity. */
public class ImageActivity extends Activity {

    private static final int PICTURES = 42;

    /**
     * Static, so it lives as long as the process and is not saved with the activity.
     */
    public static int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);

        ImageView image = (ImageView) findViewById(R.id.image);
        // index 1 shows pic_1; after pic_42 the pictures come round again.
        int picture = (index + PICTURES - 1) % PICTURES + 1;
        image.setImageResource(getResources().getIdentifier("pic_" + picture, "drawable", getPackageName()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
