/*
 * STAND-IN for Play services' Task (see com.google.android.gms.appset.AppSet): a task that has
 * already completed with its result, so a success listener hears it at once and a failure
 * listener never does.
 */
package com.google.android.gms.tasks;

public final class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
