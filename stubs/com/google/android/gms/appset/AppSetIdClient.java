/*
 * STAND-IN for Play services' AppSet client (see AppSet): hands out the app's kept id.
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class AppSetIdClient {

    private static final String PREFS = "appset_id";
    private static final String KEY = "id";

    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    /**
     * The app's id, made on the first call and kept for every later one.
     */
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return new Task<>(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
    }
}
