/*
 * STAND-IN for Play services' AppSetIdInfo (see AppSet): an id and its scope.
 */
package com.google.android.gms.appset;

public final class AppSetIdInfo {

    public static final int SCOPE_APP = 1;

    private final String id;
    private final int scope;

    AppSetIdInfo(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return scope;
    }
}
