package com.alrirex.android.sdk._internal;

import java.io.IOException;

/** Wire format constants and helpers for repeated fields. */
public final class ProtoArrays {
    /**
     * Wire types fill the low three bits of a tag; ProtoReader.skipField rejects the undefined
     * values 6 and 7.
     */
    public static final int WIRETYPE_VARINT = 0;
    public static final int WIRETYPE_FIXED64 = 1;
    public static final int WIRETYPE_LENGTH_DELIMITED = 2;
    public static final int WIRETYPE_START_GROUP = 3;
    public static final int WIRETYPE_END_GROUP = 4;
    public static final int WIRETYPE_FIXED32 = 5;

    public static final int[] EMPTY_INT_ARRAY = {};
    public static final float[] EMPTY_FLOAT_ARRAY = {};
    public static final double[] EMPTY_DOUBLE_ARRAY = {};
    public static final byte[] EMPTY_BYTE_ARRAY = {};

    private ProtoArrays() {
    }

    static int getTagWireType(int tag) {
        return tag & 7;
    }

    static int getTagFieldNumber(int tag) {
        return tag >>> 3;
    }

    /**
     * Example: field 2 with WIRETYPE_LENGTH_DELIMITED gives (2 << 3) | 2 = 18.
     */
    static int makeTag(int fieldNumber, int wireType) {
        return (fieldNumber << 3) | wireType;
    }

    /**
     * Counts the consecutive fields with this tag, starting at the value of the one whose tag was
     * just read, and rewinds the input to where it was.
     */
    public static int getRepeatedFieldArrayLength(ProtoReader input, int tag) throws IOException {
        // Starts at 1 because the tag already read counts; the input must sit just after that tag.
        int arrayLength = 1;
        int startPos = input.getPosition();
        input.skipField(tag);
        while (input.readTag() == tag) {
            input.skipField(tag);
            arrayLength++;
        }
        // Rewinding lets the caller read the counted values again.
        input.rewindToPosition(startPos);
        return arrayLength;
    }

    public static int repeatedLength(ProtoReader input, int tag) throws IOException {
        return getRepeatedFieldArrayLength(input, tag);
    }
}
