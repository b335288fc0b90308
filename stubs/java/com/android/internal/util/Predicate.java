package com.android.internal.util;

/**
 * Stand-in for the platform's internal Predicate interface, which Fresco 0.12's image pipeline calls
 * and which later Android releases (SDK 35, the host here) no longer hold.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
