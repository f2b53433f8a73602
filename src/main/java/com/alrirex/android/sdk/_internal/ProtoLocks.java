package com.alrirex.android.sdk._internal;

/** Locks shared by the generated messages. */
public final class ProtoLocks {
    public static final Object LOCK = new Object();
    /**
     * Same object as LOCK, so synchronizing on either one excludes the other.
     */
    public static final Object LAZY_INIT_LOCK = LOCK;

    private ProtoLocks() {
    }
}
