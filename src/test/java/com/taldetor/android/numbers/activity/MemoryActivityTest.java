/*
 * Drives MemoryActivity through its view tree and its options menu. Each cell is a TextView inside
 * a wrapper inside a row of R.id.container; the cell's hidden digit is in its tag, and its text
 * stays empty until the cell is opened. The tests check the default deal, the size menu, that a
 * new deal forgets what was open, how matching and mismatching pairs behave, and the delayed sun
 * after a cleared board. setUp resets PlayedSounds first, so sound checks see only this test's
 * activity.
 */
package com.taldetor.android.numbers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.android.numbers.PlayedSounds;
import com.taldetor.android.numbers.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

    private MemoryActivity mActivity;
    private ViewGroup mContainer;

    @Before
    public void setUp() throws Exception {
        PlayedSounds.reset();
        mActivity = Robolectric.buildActivity(MemoryActivity.class).setup().get();
        mContainer = (ViewGroup) mActivity.findViewById(R.id.container);
    }

    /**
     * Row by row, left to right. The list holds the views of the current deal, so call it again
     * after a new deal.
     */
    private List<TextView> cells() {
        List<TextView> cells = new ArrayList<TextView>();
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) mContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add((TextView) ((ViewGroup) row.getChildAt(j)).getChildAt(0));
            }
        }
        return cells;
    }

    /** The cells by their hidden digit. */
    private Map<Object, List<TextView>> pairs() {
        // Keyed by Object because getTag returns Object; HashMap order is not fixed, so tests take
        // whichever pair comes first.
        Map<Object, List<TextView>> pairs = new HashMap<Object, List<TextView>>();
        for (TextView cell : cells()) {
            if (!pairs.containsKey(cell.getTag())) {
                pairs.put(cell.getTag(), new ArrayList<TextView>());
            }
            pairs.get(cell.getTag()).add(cell);
        }
        return pairs;
    }

    @Test
    public void theDefaultBoardIsFourRowsOfThreeHoldingSixPairs() {
        // Four rows of three make 12 cells, which six digits with two cells each fill.
        assertEquals(4, mContainer.getChildCount());
        assertEquals(3, ((ViewGroup) mContainer.getChildAt(0)).getChildCount());
        Map<Object, List<TextView>> pairs = pairs();
        assertEquals(6, pairs.size());
        for (List<TextView> pair : pairs.values()) {
            assertEquals(2, pair.size());
            assertEquals("", pair.get(0).getText().toString());
        }
    }

    @Test
    public void theSizeMenuSavesTheSizeAndDealsAnew() {
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        // First item of the first menu item's submenu; the test expects it to stand for 3x2.
        mActivity.onOptionsItemSelected(menu.getItem(0).getSubMenu().getItem(0));

        assertEquals("3x2", PreferenceManager.getDefaultSharedPreferences(mActivity).getString("memory_size", null));
        // 3x2 is six cells.
        assertEquals(6, cells().size());
    }

    @Test
    public void whatIsOpenOrPendingWhenTheBoardIsDealtAnewIsForgotten() {
        // Opens one cell of the old board, then deals anew with the third size.
        cells().get(0).performClick();
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        mActivity.onOptionsItemSelected(menu.getItem(0).getSubMenu().getItem(2));

        List<TextView> pair = pairs().values().iterator().next();
        // If the open cell were still pending, the first tap here would close against it; both
        // cells losing their listeners shows that they matched each other.
        pair.get(0).performClick();
        pair.get(1).performClick();
        assertFalse(pair.get(0).hasOnClickListeners());
        assertFalse(pair.get(1).hasOnClickListeners());

        // Clears the board, including the pair already matched, whose cells now ignore clicks.
        for (List<TextView> cells : pairs().values()) {
            cells.get(0).performClick();
            cells.get(1).performClick();
        }
        // Deals 3x2 before the cleared board's delayed step runs; once the second has passed, the
        // new board must still have six cells.
        mActivity.onOptionsItemSelected(menu.getItem(0).getSubMenu().getItem(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, cells().size());
    }

    @Test
    public void aPairIsRemovedAndAMismatchClosesOnTheNextTap() throws Exception {
        List<List<TextView>> pairs = new ArrayList<List<TextView>>(pairs().values());
        TextView first = pairs.get(0).get(0);
        TextView other = pairs.get(1).get(0);
        first.performClick();
        other.performClick();
        // An open cell shows its digit as text.
        assertEquals(String.valueOf(first.getTag()), first.getText().toString());
        assertEquals(String.valueOf(other.getTag()), other.getText().toString());

        TextView third = pairs.get(2).get(0);
        // A third tap first closes the two mismatched cells, then opens itself.
        third.performClick();
        assertEquals("", first.getText().toString());
        assertEquals("", other.getText().toString());
        assertEquals(String.valueOf(third.getTag()), third.getText().toString());

        // Its partner completes the pair: the match sound plays and both cells stop taking clicks.
        pairs.get(2).get(1).performClick();
        assertTrue(PlayedSounds.played("lightning_bolt"));
        assertFalse(third.hasOnClickListeners());
        assertFalse(pairs.get(2).get(1).hasOnClickListeners());
    }

    @Test
    public void aClearedBoardShowsTheSunAfterASecondAndATapDealsAnew() throws Exception {
        for (List<TextView> pair : pairs().values()) {
            pair.get(0).performClick();
            pair.get(1).performClick();
        }
        View sun = mActivity.findViewById(R.id.sun2_bg);
        // Right after the last match the sun is still hidden; it appears only once a second has
        // passed.
        assertEquals(View.GONE, sun.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, sun.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.sun2_fg).getVisibility());
        assertTrue(PlayedSounds.played("magic_bell"));

        // A tap on the board hides the sun and deals the default 4x3 again, since no size was
        // saved in this test.
        mContainer.performClick();
        assertEquals(View.GONE, sun.getVisibility());
        assertEquals(12, cells().size());
    }
}
