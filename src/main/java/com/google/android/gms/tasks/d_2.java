package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;

import callbacks.CompletionCallback;
import callbacks.FailureCallback;
import callbacks.SuccessCallback;

/**
 * Play services {@link Task} under its shortened name: b, e and g hand on to
 * addOnCompleteListener, addOnFailureListener and addOnSuccessListener, scoped to an activity.
 */
public final class d_2<T> {

    private final Task<T> task;

    public d_2(Task<T> task) {
        this.task = task;
    }

    /** addOnCompleteListener */
    public d_2<T> b(Activity activity, final CompletionCallback<T> callback) {
        task.addOnCompleteListener(activity, new OnCompleteListener<T>() {
            @Override
            public void onComplete(@NonNull Task<T> completed) {
                callback.onComplete(d_2.this);
            }
        });
        return this;
    }

    /** addOnFailureListener */
    public d_2<T> e(Activity activity, FailureCallback callback) {
        task.addOnFailureListener(activity, callback);
        return this;
    }

    /** addOnSuccessListener */
    public d_2<T> g(Activity activity, SuccessCallback<? super T> callback) {
        task.addOnSuccessListener(activity, callback);
        return this;
    }
}
