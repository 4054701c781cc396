/*
 * Chooses a closed-caption TextView formatter by the device's Android API level; getFormatter
 * returns a new instance on each call.
 */
package com.obdaro.android.mln.video.impl;

import android.os.Build;
import android.widget.TextView;

public abstract class CcTextViewFormatter {



	public abstract boolean formatTextView(TextView textView);

	public static CcTextViewFormatter getFormatter()
	{
		// KitKat (API 19) and newer get their own formatter
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				? new KitKatCcTextViewFormatter()
				: new DefaultCcTextViewFormatter();
	}
}
