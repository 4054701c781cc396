/*
 * Parses one category from JSON: its name, plus one Subcategory for each element of the
 * subcategories array, kept in array order in an immutable list. A missing key or a malformed
 * subcategory anywhere makes the whole constructor throw JSONException, so a Category is never
 * half built.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private final String mName;
    private final ImmutableList<Subcategory> mSubcategories;

    public Category(final JSONObject json) throws JSONException {
        mName = json.getString("name");
        final JSONArray subcategories = json.getJSONArray("subcategories");
        final ImmutableList.Builder<Subcategory> builder = ImmutableList.builder();
        // An empty subcategories array gives an empty list, not an error.
        for (int i = 0; i < subcategories.length(); i++) {
            builder.add(new Subcategory(subcategories.getJSONObject(i)));
        }
        mSubcategories = builder.build();
    }

    public String getName() {
        return mName;
    }

    public ImmutableList<Subcategory> getSubcategories() {
        return mSubcategories;
    }
}
