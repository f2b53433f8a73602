package com.alrirex.android.sdk._internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A message that keeps the fields it does not know and writes them back out unchanged. */
public abstract class ProtoMessage<M extends ProtoMessage<M>> extends ProtoMessageBase {
    /** Unknown fields in the order read: the tag and the raw bytes of the value. */
    protected List<UnknownField> unknownFields;
    protected int memoizedSize = -1;

    static final class UnknownField {
        final int tag;
        final byte[] bytes;

        UnknownField(int tag, byte[] bytes) {
            this.tag = tag;
            this.bytes = bytes;
        }
    }

    @Override
    protected int computeSize() {
        int size = 0;
        if (unknownFields != null) {
            for (UnknownField field : unknownFields) {
                // Stored bytes run from just after the tag to the end of the field, length prefix
                // included. Example: tag 18 (one byte) with bytes 03 61 62 63 adds 1 + 4 = 5.
                size += ProtoWriter.computeRawVarint32Size(field.tag) + field.bytes.length;
            }
        }
        return size;
    }

    @Override
    public void writeTo(ProtoWriter output) throws IOException {
        if (unknownFields != null) {
            // Written back in the order read, tag first, so the output repeats the input bytes.
            for (UnknownField field : unknownFields) {
                output.writeRawVarint32(field.tag);
                output.writeRawBytes(field.bytes);
            }
        }
    }

    /**
     * Skips the field whose tag was just read, keeping its bytes. Returns false if the tag ends a
     * group (the caller stops reading).
     */
    protected final boolean storeUnknownField(ProtoReader input, int tag) throws IOException {
        // Positions are relative to the reader's start, as getData expects.
        int startPos = input.getPosition();
        // An end-group tag is not stored; it ends this message.
        if (!input.skipField(tag)) {
            return false;
        }
        int endPos = input.getPosition();
        // Created on first use, so a message with no fields allocates no list.
        if (unknownFields == null) {
            unknownFields = new ArrayList<>();
        }
        unknownFields.add(new UnknownField(tag, input.getData(startPos, endPos - startPos)));
        return true;
    }

    protected final boolean parseUnknownField(ProtoReader input, int tag) throws IOException {
        return storeUnknownField(input, tag);
    }
}
