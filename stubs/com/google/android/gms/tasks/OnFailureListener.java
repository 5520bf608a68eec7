/*
 * STAND-IN for Play services' OnFailureListener (see com.google.android.gms.appset.AppSet).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
