/*
 * Stand-in for Play Games' AnnotatedData (com.google.android.gms:play-services-games-v2).
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
