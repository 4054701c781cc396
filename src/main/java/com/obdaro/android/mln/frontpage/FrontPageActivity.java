/*
 * Builds the front page in onCreate. It reads the bundled raw JSON into categories, takes the
 * style from the default shared preferences, and lets that style configure the ListView and
 * decide, slot by slot, which item a category becomes. Items are packed left to right into rows
 * two tiles wide, and the prepared rows go to a fixed adapter. The style may also supply a
 * content-aware item; its ContentAwareController is created here, started in onResume and stopped
 * in onPause, so refreshes only run while the activity is in the foreground.
 */
package com.obdaro.android.mln.frontpage;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.styles.FrontPageStyle;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the bundled stream's categories in rows, laid out by the chosen front-page style.
 */
public class FrontPageActivity extends Activity {

    /**
     * A row holds two tiles, or one item two tiles wide.
     */
    private static final int ROW_WIDTH = 2;

    /**
     * Assigned in onCreate, which always runs before onResume and onPause, so those methods can
     * use it without a null check.
     */
    private ContentAwareController mContentAwareController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readStream throws IllegalStateException if the resource cannot be read or parsed, so a
        // bad bundle stops the activity instead of showing an empty page.
        final List<Category> stream = readStream();
        final FrontPageStyle style = FrontPageStyle.getFrontPageStyle(PreferenceManager.getDefaultSharedPreferences(this));

        final ListView listView = new ListView(this);
        style.configureListView(listView);

        final List<LinearLayout> rows = new ArrayList<>();
        LinearLayout row = null;
        // Starting full makes the first present item open a new row, so row is never null at
        // addView.
        int rowWidth = ROW_WIDTH;
        for (int slot = 0; slot < stream.size(); slot++) {
            // The slot index advances even when the style returns absent, so the style always sees
            // each category's original position.
            final Optional<CategoryClickableItem> item = style.generateCategoryItemForSlot(stream.get(slot), slot);
            if (item.isPresent()) {
                // A new row opens when the item would overflow the current one. For example,
                // widths 1,1,1,1,1 pack as [1,1],[1,1],[1]; widths 1,2 pack as [1],[2], leaving
                // the first row half filled.
                if (rowWidth + item.get().getWidth() > ROW_WIDTH) {
                    row = new LinearLayout(this);
                    // A weight sum of 2 makes each item's weight, which is its width, a share of
                    // the row: width 1 takes half and width 2 takes the whole row.
                    row.setWeightSum(ROW_WIDTH);
                    style.configureItemRowView(row);
                    rows.add(row);
                    rowWidth = 0;
                }
                row.addView(item.get().getView(this));
                rowWidth += item.get().getWidth();
            }
        }
        listView.setAdapter(new RowAdapter(rows));

        // An empty stream never reaches the style, so the style need not handle an empty list, and
        // the controller then schedules nothing.
        final Optional<ContentAwareController.Item> contentAwareItem = stream.isEmpty()
            ? Optional.<ContentAwareController.Item>absent()
            : style.getContentAwareItem(stream);
        mContentAwareController = new ContentAwareController(contentAwareItem);

        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContentAwareController.start();
    }

    @Override
    protected void onPause() {
        mContentAwareController.stop();
        super.onPause();
    }

    private List<Category> readStream() {
        // try-with-resources closes the reader, and with it the raw resource stream, on every
        // path; the bytes are decoded as UTF-8.
        try (Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.stream), Charsets.UTF_8)) {
            // The top level must be a JSON array of category objects; anything else throws
            // JSONException.
            final JSONArray categories = new JSONArray(CharStreams.toString(reader));
            final ImmutableList.Builder<Category> builder = ImmutableList.builder();
            for (int i = 0; i < categories.length(); i++) {
                builder.add(new Category(categories.getJSONObject(i)));
            }
            return builder.build();
        } catch (IOException | JSONException e) {
            // Wrapped as an unchecked exception, so onCreate fails with the I/O or JSON error as
            // its cause.
            throw new IllegalStateException("The bundled stream cannot be read", e);
        }
    }

    /**
     * Shows the prepared rows as they are; they are few and never recycled.
     */
    private static class RowAdapter extends BaseAdapter {
        /**
         * The rows built in onCreate, in display order; the adapter hands back these same
         * instances.
         */
        private final List<LinearLayout> mRows;

        RowAdapter(final List<LinearLayout> rows) {
            mRows = rows;
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(final int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            // Opting out of view types keeps the ListView from recycling these rows, so each
            // position always gets its own row back.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // convertView is ignored because every row already exists; returning the same instance
            // each time keeps its children intact.
            return mRows.get(position);
        }
    }
}
