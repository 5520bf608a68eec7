package com.zalbetia.gem.core.helper;

import java.util.Timer;

/**
 * Base of the ad helpers: holds the timer a helper may run while it waits for an ad.
 */
public abstract class BaseHelper {

    protected Timer timer;

    /**
     * Stops the running timer, if any.
     */
    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
