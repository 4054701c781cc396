/*
 * FrontPageActivity builds one controller with the style's optional item, then calls start in
 * onResume and stop in onPause. start schedules the first refresh one interval ahead, and each run
 * refreshes the item and then reposts itself, so refreshes repeat until stop removes the pending
 * post. With an absent item, start posts nothing, so the runnable's mItem.get() is only reached
 * when an item is present.
 */
package com.obdaro.android.mln.frontpage;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;

/**
 * Refreshes a style's content-aware item every few seconds on the main thread, while started.
 */
public class ContentAwareController {

    public interface Item {
        void refresh();
    }

    /**
     * Both the delay before the first refresh and the gap between later ones: 5000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Optional<Item> mItem;
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mItem.get().refresh();
            // Reposting after the refresh keeps the cycle going; stop removes whichever post is
            // pending.
            mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    public ContentAwareController(final Optional<Item> item) {
        mItem = item;
    }

    public void start() {
        if (mItem.isPresent()) {
            mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MS);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mRefreshRunnable);
    }
}
