/*
 * Padded style that puts a wide category item in slot 0 and a one-by-one tile in every other slot,
 * with the weather in slot 3.
 */
package com.obdaro.android.mln.frontpage.styles;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.TileCategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.WideCategoryClickableItem;
import com.google.common.base.Optional;

public class HighlighterStyle extends PaddedStyle {
    @Override
    public int getWeatherSlot() {
        return 3;
    }

    @Override
    public Optional<CategoryClickableItem> generateCategoryItemForSlot(final Category category, final int slot) {
        CategoryClickableItem categoryItem = null;
        // Both branches assign an item, so the result is never absent: slot 0 gets a wide item and
        // slot 1 gets a tile.
        if (slot == 0) {
            categoryItem = new WideCategoryClickableItem(category);
        } else {
            categoryItem = new TileCategoryClickableItem(category);
        }
        return Optional.fromNullable(categoryItem);
    }
}
