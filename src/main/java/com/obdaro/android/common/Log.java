/*
 * A static-only helper with a private constructor, so it is never instantiated; d passes its tag
 * and message through unchanged.
 */
package com.obdaro.android.common;

/**
 * The app's logging entry point; hands on to android.util.Log.
 */
public final class Log {
    private Log() {
    }

    public static void d(final String tag, final String msg) {
        android.util.Log.d(tag, msg);
    }
}
