/*
 * Lays out the front page with a featured-stories header above the list and one-by-one tiles in
 * every slot after the first. A single FrontPageFeaturedStoriesItem lives as long as the style.
 * configureListView adds that item's view as a list header. getContentAwareItem points the same
 * item at the first subcategory of the first category and returns it. Padding, dividers and the ad
 * rule come from PaddedStyle.
 */
package com.obdaro.android.mln.frontpage.styles;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.frontpage.ContentAwareController;
import com.obdaro.android.mln.frontpage.FrontPageFeaturedStoriesItem;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.TileCategoryClickableItem;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.List;

public class FeaturedStoriesStyle extends PaddedStyle {

    private boolean generatedContentAwareView = false;
    /**
     * The same instance serves as the list header view and as the content-aware item, so setting
     * its subcategory also updates the header.
     */
    FrontPageFeaturedStoriesItem mFeaturedItem;

    public FeaturedStoriesStyle() {
        super();
        mFeaturedItem = new FrontPageFeaturedStoriesItem();
    }

    @Override
    public int getWeatherSlot() {
        return 4;
    }

    @Override
    public Optional<CategoryClickableItem> generateCategoryItemForSlot(final Category category, final int slot) {
        CategoryClickableItem categoryItem = null;
        // Slot 0 yields absent, so no category item is built for it; slot 3, for example, yields a
        // tile.
        if (slot > 0) {
            categoryItem = new TileCategoryClickableItem(category);
        }
        return Optional.fromNullable(categoryItem);
    }

    @Override
    public void configureListView(final ListView listView) {
        // Runs first, so PaddedStyle's empty header is added before the featured header and sits
        // above it.
        super.configureListView(listView);
        final Context context = listView.getContext();
        final View headerView = mFeaturedItem.getView(context);
        listView.addHeaderView(headerView);
    }

    @Override
    public Optional<ContentAwareController.Item> getContentAwareItem(final List<Category> stream) {
        // An empty stream throws IllegalStateException instead of failing on get(0).
        Preconditions.checkState(!stream.isEmpty(), "Attempting to create content aware item without a category");
        final List<Subcategory> subcategories = stream.get(0).getSubcategories();

        ContentAwareController.Item returnItem = null;
        // With no subcategories the result is absent and the featured item keeps any subcategory
        // set earlier.
        if (!subcategories.isEmpty()) {
            mFeaturedItem.setSubcategory(subcategories.get(0));
            returnItem = mFeaturedItem;
        }
        return Optional.fromNullable(returnItem);
    }
}
