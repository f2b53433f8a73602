package com.alrirex.android.sdk._internal;

import java.io.IOException;

/** Base of all messages: size caching, serialisation to and from byte arrays. */
public abstract class ProtoMessageBase implements MessageLite {
    /**
     * -1 means not yet computed; volatile so a size stored on one thread is seen by others.
     */
    protected volatile int cachedSize = -1;

    /** Size of the fields of this message; subclasses add theirs to super's. */
    protected int computeSize() {
        return 0;
    }

    /** Same as {@link #computeSize()}; messages override one or the other, never both. */
    protected int computeSerializedSize() {
        return computeSize();
    }

    public int getCachedSize() {
        if (cachedSize < 0) {
            // Fills cachedSize as a side effect.
            getSerializedSize();
        }
        return cachedSize;
    }

    public int getSerializedSize() {
        // Always recomputes, so a changed message puts a fresh size in the cache.
        int size = computeSerializedSize();
        cachedSize = size;
        return size;
    }

    public void writeTo(ProtoWriter output) throws IOException {
    }

    public abstract MessageLite mergeFrom(ProtoReader input) throws IOException;

    public static byte[] toByteArray(ProtoMessageBase msg) {
        // Sized exactly: writing more throws OutOfSpaceException, writing less fails
        // checkNoSpaceLeft.
        byte[] result = new byte[msg.getSerializedSize()];
        try {
            ProtoWriter output = ProtoWriter.newInstance(result, 0, result.length);
            msg.writeTo(output);
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).", e);
        }
        return result;
    }

    public static <T extends ProtoMessageBase> T mergeFrom(T msg, byte[] data) throws IOException {
        ProtoReader input = ProtoReader.newInstance(data, 0, data.length);
        msg.mergeFrom(input);
        // Rejects input that stopped at an end-group tag instead of at the end of the data.
        input.checkLastTagWas(0);
        return msg;
    }
}
