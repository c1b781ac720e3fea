// Stand-in for the hidden platform interface that ACRA 4.9.2 uses; Android 9 and later no longer hold it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
