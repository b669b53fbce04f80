// Stand-in for Google Play services tasks (not available here): told when a task has completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
