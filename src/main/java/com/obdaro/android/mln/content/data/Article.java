/*
 * Holds one article parsed from a JSON object. The title and url keys are required, so a missing
 * one makes the constructor throw JSONException and no Article is built. The thumbnail falls back
 * to null instead.
 */
package com.obdaro.android.mln.content.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Article {
    private final String mTitle;
    private final String mThumbnailImage;
    private final String mUrl;

    public Article(final JSONObject json) throws JSONException {
        mTitle = json.getString("title");
        // Not every article has a thumbnail.
        mThumbnailImage = json.optString("thumbnailImage", null);
        mUrl = json.getString("url");
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Null when the JSON object had no thumbnailImage key.
     */
    public String getThumbnailImage() {
        return mThumbnailImage;
    }

    public String getUrl() {
        return mUrl;
    }
}
