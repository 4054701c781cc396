/*
 * Tests FrontPageFlexibleTextView on its own. Five text rows are measured and laid out at a height
 * of two and a half rows, and only the first two may stay visible: aligned to the bottom, shifted
 * left for their slide-in, with the other three GONE. The test then adds bottom padding of half a
 * row and expects the same count. It also checks that clicking a row reports that row's index to
 * the listener, and that setActiveText with an index past the last child throws
 * IllegalStateException.
 */
package com.obdaro.android.mln.frontpage;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.obdaro.android.mln.AppTest;
import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FrontPageFlexibleTextViewTest extends AppTest {

    @Test
    public void showsOnlyTheRowsThatFitAtTheBottomAndReportsClicks() {
        final FrontPageFlexibleTextView view = new FrontPageFlexibleTextView(RuntimeEnvironment.getApplication());
        view.setTextList(ImmutableList.of("One", "Two", "Three", "Four", "Five"));
        final View first = view.getChildAt(0);
        // A height spec of 0 is UNSPECIFIED, so the row takes its natural height, which becomes
        // the unit for the rest of the test.
        first.measure(makeMeasureSpec(300, AT_MOST), 0);
        final int rowHeight = first.getMeasuredHeight();
        assertTrue(rowHeight > 0);

        // Room for two and a half rows, laid out as a parent would.
        final int height = rowHeight * 5 / 2;
        view.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(height, EXACTLY));
        view.layout(0, 0, 300, height);

        assertEquals(2, view.getVisibleTextCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("row " + i, i < 2 ? View.VISIBLE : View.GONE, view.getChildAt(i).getVisibility());
        }
        // Pushed to the bottom, and on a phone sliding in from the left.
        assertEquals(height - 2 * rowHeight, first.getTop());
        // getX includes the translation, so a negative value means the row sits left of its
        // laid-out position.
        assertTrue(first.getX() < 0);

        // Bottom padding takes its share off the top, so the rows that fit above it stay shown.
        view.setPadding(0, 0, 0, rowHeight / 2);
        view.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(height, EXACTLY));
        view.layout(0, 0, 300, height);
        assertEquals(2, view.getVisibleTextCount());

        final List<Integer> clicks = new ArrayList<>();
        final FrontPageFlexibleTextView.OnTextClickedListener listener = new FrontPageFlexibleTextView.OnTextClickedListener() {
            @Override
            public void onTextClicked(final int index) {
                clicks.add(index);
            }
        };
        view.setOnTextClickedListener(listener);
        view.getChildAt(1).performClick();
        assertEquals(ImmutableList.of(1), clicks);

        try {
            // Index 5 is one past the last of the five children, which run from 0 to 4.
            view.setActiveText(5, 0);
            fail();
        } catch (IllegalStateException expected) {
            // Past the last child.
        }
    }
}
