/*
 * Shows one number at a time from a range set in preferences, with arrows to step through the
 * range and spoken sounds for each number. By day the number is drawn large. Each shake moves a
 * cycle: night mode, where a grid of up to twenty stars shows the number as a count, then a small
 * digit over the stars, then day again. mNumbers and mIndex hold the range and the current
 * position, and every display and sound method reads them. Taps go through the inner
 * OnClickListener, which ignores them while mSleeping is set.
 */
package com.taldetor.android.numbers.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.android.numbers.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NumbersActivity extends BaseActivity {

    private static final int SHUFFLE_MENU = Menu.FIRST + 4;
    /**
     * The star grid is 4 by 5, so night mode can count up to 20; any larger number shows all the
     * stars.
     */
    private static final int ROWS = 4;
    private static final int COLS = 5;
    
    private View mRoot;
    private TextView mNumber;
    private TextView mSmallNumber;
    private ImageView mNext;
    private ImageView mPrevious;
    private ViewGroup mStarsContainer;
    /**
     * Position of the shown number in mNumbers, kept within 0 to size - 1 by showNext and
     * showPrevious.
     */
    private int mIndex = 0;
    private List<ImageView> mStars = new ArrayList<ImageView>();
    private List<Integer> mNumbers = new ArrayList<Integer>();
    /**
     * Makes the number sound play on the first window focus only.
     */
    private boolean mInitialized;
    private boolean mNightMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numbers);
        
        mRoot = findViewById(R.id.root);
        mNumber = (TextView) findViewById(R.id.num);
        mSmallNumber = (TextView) findViewById(R.id.small_num);
        mPrevious = (ImageView) findViewById(R.id.prev);
        mNext = (ImageView) findViewById(R.id.next);
        mStarsContainer = (ViewGroup) findViewById(R.id.stars);
        
        // The stars are built once here; updateStars only toggles their visibility.
        initStars();
        
        mPrevious.setOnClickListener(new OnClickListener() {
            public void doOnClick() {
                showPrevious();
            }
        });
        mNext.setOnClickListener(new OnClickListener() { 
            public void doOnClick() {
                showNext();
            }
        });
        
        // Tapping the large number or the star grid speaks the current number.
        OnClickListener playSoundOnClick = new OnClickListener() {
            public void doOnClick() {
                playSoundOnClick();
            }
        };
        mNumber.setOnClickListener(playSoundOnClick);
        mStarsContainer.setOnClickListener(playSoundOnClick);
        
        switchToDay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSoundManager.loadNumberSounds(getLanguage());
        // initRange rebuilds the range and returns to its first number each time the activity
        // resumes.
        initRange();
        updateView();
    }

    private void initStars() {
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                           LinearLayout.LayoutParams.FILL_PARENT, 1);
        for (int i = 0; i < ROWS; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(lp);
            for (int j = 0; j < COLS; j++) {
                LinearLayout cell = new LinearLayout(this);
                cell.setLayoutParams(lp);
                cell.setGravity(Gravity.CENTER);
                
                ImageView star = new ImageView(this);
                star.setImageResource(R.drawable.star1);
                star.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                   LinearLayout.LayoutParams.WRAP_CONTENT));
                cell.addView(star);
                row.addView(cell);
                // mStars is filled in row-major order, so the first n stars fill the grid row by
                // row.
                mStars.add(star);
            }
            mStarsContainer.addView(row);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, SHUFFLE_MENU, 1, getString(R.string.shuffle));
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == SHUFFLE_MENU) {
            // Shuffling keeps mIndex, so the number shown becomes whatever now sits at that
            // position.
            Collections.shuffle(mNumbers);
            updateView();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !mInitialized) {
            playSoundOnShow();
            mInitialized = true;
        }
    }
    
    public void onShake() {
        // Shakes during the sleep period are ignored. Otherwise the shake goes from day to night
        // with stars only, from night to the small digit over the stars, and from there back to
        // day. registerShake is called after the change.
        if (!mSleeping) {
            sleepForAWhile();
            mSoundManager.playSound("magic_bell");
            if (!mNightMode) {
                switchToNight();
            } else if (!mSmallNumber.isShown()) {
                mSmallNumber.setVisibility(View.VISIBLE);
            } else {
                switchToDay();
            }
            updateNumber();
            registerShake();
        }
    }
    
    private void updateView() {
        updateNumber();
        if (mNightMode) {
            // The stars only need refreshing while they are visible in night mode; switchToNight
            // refreshes them on entry.
            updateStars();
        }
    }

    private void updateNumber() {
        mNumber.setText("" + mNumbers.get(mIndex));
        mSmallNumber.setText("" + mNumbers.get(mIndex));
        mSmallNumber.invalidate();
    }

    private void updateStars() {
        Integer num = mNumbers.get(mIndex);
        for (int i = 0; i < mStars.size(); i ++) {
            ImageView star = mStars.get(i);
            star.clearAnimation();
            // Shows the first num stars and hides the rest. The number 7 shows one full row of
            // five and two stars of the next row, and 0 shows none.
            if (i < num) {
                star.setVisibility(View.VISIBLE);
            } else {
                star.setVisibility(View.GONE);
            }
        }
    }
    
    private void showNext() {
        // Stepping past the last number wraps to the first; showPrevious wraps the other way.
        mIndex ++;
        if (mIndex >= mNumbers.size()) {
            mIndex = 0;
        }
        updateView();
        playSoundOnShow();
    }
    
    private void showPrevious() {
        mIndex --;
        if (mIndex < 0) {
            mIndex = mNumbers.size() - 1;
        }
        updateView();
        playSoundOnShow();
    }

    private void playSound() {
        // Sound names join the language and the number, so language L and number 7 give L_7.
        mSoundManager.playSound(getLanguage() + "_" + mNumbers.get(mIndex));
    }
    
    private String getLanguage() {
        return getPreferences().getString("language", getString(R.string.language_default_value));
    }
    
    private void playSoundOnShow() {
        // Both sound settings default to on when unset.
        if (getPreferences().getBoolean("play_sound_on_show", true)) {
            playSound();
        }
    }
    
    private void playSoundOnClick() {
        if (getPreferences().getBoolean("play_sound_on_click", true)) {
            playSound();
        }
    }
    
    private void initRange() {
        mNumbers.clear();
        // The range is stored as start-end: the default 1-20 yields the numbers 1 to 20 inclusive,
        // twenty in all.
        String[] values = getPreferences().getString("range_for_learning", "1-20").split("-");
        int start = Integer.parseInt(values[0]);
        int end = Integer.parseInt(values[1]);
        for (int i = start; i <= end; i++) {
            mNumbers.add(i);
        }
        // The index resets so that it cannot point past the end of a smaller new range.
        mIndex = 0;
        updateView();
    }
    
    private void switchToNight() {
        mNightMode = true;
        // getResource returns one of the three background variants passed to it.
        mRoot.setBackgroundResource(getResource(R.drawable.numbers_dark_480x320, 
                                                R.drawable.numbers_dark_480x800, 
                                                R.drawable.numbers_dark_480x854));
        mNext.setImageResource(R.drawable.sign_right_dark);
        mPrevious.setImageResource(R.drawable.sign_left_dark);
        mNumber.setVisibility(View.GONE);
        // The small digit starts hidden in night mode, and the next shake shows it.
        mSmallNumber.setVisibility(View.INVISIBLE);
        mStarsContainer.setVisibility(View.VISIBLE);
        updateStars();
    }
    
    private void switchToDay() {
        mNightMode = false;
        mRoot.setBackgroundResource(getResource(R.drawable.numbers_bg_480x320, 
                                                R.drawable.numbers_bg_480x800, 
                                                R.drawable.numbers_bg_480x854));
        mNext.setImageResource(R.drawable.sign_right);
        mPrevious.setImageResource(R.drawable.sign_left);
        mNumber.setVisibility(View.VISIBLE);
        mSmallNumber.setVisibility(View.INVISIBLE);
        mStarsContainer.clearAnimation();
        mStarsContainer.setVisibility(View.GONE);
    }
    
    /**
     * Debouncing base for this activity's tap targets. onClick is final and runs doOnClick only
     * when mSleeping is not set, calling sleepForAWhile first.
     */
    private abstract class OnClickListener implements View.OnClickListener {
        
        public final void onClick(View v) {
            if (!mSleeping) {
                sleepForAWhile();
                doOnClick();
            }
        }
        
        protected abstract void doOnClick();
        
    }
}
