/*
 * STAND-IN for Play services' OnSuccessListener (see com.google.android.gms.appset.AppSet).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
