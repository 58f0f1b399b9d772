// Stand-in for Play Games' AnnotatedData, which is not served: a() gives the data it holds.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
