// Stand-in for Google Play services tasks: not the real SDK; a listener for an already finished Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
