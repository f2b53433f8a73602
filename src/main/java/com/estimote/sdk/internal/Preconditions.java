/*
 * Returns a non-null reference unchanged; for null it throws NullPointerException with
 * String.valueOf(errorMessage) as the text.
 */
package com.estimote.sdk.internal;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
