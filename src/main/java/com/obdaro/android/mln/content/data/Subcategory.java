/*
 * Parses one subcategory from JSON: its name, its image URL and its articles, each built by
 * Article in array order and held in an immutable list. All three keys are required through
 * getString and getJSONArray. A failure in any article therefore aborts the whole subcategory, and
 * in turn the Category that contains it.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subcategory {
    private final String mName;
    private final String mImageUrl;
    private final ImmutableList<Article> mArticles;

    public Subcategory(final JSONObject json) throws JSONException {
        mName = json.getString("name");
        // getString requires the key to be present, so a subcategory without imageUrl cannot be
        // parsed; an empty string is accepted.
        mImageUrl = json.getString("imageUrl");
        final JSONArray articles = json.getJSONArray("articles");
        final ImmutableList.Builder<Article> builder = ImmutableList.builder();
        for (int i = 0; i < articles.length(); i++) {
            builder.add(new Article(articles.getJSONObject(i)));
        }
        mArticles = builder.build();
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ImmutableList<Article> getArticles() {
        return mArticles;
    }
}
