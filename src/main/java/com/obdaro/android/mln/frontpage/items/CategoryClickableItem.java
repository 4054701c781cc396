/*
 * Builds a plain view for a category: the category name centred in white on a blue background, as
 * a fresh TextView on every getView call. The layout width is 0 and the weight is mWidth, so a
 * row's weight sum divides its space by tiles, and the height is the tile-height dimension times
 * mHeight. getWidth is what FrontPageActivity adds up to decide where rows break.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Category;

/**
 * A category on the front page, sized in tiles: its width is its weight in a row, its height a
 * multiple of the tile height.
 */
public class CategoryClickableItem {
    private final Category mCategory;
    private final int mWidth;
    private final int mHeight;

    public CategoryClickableItem(final Category category, final int width, final int height) {
        mCategory = category;
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public View getView(final Context context) {
        final TextView view = new TextView(context);
        view.setText(mCategory.getName());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFF1565C0);
        final int tileHeight = context.getResources().getDimensionPixelSize(R.dimen.category_tile_height);
        // For example, with a tile height of 120 px and mHeight 2, the view is 240 px tall and
        // takes mWidth of the row's weight.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, tileHeight * mHeight, mWidth));
        return view;
    }
}
