/*
 * Robolectric tests for how FrontPageStyle.getFrontPageStyle picks a concrete style from the app's
 * default shared preferences, how each style decorates a ListView and an item row and whether it
 * allows the front page ad, and which category item each style builds for the first two slots. The
 * styleFor helper writes the stored choice and the override together before each lookup. The
 * preferences object is shared across all assertions in a test, so each lookup sees only the most
 * recent write.
 */
package com.obdaro.android.mln.frontpage.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.AppTest;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.google.common.base.Optional;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FrontPageStyleTest extends AppTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    /**
     * Commits both values synchronously so the lookup on the next line reads them at once. A null
     * override goes through putString, which the Android editor treats as removing the key.
     */
    private Class<?> styleFor(final String stored, final String override) {
        mPrefs.edit()
            .putString("100141", stored)
            .putString(AdvancedSettingsFragment.KEY_OVERRIDE_FRONT_PAGE_STYLE, override)
            .commit();
        return FrontPageStyle.getFrontPageStyle(mPrefs).getClass();
    }

    @Test
    public void storedPreferencePicksTheStyleAndTheOverrideWins() {
        // Nothing has been written yet, so this checks the default when no choice is stored.
        assertEquals(TilesStyle.class, FrontPageStyle.getFrontPageStyle(mPrefs).getClass());
        assertEquals(TilesStyle.class, styleFor("tiles", null));
        assertEquals(StripStyle.class, styleFor("power_strip", null));
        assertEquals(HighlighterStyle.class, styleFor("the_highlighter", null));
        assertEquals(FeaturedStoriesStyle.class, styleFor("featured_stories", null));
        // A stored value that matches no style falls back to tiles, the same as the default.
        assertEquals(TilesStyle.class, styleFor("unknown", null));
        // The override is set here, so it beats the stored featured stories choice.
        assertEquals(StripStyle.class, styleFor("featured_stories", "power_strip"));
        // An empty override is no override.
        assertEquals(HighlighterStyle.class, styleFor("the_highlighter", ""));
    }

    @Test
    public void paddedStylesDecorateTheListAndRowsAndTilesLeavesThemPlain() {
        final Resources res = mApp.getResources();
        // StripStyle and HighlighterStyle must decorate the list and row in the same way and both
        // refuse the ad.
        for (final FrontPageStyle style : new FrontPageStyle[] {new StripStyle(), new HighlighterStyle()}) {
            final ListView list = new ListView(mApp);
            style.configureListView(list);
            // The int cast truncates the dimension to whole pixels, so the style has to apply that
            // same truncated value as its side padding.
            final int padding = (int) res.getDimension(R.dimen.stream_decoration_top_margin);
            assertEquals(padding, list.getPaddingLeft());
            assertEquals(padding, list.getPaddingRight());
            assertEquals(res.getColor(R.color.stream_summary_bg_color), ((ColorDrawable) list.getBackground()).getColor());
            // Each padded style adds exactly one header and one footer view.
            assertEquals(1, list.getHeaderViewsCount());
            assertEquals(1, list.getFooterViewsCount());
            assertNotNull(list.getDivider());
            final LinearLayout row = new LinearLayout(mApp);
            style.configureItemRowView(row);
            assertEquals(LinearLayout.SHOW_DIVIDER_MIDDLE, row.getShowDividers());
            assertTrue(row.getDividerWidth() > 0);
            assertFalse(style.allowsFrontpageAd());
        }

        final FrontPageStyle tiles = new TilesStyle();
        final ListView list = new ListView(mApp);
        tiles.configureListView(list);
        // None of these three values can be negative, so a sum of 0 shows that tiles adds no
        // header, no footer and no left padding.
        assertEquals(0, list.getHeaderViewsCount() + list.getFooterViewsCount() + list.getPaddingLeft());
        assertNull(list.getBackground());
        final LinearLayout row = new LinearLayout(mApp);
        tiles.configureItemRowView(row);
        assertEquals(LinearLayout.SHOW_DIVIDER_NONE, row.getShowDividers());
        assertTrue(tiles.allowsFrontpageAd());
    }

    /**
     * Maps an absent item to width 0, so "no item" fits in the same int table as real widths.
     */
    private static int width(final Optional<CategoryClickableItem> item) {
        return item.isPresent() ? item.get().getWidth() : 0;
    }

    @Test
    public void eachStyleGivesItsItemForASlot() throws Exception {
        final Category category = new Category(new JSONObject("{name: 'Local', subcategories: []}"));
        final FrontPageStyle[] styles = {new TilesStyle(), new StripStyle(), new HighlighterStyle(), new FeaturedStoriesStyle()};
        // Widths in tiles at slots 0 and 1: a tile is 1, a wide item 2, no item 0.
        final int[][] widths = {{1, 1}, {2, 2}, {2, 1}, {0, 1}};
        // Row i of widths belongs to styles[i]. For example, HighlighterStyle's row {2, 1} expects
        // a wide item at slot 0 and a single tile at slot 1, and FeaturedStoriesStyle's {0, 1}
        // expects no item at slot 0.
        for (int i = 0; i < styles.length; i++) {
            for (int slot = 0; slot < 2; slot++) {
                // The message carries the style's simple name and the slot, so a failure shows
                // which pair broke.
                assertEquals(styles[i].getClass().getSimpleName() + " slot " + slot, widths[i][slot],
                    width(styles[i].generateCategoryItemForSlot(category, slot)));
            }
        }
    }
}
