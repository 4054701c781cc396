/*
 * Default style. It extends FrontPageStyle directly, so the list and rows keep their default setup
 * with no padding. Each slot gets a one-by-one tile, the weather goes in slot 4, and a front-page
 * ad is allowed.
 */
package com.obdaro.android.mln.frontpage.styles;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.TileCategoryClickableItem;
import com.google.common.base.Optional;

public class TilesStyle extends FrontPageStyle {
    @Override
    public int getWeatherSlot() {
        return 4;
    }

    @Override
    public Optional<CategoryClickableItem> generateCategoryItemForSlot(Category category, final int slot) {
        CategoryClickableItem categoryItem = new TileCategoryClickableItem(category);
        return Optional.fromNullable(categoryItem);
    }

    @Override
    public boolean allowsFrontpageAd() {
        return true;
    }
}
