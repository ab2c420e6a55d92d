/*
 * Poses subtraction tasks drawn as apples: the player sees minuend - subtrahend = ? and picks the
 * result from four consecutive numbers. onResume builds a weighted pool of minuends from the
 * preferred range. doShowNextTask draws a task from that pool, fills the four answer buttons and
 * lays out one apple per unit of the minuend. The last subtrahend apples have their whole-apple
 * layer hidden after a delay, which uncovers the cores, so the answer is the number of whole
 * apples left. Answer taps go through onClick, which ignores them while mSleeping is set.
 */
package com.taldetor.android.numbers.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.android.numbers.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtractionActivity extends TaskActivity implements View.OnClickListener {

    /**
     * At most this many apples go in the first row; the rest go in the second.
     */
    private static final int MAX_ROW_ITEMS = 10;
    private static final int ANIMATION_DELAY = 1000;
    private TextView mTaskView;
    private int mMinuend;
    private int mSubtrahend;
    private int mResult;
    private LinearLayout mRow1;
    private LinearLayout mRow2;
    private TextView mNum1;
    private TextView mNum2;
    private TextView mNum3;
    private TextView mNum4;
    /**
     * These bitmaps are decoded only so their widths can be read when choosing an apple size.
     */
    private Bitmap mApple1;
    private Bitmap mApple2;
    private Bitmap mApple3;
    private List<Integer> mNumbers = new ArrayList<Integer>();
    private int mMaxMinuendValue;
    private SharedPreferences mPreferences;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        setContentView(R.layout.subtraction);
        
        mRow1 = (LinearLayout) findViewById(R.id.apples_row1);
        mRow2 = (LinearLayout) findViewById(R.id.apples_row2);
        mTaskView = (TextView) findViewById(R.id.task);
        mNum1 = (TextView) findViewById(R.id.num_1);
        mNum2 = (TextView) findViewById(R.id.num_2);
        mNum3 = (TextView) findViewById(R.id.num_3);
        mNum4 = (TextView) findViewById(R.id.num_4);
        mNum1.setOnClickListener(this);
        mNum2.setOnClickListener(this);
        mNum3.setOnClickListener(this);
        mNum4.setOnClickListener(this);
        
        mApple1 = BitmapFactory.decodeResource(getResources(), R.drawable.apple_1); 
        mApple2 = BitmapFactory.decodeResource(getResources(), R.drawable.apple_2); 
        mApple3 = BitmapFactory.decodeResource(getResources(), R.drawable.apple_3); 
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only the upper bound of the start-end range is used, so the default 0-10 gives a largest
        // minuend of 10.
        mMaxMinuendValue = Integer.parseInt(mPreferences.getString("range_for_subtraction", "0-10").split("-")[1]);
        mNumbers.clear();
        // Numbers above half the maximum are added twice to favour larger minuends. For a maximum
        // of 10, the numbers 1 to 5 appear once and 6 to 10 twice, 15 entries in all.
        for (int i = 1; i <= mMaxMinuendValue; i++) {
            mNumbers.add(i);
            if (i > mMaxMinuendValue / 2) {
                mNumbers.add(i);
            }
        }
        
        doShowNextTask();
    }

    @Override
    public void onClick(View v) {
        // Taps during the sleep period are ignored. Otherwise the tapped value is judged against
        // mResult, and the button is animated whether the answer is right or wrong.
        if (!mSleeping) {
            sleepForAWhile();
            int selected = getIntValue((TextView) v);
            if (selected == mResult) {
                onCorrectAnswer(true);
            } else {
                onIncorrectAnswer();
            }
            animateAnswer(v);
        }
    }

    @Override
    public void onShake() {
    }
    
    @Override
    protected void showNextTask() {
        // The current task stays on screen for 1.5 s before the next one replaces it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doShowNextTask();
            }
        }, 1500);
    }
    
    private void doShowNextTask() {
        Collections.shuffle(mNumbers);
        mMinuend = mNumbers.get(0);
        // nextInt(mMinuend + 1) yields 0 to mMinuend, so the result is never negative.
        mSubtrahend = RANDOM.nextInt(mMinuend + 1);
        mTaskView.setText(mMinuend + " - " + mSubtrahend + " = ?");
        mResult = mMinuend - mSubtrahend;
        showAnswers();
        showFruits();
    }

    @Override
    protected String getAudioHintFileName() {
        return "findsolution";
    }

    private void showAnswers() {
        // Gives four consecutive choices starting up to three below the result, never below 0, so
        // the result is always among them. For a result of 5 and a draw of 2 the buttons read 3,
        // 4, 5 and 6. For a result of 1 and a draw of 3 the start clamps to 0, giving 0 to 3.
        int firstValue = Math.max(0, mResult - RANDOM.nextInt(4));
        mNum1.setText("" + firstValue);
        mNum2.setText("" + (firstValue + 1));
        mNum3.setText("" + (firstValue + 2));
        mNum4.setText("" + (firstValue + 3));
    }
    
    private void showFruits() {
        mRow1.removeAllViews();
        mRow2.removeAllViews();
        
        ResourceSet resourceSet = getResourceSet();
        
        // Each apple is a frame with the core underneath and the whole apple on top, so hiding the
        // top layer reveals the core.
        for (int i = 0; i < mMinuend; i ++) {
            FrameLayout frame = new FrameLayout(this);
            frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView bg;
            bg = new ImageView(this);
            bg.setImageResource(resourceSet.mSubtrahendResId);
            frame.addView(bg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                         ViewGroup.LayoutParams.WRAP_CONTENT));
            final ImageView fg = new ImageView(this);
            fg.setImageResource(resourceSet.mMinuendResId);
            frame.addView(fg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                         ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the last mSubtrahend apples are eaten, and mSubtrahend is at least 1 whenever
            // this branch runs. Because i - mResult stays below mSubtrahend, the integer division
            // gives 0 and every delay is 1500 ms. For 7 - 3, apples 4, 5 and 6 are all hidden
            // together after 1.5 s.
            if (i >= mResult) {
                long delay = (long) (1500.0 * ((i - mResult) / mSubtrahend + 1));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fg.setVisibility(View.GONE);
                    }
                }, delay);
            }
            if (i < MAX_ROW_ITEMS) {
                mRow1.addView(frame);
            } else {
                mRow2.addView(frame);
            }
        }
        
        // The bite sound plays after one second, and only when at least one apple is eaten.
        if (mSubtrahend > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSoundManager.playSound("bite_into_apple");
                }
            }, ANIMATION_DELAY);
        }
    }

    /**
     * Picks the first apple size that fits the screen width, trying apple_1, then 2, then 3, and
     * falling back to apple_4 without a check. apple_1 must fit all mMinuend apples side by side,
     * while sizes 2 and 3 only need to fit the wider row of at most ten. For example, with a 480
     * px screen and 60 px apples, a minuend of 7 needs 420 px and fits.
     */
    private ResourceSet getResourceSet() {
        int width = getScreenWidth();
        ResourceSet resourceSet;
        if (mMinuend * mApple1.getWidth() < width) {
            resourceSet = new ResourceSet(R.drawable.apple_1, R.drawable.apple_1_core);
        } else if (Math.min(MAX_ROW_ITEMS, mMinuend) * mApple2.getWidth() < width) {
            resourceSet = new ResourceSet(R.drawable.apple_2, R.drawable.apple_2_core);
        } else if (Math.min(MAX_ROW_ITEMS, mMinuend) * mApple3.getWidth() < width) {
            resourceSet = new ResourceSet(R.drawable.apple_3, R.drawable.apple_3_core);
        } else {
            resourceSet = new ResourceSet(R.drawable.apple_4, R.drawable.apple_4_core);
        }
        return resourceSet;
    }

    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }
    
    /**
     * Pairs the whole-apple drawable, drawn on top, with the core drawable that shows once the top
     * layer is hidden.
     */
    private class ResourceSet {
        
        public int mMinuendResId;
        public int mSubtrahendResId;
        
        public ResourceSet(int mMinuendResId, int mSubtrahendResId) {
            this.mMinuendResId = mMinuendResId;
            this.mSubtrahendResId = mSubtrahendResId;
        }
    }
}
