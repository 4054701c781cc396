/*
 * Shared base for the strip, highlighter and featured styles. It insets the list horizontally,
 * sets its divider and background, and adds empty header and footer views so dividers also appear
 * at the top and bottom edges. It places dividers between the children of each row and turns the
 * front-page ad off.
 */
package com.obdaro.android.mln.frontpage.styles;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.R;

public abstract class PaddedStyle extends FrontPageStyle {

    @Override
    public void configureListView(final ListView listView) {
        super.configureListView(listView);
        final Context context = listView.getContext();
        final Resources resources = context.getResources();

        // getDimension returns pixels as a float, and the cast drops the fraction.
        final int paddingDimen = (int) resources.getDimension(R.dimen.stream_decoration_top_margin);
        listView.setDivider(resources.getDrawable(R.drawable.go_back_01));
        listView.setPadding(paddingDimen, 0, paddingDimen, 0);
        listView.setBackgroundColor(resources.getColor(R.color.stream_summary_bg_color));
        // Together with the empty header and footer views added below, this draws a divider above
        // the first real row and below the last one.
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        listView.addHeaderView(new View(context));
        listView.addFooterView(new View(context));

    }

    @Override
    public void configureItemRowView(final LinearLayout itemRow) {
        super.configureItemRowView(itemRow);
        final Context context = itemRow.getContext();

        itemRow.setDividerDrawable(context.getResources().getDrawable(R.drawable.frontpage_settings_btn));
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, never at the row's ends.
        itemRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    @Override
    public boolean allowsFrontpageAd() {
        return false;
    }
}
