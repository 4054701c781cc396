/*
 * Pre-KitKat formatter that leaves the TextView untouched and returns false.
 */
package com.obdaro.android.mln.video.impl;

import android.widget.TextView;

public class DefaultCcTextViewFormatter extends CcTextViewFormatter {
	@Override
	public boolean formatTextView(TextView textView) {
		return false;
	}

}
