// Stand-in for Play Services tasks (needs Google Play services on the device): a task's success
// listener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
