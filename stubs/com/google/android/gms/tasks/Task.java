// Stand-in for Play Services tasks (needs Google Play services on the device): a task finished
// with its result (the location stand-ins answer at once); a listener gets the result on the
// given executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        // Always treated as succeeded, where a real task calls this listener only on success.
        executor.execute(() -> listener.onSuccess(result));
        return this;
    }
}
