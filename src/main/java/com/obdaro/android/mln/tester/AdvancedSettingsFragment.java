/*
 * Reads the front-page style override from whatever preferences it is given. emptyToNull folds a
 * stored empty string into the absent case, so callers see either absent or a non-empty string.
 */
package com.obdaro.android.mln.tester;

import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * Testers' overrides, read from the default shared preferences.
 */
public class AdvancedSettingsFragment {

    /**
     * Preference key under which the override string is stored.
     */
    public static final String KEY_OVERRIDE_FRONT_PAGE_STYLE = "override_front_page_style";

    /**
     * Absent when no override is stored, or the stored one is empty.
     */
    public static Optional<String> getOverrideFrontPageStyleString(final SharedPreferences sharedPreferences) {
        return Optional.fromNullable(Strings.emptyToNull(sharedPreferences.getString(KEY_OVERRIDE_FRONT_PAGE_STYLE, null)));
    }
}
