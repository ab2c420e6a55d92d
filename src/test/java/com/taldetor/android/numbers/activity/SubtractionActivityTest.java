/*
 * Reads each task from its text, such as "7 - 3 = ?", and picks answers by comparing the four
 * answer views with the difference. The tests cover the layout of a task, the correct and
 * incorrect sounds, the five-in-a-row streak that opens ImageActivity, and ImageActivity itself.
 * idle() runs two seconds of main-looper time, so delayed steps such as the next task or the hint
 * sound have happened.
 */
package com.taldetor.android.numbers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.numbers.PlayedSounds;
import com.taldetor.android.numbers.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtractionActivityTest {

    private static final int[] ANSWERS = {R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4};

    private SubtractionActivity mActivity;

    @Before
    public void setUp() throws Exception {
        PlayedSounds.reset();
        mActivity = Robolectric.buildActivity(SubtractionActivity.class).setup().get();
    }

    private int[] task() {
        // Splitting "7 - 3 = ?" on spaces gives 7, -, 3, = and ?; the asserts check this shape
        // before the numbers are parsed.
        String[] parts = ((TextView) mActivity.findViewById(R.id.task)).getText().toString().split(" ");
        assertEquals("-", parts[1]);
        assertEquals("= ?", parts[3] + " " + parts[4]);
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[2])};
    }

    private TextView answer(boolean right) {
        // Returns the first answer view whose number is the difference when right is true, or is
        // not the difference when it is false. Example: for 7 - 3 with answers 3 to 6, true gives
        // the view showing 4 and false gives the one showing 3; with no match the test fails.
        int[] task = task();
        for (int id : ANSWERS) {
            TextView answer = (TextView) mActivity.findViewById(id);
            if ((Integer.parseInt(answer.getText().toString()) == task[0] - task[1]) == right) {
                return answer;
            }
        }
        throw new AssertionError("no such answer");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsATaskWithItsApplesFourConsecutiveAnswersAndTheHint() throws Exception {
        int[] task = task();
        ViewGroup row1 = (ViewGroup) mActivity.findViewById(R.id.apples_row1);
        ViewGroup row2 = (ViewGroup) mActivity.findViewById(R.id.apples_row2);
        // One apple per unit of the first number, split over two rows.
        assertEquals(task[0], row1.getChildCount() + row2.getChildCount());

        int first = Integer.parseInt(((TextView) mActivity.findViewById(ANSWERS[0])).getText().toString());
        for (int i = 0; i < ANSWERS.length; i++) {
            TextView answer = (TextView) mActivity.findViewById(ANSWERS[i]);
            // The four answers are consecutive numbers, and one of them is the right one.
            assertEquals(String.valueOf(first + i), answer.getText().toString());
        }
        answer(true);

        // The hint sound findsolution is expected once the window has focus and two seconds have
        // passed.
        mActivity.onWindowFocusChanged(true);
        idle();
        assertTrue(PlayedSounds.played("findsolution"));
    }

    @Test
    public void aRightAnswerPlaysACorrectSoundAndANewTaskFollows() throws Exception {
        View apple = ((ViewGroup) mActivity.findViewById(R.id.apples_row1)).getChildAt(0);
        answer(true).performClick();
        assertTrue(PlayedSounds.playedAny("correct", 13));
        assertFalse(PlayedSounds.playedAny("incorrect", 8));
        idle();
        // A new task builds new apple views, so the first apple is a different object.
        assertNotSame(apple, ((ViewGroup) mActivity.findViewById(R.id.apples_row1)).getChildAt(0));
    }

    @Test
    public void aWrongAnswerPlaysAnIncorrectSound() throws Exception {
        answer(false).performClick();
        assertTrue(PlayedSounds.playedAny("incorrect", 8));
        assertFalse(PlayedSounds.playedAny("correct", 13));
    }

    @Test
    public void fiveRightAnswersInARowOpenTheNextPictureAWrongOneStartsAgain() throws Exception {
        // index is static and keeps its value from earlier tests, so only its growth by one is
        // checked.
        int index = ImageActivity.index;
        // Four right answers, then a wrong one that resets the streak; four more right answers
        // still open nothing, and the fifth in a row starts the picture.
        answerRight(4);
        answer(false).performClick();
        idle();
        answerRight(4);
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        answer(true).performClick();

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(index + 1, ImageActivity.index);
        assertTrue(PlayedSounds.played("magic_bell"));
    }

    private void answerRight(int times) {
        for (int i = 0; i < times; i++) {
            // Each right answer is followed by idle(), so the next task is on screen before the
            // next tap.
            answer(true).performClick();
            idle();
        }
    }

    @Test
    public void thePictureFollowsTheIndexRoundAgainAndATapClosesIt() {
        // 43 comes round to pic_1.
        ImageActivity.index = 43;
        ImageActivity picture = Robolectric.buildActivity(ImageActivity.class).setup().get();
        ImageView image = (ImageView) picture.findViewById(R.id.image);
        assertEquals(R.drawable.pic_1, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        assertTrue(picture.isFinishing());
    }
}
