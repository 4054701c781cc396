/*
 * Applies bundled fonts to text views. Each font's Typeface is loaded from the assets on first use
 * and reused afterwards. The cache is a static EnumMap keyed by InternalFont. getTypeface is
 * synchronized on the class, so two first uses on different threads cannot both create and store a
 * font. The context only supplies the asset manager, so any context of the app works.
 */
package com.obdaro.android.tools.data;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

public final class FontUtils {

    public enum InternalFont {
        /**
         * Path relative to the app's assets folder, as createFromAsset expects.
         */
        ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf");

        private final String mAssetPath;

        InternalFont(final String assetPath) {
            mAssetPath = assetPath;
        }
    }

    // Each font is read from the assets once and shared by every view.
    private static final Map<InternalFont, Typeface> sTypefaces = new EnumMap<>(InternalFont.class);

    private FontUtils() {
    }

    public static void setTypeface(final TextView textView, final InternalFont font) {
        textView.setTypeface(getTypeface(textView.getContext(), font));
    }

    private static synchronized Typeface getTypeface(final Context context, final InternalFont font) {
        Typeface typeface = sTypefaces.get(font);
        if (typeface == null) {
            // A missing or unreadable asset fails here, and nothing is cached for it.
            typeface = Typeface.createFromAsset(context.getAssets(), font.mAssetPath);
            sTypefaces.put(font, typeface);
        }
        return typeface;
    }
}
