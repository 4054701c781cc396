/*
 * Base class for the app's Robolectric tests. After each test it destroys the image loader
 * singleton, so the next test's application can initialise it again. idleUntil polls a condition
 * up to 200 times, sleeping 20 ms and draining the main looper on each round, for about four
 * seconds in all. It returns quietly on timeout, so callers must assert the condition themselves
 * afterwards.
 */
package com.obdaro.android.mln;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.base.Supplier;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared setup: each test gets a new application, so the image loader it initialises goes with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void destroyImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the main looper until the condition holds; the image loader works on its own threads.
     */
    protected static void idleUntil(final Supplier<Boolean> condition) throws InterruptedException {
        // The condition is checked before each sleep, so a condition already true returns at once
        // without idling.
        for (int i = 0; i < 200 && !condition.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
