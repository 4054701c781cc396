/*
 * Runs once per process before any activity. It records whether the build is debuggable in a
 * static flag, and it initialises the image loader singleton with its default configuration.
 * isInTestMode reads that flag, and it returns false if it is called before onCreate has run.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MobileLocalNews extends Application {

    private static boolean sTestMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Masks out the debuggable bit; any nonzero result counts as test mode.
        sTestMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // FrontPageFeaturedStoriesView loads its images through this singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Debuggable builds are test builds.
     */
    public static boolean isInTestMode() {
        return sTestMode;
    }
}
