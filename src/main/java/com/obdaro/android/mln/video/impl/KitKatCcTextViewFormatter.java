/*
 * Styles a caption TextView from the system captioning settings and reports whether system
 * captions are enabled. The size is a base dimension scaled by the user's font scale, and the
 * locale, colours, typeface and edge effect are also taken from the system settings.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import com.obdaro.android.mln.R;

import java.util.Locale;

@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
public class KitKatCcTextViewFormatter extends CcTextViewFormatter {
    @Override
    public boolean formatTextView(final TextView textView) {
        Context context = textView.getContext();
        CaptioningManager ccMgr = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);

        final float baseFontSize = context.getResources().getDimension(R.dimen.cc_text_font_size);
        // Example: a 20 px base size and a system font scale of 1.5 give 30 px text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize * ccMgr.getFontScale());

        Locale locale = ccMgr.getLocale();
        // A null locale leaves the view's current text locale unchanged.
        if (locale != null) {
            textView.setTextLocale(locale);
        }

        CaptioningManager.CaptionStyle captionStyle = ccMgr.getUserStyle();
        textView.setBackgroundColor(captionStyle.backgroundColor);
        textView.setTextColor(captionStyle.foregroundColor);
        Typeface typeface = captionStyle.getTypeface();
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        // A drop shadow is offset 1 px right and down, and an outline is drawn as a shadow centred
        // under the glyphs. Any other edge type removes the shadow layer by using radius 0.
        if (captionStyle.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW) {
            textView.setShadowLayer(2.0F, 1.0F, 1.0F, captionStyle.edgeColor);
        } else if (captionStyle.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE) {
            textView.setShadowLayer(2.0F, 0.0F, 0.0F, captionStyle.edgeColor);
        } else {
            textView.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }
        // VideoControlView uses this result to decide whether to turn captions on by itself the
        // first time the caption button appears.
        return ccMgr.isEnabled();
    }
}
