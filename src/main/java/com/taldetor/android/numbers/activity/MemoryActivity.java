/*
 * Runs a memory game in which the player turns up hidden digits on a grid of clouds and matches
 * equal pairs. newGame reads the grid size from preferences and deals a shuffled list that holds
 * each chosen digit twice. It builds one TextView per cell, whose id is that cell's index in the
 * list and whose tag is its digit. onClick moves the pair state held in mFirstOpened and
 * mSecondOpened, and checkOpened compares tags and removes matched cells. Once every cell is
 * removed, onGameOver plays one of three rotating sun animations and waits for a tap on the board
 * to deal again; onResume also deals a fresh board, so each return to the activity restarts the
 * game.
 */
package com.taldetor.android.numbers.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.android.numbers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MemoryActivity extends BaseActivity implements View.OnClickListener {
    
    private static final int PADDING = 5;
    private LinearLayout mContainer;
    private int mRows;
    private int mCols;
    /**
     * Pool of the ten digits that pairs are picked from. It is shuffled in place on every deal,
     * which the fixed-size list allows because only the order of its elements changes.
     */
    private List<Integer> mNumbers = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    /**
     * The first and second face-up cells of the current turn, null while fewer are open. Both are
     * cleared after a match, and after a mismatch both stay face up until the next tap.
     */
    private TextView mFirstOpened;
    private TextView mSecondOpened;
    /**
     * Cells removed by matches, two per match; the game is over when this reaches mRows * mCols.
     */
    private int mRemovedCellsCounter;
    private View mSun1Bg;
    private View mSun1Fg;
    private View mSun2Bg;
    private View mSun2Fg;
    /**
     * Counts finished games to rotate the win animation. newGame does not reset it, so the
     * animations keep cycling from one game to the next.
     */
    private int mAnimationCounter;
    private View mSun3Bg;
    private View mSun3Fg;
    private boolean mAudioHintPlayed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory);
        
        mContainer = (LinearLayout) findViewById(R.id.container);
        mSun1Bg = findViewById(R.id.sun1_bg);
        mSun1Fg = findViewById(R.id.sun1_fg);
        mSun2Bg = findViewById(R.id.sun2_bg);
        mSun2Fg = findViewById(R.id.sun2_fg);
        mSun3Bg = findViewById(R.id.sun3_bg);
        mSun3Fg = findViewById(R.id.sun3_fg);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        newGame();
    }
    
    @Override
    public void onClick(View v) {
        // Three cases. With nothing open, the tap opens the first cell. With one open, a tap on
        // another cell opens the second and checks the pair, while a repeat tap on the same cell
        // is ignored. With two open (a mismatch left face up), both are closed and the tap starts
        // a new turn. Matched cells lose their listener, so they never reach this method.
        TextView tv = (TextView) v;
        if (mFirstOpened == null) {
            mFirstOpened = tv;
            open(tv);
            mSoundManager.playSound("drip");
        } else if (mSecondOpened == null) {
            if (mFirstOpened.getId() != tv.getId()) {
                mSecondOpened = tv;
                open(tv);
                checkOpened();
            }
        } else {
            close(mFirstOpened);
            close(mSecondOpened);
            mSecondOpened = null;
            mFirstOpened = tv;
            open(tv);
            mSoundManager.playSound("drip");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        SubMenu size = menu.addSubMenu(getString(R.string.size));
        size.add("3x2");
        size.add("4x3");
        size.add("5x4");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        String title = item.getTitle().toString();
        // Only titles of the form digit x digit, such as the three size items, are taken as sizes.
        // The choice is saved and a new board is dealt at once.
        if (title.matches("\\dx\\d")) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("memory_size", title);
            editor.commit();
            newGame();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    private void newGame() {
        // The size is stored as rows x columns: "4x3" gives 4 rows and 3 columns, 12 cells and 6
        // pairs.
        String size = getPreferences().getString("memory_size", "4x3");
        mRows = Integer.parseInt(size.split("x")[0]);
        mCols = Integer.parseInt(size.split("x")[1]);
        
        // Hide and stop the win animation left over from the previous game.
        mSun1Fg.setVisibility(View.GONE);
        mSun1Bg.setVisibility(View.GONE);
        mSun1Bg.clearAnimation();
        mSun2Fg.setVisibility(View.GONE);
        mSun2Fg.clearAnimation();
        
        mSun2Bg.setVisibility(View.GONE);
        mSun2Bg.clearAnimation();
        mSun3Fg.setVisibility(View.GONE);
        mSun3Fg.clearAnimation();
        mSun3Bg.setVisibility(View.GONE);
        mSun3Bg.clearAnimation();
        
        // Drop the tap-to-restart listener set by onGameOver, so that during play a tap on the
        // board itself does not deal a new game.
        mContainer.setOnClickListener(null);
        
        mRemovedCellsCounter = 0;
        mFirstOpened = null;
        mSecondOpened = null;
        mContainer.removeAllViews();
        List<Integer> numbers = selectNumbers();
        
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                                           LinearLayout.LayoutParams.FILL_PARENT, 1);
        // Text size scales with screen height and rows. A height of 480 with 4 rows gives 480 / 4
        // / 2 = 60, which setTextSize takes in scaled pixels.
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        
        for (int i = 0; i < mRows; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(lp);
            for (int j = 0; j < mCols; j++) {
                LinearLayout cell = new LinearLayout(this);
                cell.setLayoutParams(lp);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(PADDING, PADDING, PADDING, PADDING);
                TextView tv = new TextView(this);
                // The id is the cell's row-major index. It indexes into numbers and also tells the
                // two cells of a pair apart in onClick.
                tv.setId(i * mCols + j);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                tv.setTag(numbers.get(tv.getId()));
                tv.setTextColor(Color.parseColor("#6798E9"));
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextSize(height / mRows / 2);
                tv.setBackgroundResource(R.drawable.cloud);
                tv.setOnClickListener(MemoryActivity.this);
                cell.addView(tv);
                row.addView(cell);
            }
            mContainer.addView(row);
        }
    }

    /**
     * Takes the first rows * cols / 2 digits of the shuffled pool, adds them twice and shuffles
     * again; a 3x2 grid picks 3 digits and returns 6 values. The sublist is copied into a new
     * list, so the pool only changes in order.
     */
    private List<Integer> selectNumbers() {
        Collections.shuffle(mNumbers);
        List<Integer> selectedNums = mNumbers.subList(0, mRows * mCols / 2);
        List<Integer> result = new ArrayList<Integer>();
        result.addAll(selectedNums);
        result.addAll(selectedNums);
        Collections.shuffle(result);
        return result;
    }
    
    private void checkOpened() {
        // Tags are boxed Integers, so they are compared with equals rather than by reference.
        if (mFirstOpened.getTag().equals(mSecondOpened.getTag())) {
            remove(mFirstOpened);
            remove(mSecondOpened);
            mFirstOpened = null;
            mSecondOpened = null;
            mSoundManager.playSound("lightning_bolt");
            // The win screen follows one second later, so the fade on the last pair runs first.
            if (isGameOver()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A board dealt anew in the meantime has reset the counter.
                        if (isGameOver()) {
                            onGameOver();
                        }
                    }
                }, 1000);
            }
        } else {
            mSoundManager.playSound("drip");
        }
    }
    
    private void onGameOver() {
        mContainer.removeAllViews();
        mSoundManager.playSound("magic_bell");
        // The counter is incremented before the modulo. The first win therefore shows animation 2,
        // the second shows animation 3 and the third shows animation 1.
        int remainder = (++ mAnimationCounter) % 3;
        if (remainder == 0) {
            showAnimation1();
        } else if (remainder == 1) {
            showAnimation2();
        } else {
            showAnimation3();
        }
        // Once the board is empty, a tap on it deals a new game; newGame removes this listener
        // again.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGame();
            }
        });
    }

    private void showAnimation1() {
        mSun1Fg.setVisibility(View.VISIBLE);
        mSun1Bg.setVisibility(View.VISIBLE);
        RotateAnimation animation = createRotateAnimation(0, 360, 30);
        mSun1Bg.startAnimation(animation);
    }
    
    private void showAnimation2() {
        mSun2Fg.setVisibility(View.VISIBLE);
        mSun2Bg.setVisibility(View.VISIBLE);
        // The two layers of this sun turn in opposite directions, each taking one minute per turn.
        mSun2Bg.startAnimation(createRotateAnimation(0, 360, 60));
        mSun2Fg.startAnimation(createRotateAnimation(360, 0, 60));
    }
    
    private void showAnimation3() {
        mSun3Fg.setVisibility(View.VISIBLE);
        mSun3Bg.setVisibility(View.VISIBLE);
        mSun3Fg.startAnimation(createRotateAnimation(360, 0, 5));
        mSun3Bg.startAnimation(createRotateAnimation(0, 360, 5));
    }
    
    private RotateAnimation createRotateAnimation(int fromDegrees, int toDegrees, int duration) {
        // Rotates about the view's own centre, at half its width and half its height.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, 
                                                        Animation.RELATIVE_TO_SELF, 0.5f, 
                                                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        // Duration is given in seconds. The animation repeats indefinitely, and the linear
        // interpolator keeps the speed even across repeats.
        animation.setDuration(duration * 1000);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    private boolean isGameOver() {
        return mRemovedCellsCounter == mRows * mCols;
    }

    /**
     * Counts the cell as removed, makes it unclickable and shows the lightning cloud. It then
     * fades the cell out over four 50 ms runs, the first run plus three repeats, and setFillAfter
     * keeps it transparent afterwards. The view stays in the layout, so the rest of the grid does
     * not shift.
     */
    private void remove(TextView v) {
        mRemovedCellsCounter ++;
        v.setOnClickListener(null);
        v.setBackgroundResource(R.drawable.cloud_with_lightning);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(50);
        animation.setFillAfter(true);
        animation.setRepeatCount(3);
        v.startAnimation(animation);
    }
    
    private void open(TextView v) {
        // Shows the digit from the cell's tag; close clears the text again.
        v.setText("" + v.getTag());
    }
    
    private void close(TextView v) {
        v.setText("");
    }
    
    @Override
    public void onShake() {}

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Plays the spoken find-a-match hint one second after the window first gains focus. It
        // plays only when isEnglishDefault holds and at most once per instance.
        if (hasFocus && !mAudioHintPlayed && isEnglishDefault()) {
            mAudioHintPlayed = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSoundManager.playSound("findmatch");
                }
            }, 1000);
        }
    }
}
