package com.obdaro.android.mln.frontpage.items;

import com.obdaro.android.mln.content.data.Category;

/**
 * A category item one tile wide and one high.
 */
public class TileCategoryClickableItem extends CategoryClickableItem {
    public TileCategoryClickableItem(final Category category) {
        super(category, 1, 1);
    }
}
