/*
 * Decodes protobuf wire-format values from a slice of a byte array by moving one cursor forward.
 * Callers loop on readTag, which returns 0 at the effective end, and then read the value or skip
 * it with skipField; lastTag lets them confirm how the loop ended. readMessage narrows the
 * effective end with pushLimit so that the nested mergeFrom stops at the message boundary, and it
 * restores the old end with popLimit. Positions from getPosition are relative to the slice start,
 * and rewindToPosition and getData take the same kind of position.
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;
import java.nio.charset.Charset;

/** Reads the protobuf wire format from a byte array. */
public final class ProtoReader {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Maximum nesting of readMessage calls: 64 levels are accepted and the 65th is rejected.
     */
    private static final int DEFAULT_RECURSION_LIMIT = 64;

    private final byte[] buffer;
    private final int bufferStart;
    /**
     * This is an absolute end index, not a length: offset 10 with length 5 gives 15.
     */
    private final int bufferSize;
    private int bufferPos;
    /**
     * Absolute end of the current embedded message, or Integer.MAX_VALUE when no limit is pushed;
     * reads stop at whichever of this and bufferSize comes first.
     */
    private int currentLimit = Integer.MAX_VALUE;
    /**
     * Set by readTag; 0 means the last read reached the end instead of a tag.
     */
    private int lastTag;
    private int recursionDepth;

    private ProtoReader(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.bufferStart = offset;
        this.bufferSize = offset + length;
        this.bufferPos = offset;
    }

    public static ProtoReader newInstance(byte[] buf) {
        return newInstance(buf, 0, buf.length);
    }

    public static ProtoReader newInstance(byte[] buf, int off, int len) {
        return new ProtoReader(buf, off, len);
    }

    public static class InvalidProtocolBufferException extends IOException {
        InvalidProtocolBufferException(String description) {
            super(description);
        }
    }

    /** The next tag, or 0 at the end of the input or of the current limit. */
    public int readTag() throws IOException {
        if (isAtEnd()) {
            lastTag = 0;
            return 0;
        }
        // Zero is reserved for the end signal above, so a zero tag in the data is rejected rather
        // than mistaken for the end.
        lastTag = readRawVarint32();
        if (lastTag == 0) {
            throw new InvalidProtocolBufferException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    public void checkLastTagWas(int value) throws IOException {
        if (lastTag != value) {
            throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
        }
    }

    /** Skips the field whose tag was just read; false if the tag ends a group. */
    public boolean skipField(int tag) throws IOException {
        // The wire type is the low three bits of the tag: tag 18 is field 2 with wire type 2, a
        // length-delimited value.
        switch (ProtoArrays.getTagWireType(tag)) {
            case ProtoArrays.WIRETYPE_VARINT:
                readRawVarint64();
                return true;
            case ProtoArrays.WIRETYPE_FIXED64:
                skipRawBytes(8);
                return true;
            case ProtoArrays.WIRETYPE_LENGTH_DELIMITED:
                // The length prefix is read first, and checkAvailable rejects a negative or
                // overlong length before the cursor moves.
                skipRawBytes(readRawVarint32());
                return true;
            case ProtoArrays.WIRETYPE_START_GROUP:
                // Skips nested fields until skipField meets an end-group tag or the input ends.
                // The check below then requires that tag to close this same field: start tag 43
                // (field 5, type 3) must be closed by 44.
                skipMessage();
                checkLastTagWas(ProtoArrays.makeTag(ProtoArrays.getTagFieldNumber(tag), ProtoArrays.WIRETYPE_END_GROUP));
                return true;
            case ProtoArrays.WIRETYPE_END_GROUP:
                // Nothing follows an end-group tag, so no bytes are consumed; returning false
                // tells the caller's loop to stop.
                return false;
            case ProtoArrays.WIRETYPE_FIXED32:
                skipRawBytes(4);
                return true;
            default:
                throw new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
        }
    }

    public void skipMessage() throws IOException {
        while (true) {
            int tag = readTag();
            if (tag == 0 || !skipField(tag)) {
                return;
            }
        }
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public int readSInt32() throws IOException {
        int n = readRawVarint32();
        // Zigzag decoding maps 0, 1, 2, 3, 4 to 0, -1, 1, -2, 2; for example, n = 3 gives 1 ^ -1 =
        // -2.
        return (n >>> 1) ^ -(n & 1);
    }

    public boolean readBool() throws IOException {
        return readRawVarint64() != 0;
    }

    public String readString() throws IOException {
        return new String(readBytes(), UTF_8);
    }

    public byte[] readBytes() throws IOException {
        int size = readRawVarint32();
        if (size == 0) {
            // An empty value returns the shared empty array, so callers must not write into the
            // result.
            return ProtoArrays.EMPTY_BYTE_ARRAY;
        }
        return readRawBytes(size);
    }

    public void readMessage(ProtoMessageBase msg) throws IOException {
        int length = readRawVarint32();
        // The length is consumed before the depth check, and the check runs before any nested byte
        // is read.
        if (recursionDepth >= DEFAULT_RECURSION_LIMIT) {
            throw new InvalidProtocolBufferException("Protocol message had too many levels of nesting.");
        }
        // Narrowing the end to this message's length makes readTag return 0 after its last byte,
        // which is how the nested mergeFrom loop knows to stop.
        int oldLimit = pushLimit(length);
        recursionDepth++;
        msg.mergeFrom(this);
        // A nested message must end by reaching its limit; stopping on an end-group tag leaves
        // lastTag nonzero and fails here.
        checkLastTagWas(0);
        recursionDepth--;
        popLimit(oldLimit);
    }

    /** Reads a varint of up to ten bytes and keeps its low 32 bits. */
    public int readRawVarint32() throws IOException {
        // Longer varints are cut to their low 32 bits, so the ten-byte encoding of a negative
        // int32 decodes back to the same int.
        return (int) readRawVarint64();
    }

    public long readRawVarint64() throws IOException {
        long result = 0;
        // Shifts 0, 7, ..., 63 allow ten bytes; a tenth byte that still has its continuation bit
        // set makes the varint malformed.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new InvalidProtocolBufferException("CodedInputStream encountered a malformed varint.");
    }

    public int readRawLittleEndian32() throws IOException {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            // Least significant byte first: bytes 01 00 00 00 give 1. The 0xFF mask stops a
            // negative byte from sign-extending over the higher bytes.
            result |= (readRawByte() & 0xFF) << (8 * i);
        }
        return result;
    }

    public long readRawLittleEndian64() throws IOException {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result |= (long) (readRawByte() & 0xFF) << (8 * i);
        }
        return result;
    }

    public byte readRawByte() throws IOException {
        if (bufferPos == Math.min(currentLimit, bufferSize)) {
            throw truncated();
        }
        return buffer[bufferPos++];
    }

    public byte[] readRawBytes(int size) throws IOException {
        checkAvailable(size);
        byte[] bytes = new byte[size];
        System.arraycopy(buffer, bufferPos, bytes, 0, size);
        bufferPos += size;
        return bytes;
    }

    public void skipRawBytes(int size) throws IOException {
        checkAvailable(size);
        bufferPos += size;
    }

    private void checkAvailable(int size) throws IOException {
        if (size < 0) {
            throw new InvalidProtocolBufferException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        // Comparing with the bytes remaining, instead of adding size to bufferPos, keeps a huge
        // size from overflowing.
        if (size > Math.min(currentLimit, bufferSize) - bufferPos) {
            throw truncated();
        }
    }

    private static InvalidProtocolBufferException truncated() {
        return new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    /** Limits reading to the next byteLimit bytes; returns the old limit for {@link #popLimit}. */
    public int pushLimit(int byteLimit) throws IOException {
        if (byteLimit < 0) {
            throw new InvalidProtocolBufferException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        // The limit becomes an absolute index. A wrap below bufferPos is rejected, and so is a
        // limit past the enclosing limit or the slice end: at position 100 with an outer limit of
        // 120, a push of 30 gives 130 and fails.
        byteLimit += bufferPos;
        int oldLimit = currentLimit;
        if (byteLimit < bufferPos || byteLimit > oldLimit || byteLimit > bufferSize) {
            throw truncated();
        }
        currentLimit = byteLimit;
        return oldLimit;
    }

    public void popLimit(int oldLimit) {
        currentLimit = oldLimit;
    }

    public int getBytesUntilLimit() {
        // -1 means no limit is pushed.
        if (currentLimit == Integer.MAX_VALUE) {
            return -1;
        }
        return currentLimit - bufferPos;
    }

    public boolean isAtEnd() {
        return bufferPos == Math.min(currentLimit, bufferSize);
    }

    public int getPosition() {
        return bufferPos - bufferStart;
    }

    public void rewindToPosition(int position) {
        // Only backward moves are allowed, down to the slice start; ProtoArrays uses this to
        // rescan a run of repeated fields.
        if (position > bufferPos - bufferStart) {
            throw new IllegalArgumentException("Position " + position + " is beyond current " + (bufferPos - bufferStart));
        }
        if (position < 0) {
            throw new IllegalArgumentException("Bad position " + position);
        }
        bufferPos = bufferStart + position;
    }

    /** The raw bytes at [offset, offset + length) of the input, offsets as {@link #getPosition}. */
    public byte[] getData(int offset, int length) {
        // Returns a fresh copy that later reads do not change; ProtoMessage.storeUnknownField
        // passes offsets taken from getPosition.
        byte[] copy = new byte[length];
        System.arraycopy(buffer, bufferStart + offset, copy, 0, length);
        return copy;
    }
}
