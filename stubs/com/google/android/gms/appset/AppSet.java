/*
 * STAND-IN for Google Play services' AppSet API, which cannot be had here: only the classes and
 * members that AppSetIdProvider reaches by reflection. It does the real work on this device: an
 * app-scoped id is made once per app, kept in the app's preferences, and delivered through the
 * task's success listener.
 */
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
