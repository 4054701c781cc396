/*
 * Padded style that gives every slot a wide category item and puts the weather in slot 2.
 */
package com.obdaro.android.mln.frontpage.styles;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.WideCategoryClickableItem;
import com.google.common.base.Optional;

public class StripStyle extends PaddedStyle {
    @Override
    public int getWeatherSlot() {
        return 2;
    }

    @Override
    public Optional<CategoryClickableItem> generateCategoryItemForSlot(final Category category, final int slot) {
        // The slot is ignored, so the result is always present.
        final CategoryClickableItem categoryItem = new WideCategoryClickableItem(category);
        return Optional.fromNullable(categoryItem);
    }
}
