package com.priverex.ossdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Process-wide references of the SDK: the game's main activity, held weakly.
 */
public final class RGlobal {

    private static WeakReference<Activity> gameMainActivity = new WeakReference<>(null);

    private RGlobal() {
    }

    public static void setGameMainActivity(Activity activity) {
        gameMainActivity = new WeakReference<>(activity);
    }
}
