/*
 * Base class for the front-page layouts, and a factory that picks one of them from preferences.
 * getFrontPageStyle takes an override from the advanced settings if one is present, otherwise the
 * stored style name, and maps that name to one of four subclasses. Each subclass decides which
 * category item each slot gets, which slot holds the weather, and whether a front-page ad is
 * allowed. List setup, row setup and the content-aware item default to doing nothing or returning
 * absent.
 */
package com.obdaro.android.mln.frontpage.styles;

import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.ContentAwareController;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.google.common.base.Optional;

import java.util.List;

public abstract class FrontPageStyle {
    /**
     * These are stored style names; STYLE_DEFAULT is also used when no name is stored.
     */
    public static final String STYLE_DEFAULT = "tiles";
    public static final String STYLE_STRIP = "power_strip";
    public static final String STYLE_VARIABLE = "the_highlighter";
    public static final String STYLE_ARTICLE_LIST = "featured_stories";

    public static FrontPageStyle getFrontPageStyle(final SharedPreferences sharedPreferences) {
        FrontPageStyle style;

        final Optional<String> override = AdvancedSettingsFragment.getOverrideFrontPageStyleString(sharedPreferences);
        final String styleName;
        // A present override always wins over the stored preference.
        if (override.isPresent()) {
            styleName = override.get();
        } else {
            styleName = sharedPreferences.getString("100141", STYLE_DEFAULT);
        }
        if (STYLE_STRIP.equals(styleName)) {
            style = new StripStyle();
        } else if (STYLE_VARIABLE.equals(styleName)) {
            style = new HighlighterStyle();
        } else if (STYLE_ARTICLE_LIST.equals(styleName)) {
            style = new FeaturedStoriesStyle();
        } else {
            style = new TilesStyle();
        }

        return style;
    }

    public abstract boolean allowsFrontpageAd();

    /**
     * An absent result means no category item is built for that slot.
     */
    public abstract Optional<CategoryClickableItem> generateCategoryItemForSlot(final Category category,
                                                                                final int slot);

    public void configureListView(final ListView listView) {
    }

    public void configureItemRowView(final LinearLayout itemRow) {
    }

    public abstract int getWeatherSlot();

    /**
     * Absent by default, so a style adds a content-aware item only by overriding this.
     */
    public Optional<ContentAwareController.Item> getContentAwareItem(final List<Category> stream) {
        return Optional.absent();
    }
}
