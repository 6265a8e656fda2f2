/*
 * Stand-in for the board framework's Legacy fallback, which can't be had here: it only carries the
 * value that Hardware answers when the board sets no property for a key.
 */
package com.norletor.commonframework.hardware;

public final class Legacy<T> {

    final T value;

    private Legacy(T value) {
        this.value = value;
    }

    public static <T> Legacy<T> fallback(T value) {
        return new Legacy<>(value);
    }
}
