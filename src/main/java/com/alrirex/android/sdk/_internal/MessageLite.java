package com.alrirex.android.sdk._internal;

/** Marker for a message that can be read from and written to the protobuf wire format. */
public interface MessageLite {
}
