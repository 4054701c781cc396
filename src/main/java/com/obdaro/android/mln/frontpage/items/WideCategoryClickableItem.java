/*
 * Fills a whole FrontPageActivity row, since its width of 2 equals the row width, and stands one
 * tile tall.
 */
package com.obdaro.android.mln.frontpage.items;

import com.obdaro.android.mln.content.data.Category;

/**
 * A category item two tiles wide and one high.
 */
public class WideCategoryClickableItem extends CategoryClickableItem {
    public WideCategoryClickableItem(final Category category) {
        super(category, 2, 1);
    }
}
