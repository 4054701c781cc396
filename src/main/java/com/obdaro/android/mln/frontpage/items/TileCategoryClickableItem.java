package com.obdaro.android.mln.frontpage.items;

import com.obdaro.android.mln.content.data.Category;

/**
 * A category item built with the fixed values 1 and 1 for every category.
 */
public class TileCategoryClickableItem extends CategoryClickableItem {
    public TileCategoryClickableItem(final Category category) {
        super(category, 1, 1);
    }
}
