/*
 * Base for number-task screens. It counts a run of consecutive correct answers, plays feedback
 * sounds according to user preferences, bounces the answer view, and plays a one-time audio hint
 * once the window first gains focus. Subclasses call onCorrectAnswer or onIncorrectAnswer from
 * their answer handling and supply showNextTask and the hint file name. Every fifth correct answer
 * in a row opens ImageActivity instead of the next task.
 */
package com.taldetor.android.numbers.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.taldetor.android.numbers.animation.AnimationUtils;

public abstract class TaskActivity extends BaseActivity {

    /**
     * Number of consecutive correct answers that opens ImageActivity; the counter goes back to
     * zero at that point and on any wrong answer.
     */
    private static final int CORRECT_ANSWER_THRESHOLD = 5;

    private static final int ANSWER_ANIMATION_DURATION = 100;

    /**
     * Kept per instance, so the hint plays at most once per activity even if focus is lost and
     * regained.
     */
    private boolean mAudioHintPlayed;

    private int correctAnswersCounter;

    protected void playIncorrectAnswer() {
        // Defaults to true, so the sound plays unless the preference has been turned off.
        boolean playSoundOnIncorrectAnswer = getPreferences().getBoolean("play_sound_on_incorrect_answer", true);
        if (playSoundOnIncorrectAnswer) {
            mSoundManager.playIncorrectAnswer();
        }
    }

    protected void playCorrectAnswer() {
        boolean playSoundOnCorrectAnswer = getPreferences().getBoolean("play_sound_on_correct_answer", true);
        if (playSoundOnCorrectAnswer) {
            mSoundManager.playCorrectAnswer();
        }
    }

    protected int getIntValue(TextView textView) {
        // Concatenating with an empty string turns the CharSequence into a String; non-numeric
        // text throws NumberFormatException.
        return Integer.parseInt(textView.getText() + "");
    }

    protected void onCorrectAnswer(boolean mustShowNextTaskAfterDelay) {
        correctAnswersCounter++;
        // Example: four correct answers leave the counter at 4. The fifth brings it to 5, resets
        // it to 0 and opens ImageActivity with the bell sound in place of the correct-answer
        // sound; showNextTask is not called on this path.
        if (correctAnswersCounter >= CORRECT_ANSWER_THRESHOLD) {
            correctAnswersCounter = 0;
            ImageActivity.index++;
            startActivity(new Intent(this, ImageActivity.class));
            mSoundManager.playSound("magic_bell");
        } else {
            playCorrectAnswer();
            if (mustShowNextTaskAfterDelay) {
                // The 200 ms delay lets the correct-answer sound and feedback show before the task
                // is replaced.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextTask();
                    }
                }, 200);
            } else {
                showNextTask();
            }
        }
    }

    protected void onIncorrectAnswer() {
        correctAnswersCounter = 0;
        playIncorrectAnswer();
    }

    protected abstract void showNextTask();

    protected void animateAnswer(View answer) {
        // Absolute pixel offset: the view moves 20 px up and then back. Each half takes 50 ms,
        // slowing down on the way up and speeding up on the way down.
        int shift = -20;
        TranslateAnimation up = new TranslateAnimation(0, 0, 0, shift);
        up.setDuration(ANSWER_ANIMATION_DURATION / 2);
        up.setInterpolator(new DecelerateInterpolator());

        TranslateAnimation down = new TranslateAnimation(0, 0, shift, 0);
        down.setDuration(ANSWER_ANIMATION_DURATION / 2);
        down.setInterpolator(new AccelerateInterpolator());

        AnimationUtils.startAnimationChain(answer, up, down);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !mAudioHintPlayed && isEnglishDefault()) {
            mAudioHintPlayed = true;
            // Waits one second after focus before playing the subclass's hint.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSoundManager.playSound(getAudioHintFileName());
                }
            }, 1000);
        }
    }

    protected abstract String getAudioHintFileName();
}
