// Stand-in for Play services' OnSuccessListener, which is not served.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
