/*
 * Drives FrontPageActivity under Robolectric against the bundled stream, choosing a front-page
 * style through shared preferences before building the activity. The tests cover default row
 * packing, the featured-stories header with its headlines and click-through, how many headlines
 * fit on given screens, the wide layout's geometry, and the timed image rotation that
 * ContentAwareController drives. Screen sizes come from @Config qualifiers, and asynchronous image
 * loads are awaited with idleUntil.
 */
package com.obdaro.android.mln.frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obdaro.android.mln.AppTest;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FrontPageActivityTest extends AppTest {
    /**
     * The headline titles the featured header is expected to list, in article order, for the first
     * category in the bundled stream.
     */
    private static final ImmutableList<String> HEADLINES = ImmutableList.of("City council approves new park",
        "Bridge repairs start next week", "School board meets on Tuesday", "Farmers market opens for the season",
        "Library extends weekend hours");

    private FrontPageActivity mActivity;

    /**
     * Stores the style string and then builds the activity through create, start and resume.
     * Putting null removes the key, so start(null) leaves no style stored.
     */
    private ListView start(final String style) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("100141", style).commit();
        mActivity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        // The content frame's only child is the ListView that onCreate passes to setContentView.
        return (ListView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Unchecked cast: a view of the wrong type fails with ClassCastException where the result is
     * used.
     */
    private <T extends View> T find(final int id) {
        return (T) mActivity.findViewById(id);
    }

    /**
     * The category names of each row the list shows, headers left out.
     */
    private static List<List<String>> rows(final ListView list) {
        final ListAdapter adapter = list.getAdapter();
        final List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With header views the list wraps the adapter, and header positions do not yield a
            // LinearLayout, so the instanceof check skips them.
            if (adapter.getItem(i) instanceof LinearLayout) {
                final LinearLayout row = (LinearLayout) adapter.getItem(i);
                final List<String> names = new ArrayList<>();
                for (int j = 0; j < row.getChildCount(); j++) {
                    // Each child is assumed to be the TextView that CategoryClickableItem builds,
                    // holding the category name.
                    names.add(((TextView) row.getChildAt(j)).getText().toString());
                }
                rows.add(names);
            }
        }
        return rows;
    }

    @Test
    public void frontPageShowsTheBundledCategoriesInTileRows() {
        // With no style stored, all five categories pack two to a row, the last alone, and no
        // header is added.
        final ListView list = start(null);
        assertEquals(ImmutableList.of(ImmutableList.of("Top Stories", "Local"), ImmutableList.of("Sports", "Business"),
            ImmutableList.of("Entertainment")), rows(list));
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void featuredStoriesShowsTheFirstCategoryInItsHeader() throws Exception {
        // The featured style moves the first category into two header views, so the other four
        // fill two full rows.
        final ListView list = start("featured_stories");
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(ImmutableList.of(ImmutableList.of("Local", "Sports"), ImmutableList.of("Business", "Entertainment")),
            rows(list));

        assertEquals("Headlines", ((TextView) find(R.id.gridItemImage)).getText().toString());
        assertEquals("More Headlines", ((TextView) find(R.id.image)).getText().toString());
        final ViewGroup headlines = find(R.id.gridView);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < headlines.getChildCount(); i++) {
            titles.add(((TextView) headlines.getChildAt(i)).getText().toString());
        }
        assertEquals(HEADLINES, titles);

        // A subcategory without an image leaves its headlines unmarked.
        final Subcategory noImage = new Subcategory(new JSONObject(
            "{name: 'Briefs', imageUrl: '', articles: [{title: 'One', url: 'https://news.example.com/articles/6'}]}")) {
            @Override
            public String getImageUrl() {
                return null;
            }
        };
        final FrontPageFeaturedStoriesView header = new FrontPageFeaturedStoriesView(mActivity);
        header.setSubcategory(noImage);
        header.setArticles(noImage.getArticles());
        // INVALID as the active index means no headline is highlighted.
        assertEquals(FrontPageFlexibleTextView.INVALID,
            ((FrontPageFlexibleTextView) header.findViewById(R.id.gridView)).getActiveTextIndex());
    }

    @Test
    public void headlineClickOpensTheArticle() {
        start("featured_stories");
        ((ViewGroup) find(R.id.gridView)).getChildAt(1).performClick();
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example.com/articles/2", intent.getDataString());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void onlyTheHeadlinesThatFitAreShown() {
        start("featured_stories");
        final FrontPageFlexibleTextView headlines = find(R.id.gridView);
        final int shown = headlines.getVisibleTextCount();
        // Strictly between 0 and 5, so the test fails if the header shows every headline or none.
        assertTrue(shown > 0 && shown < HEADLINES.size());
        for (int i = 0; i < HEADLINES.size(); i++) {
            assertEquals("row " + i, i < shown ? View.VISIBLE : View.GONE, headlines.getChildAt(i).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp")
    public void wideLayoutShowsTheVerticalGradientAndOverlapsTheList() {
        start("featured_stories");
        assertEquals(View.VISIBLE, find(R.id.content).getVisibility());
        final View header = (View) find(R.id.main).getParent();
        final int imageRight = find(R.id.main).getRight();
        final int listLeft = find(R.id.gridView).getLeft();
        // A left edge above zero and left of the image's right edge means the list begins inside
        // the image.
        assertTrue(listLeft > 0 && listLeft < imageRight);
        // The image fills the header's height, and the header fits the screen.
        assertEquals(header.getHeight(), find(R.id.main).getHeight());
        assertTrue(imageRight < header.getWidth());
        assertTrue(header.getHeight() <= header.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Condition for idleUntil: true once the headline list's active index equals index.
     */
    private Supplier<Boolean> activeHeadline(final int index) {
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return ((FrontPageFlexibleTextView) find(R.id.gridView)).getActiveTextIndex() == index;
            }
        };
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp")
    public void refreshRotatesTheImageThroughTheHeadlinesOnScreen() throws Exception {
        start("featured_stories");
        final FrontPageFeaturedStoriesView header = (FrontPageFeaturedStoriesView) find(R.id.gridView).getParent();
        final ViewFlipper flipper = find(R.id.main);
        assertEquals(HEADLINES.size(), ((FrontPageFlexibleTextView) find(R.id.gridView)).getVisibleTextCount());
        // The subcategory image comes first, with no headline highlighted.
        idleUntil(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return flipper.getDisplayedChild() == 1;
            }
        });
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(activeHeadline(FrontPageFlexibleTextView.INVALID).get());

        // The controller's refresh shows the second article's thumbnail.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        idleUntil(activeHeadline(1));
        // Each finished load flips to the other child, so the flipper goes 1, then 0, then 1.
        assertEquals(0, flipper.getDisplayedChild());
        // Once the fades have run, the active headline stands out.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final ViewGroup headlines = find(R.id.gridView);
        assertTrue(headlines.getChildAt(0).getAlpha() < headlines.getChildAt(1).getAlpha());

        // The third article has no thumbnail, so the fourth follows.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        idleUntil(activeHeadline(3));
        assertTrue(activeHeadline(3).get());
        assertEquals(1, flipper.getDisplayedChild());

        // Of two loads in a row only the later one flips the image.
        header.refreshImage();
        header.refreshImage();
        idleUntil(activeHeadline(0));
        assertTrue(activeHeadline(0).get());
        assertEquals("flipped once", 0, flipper.getDisplayedChild());
    }
}
