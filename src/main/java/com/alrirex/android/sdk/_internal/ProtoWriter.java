/*
 * Encodes protobuf wire-format values into a fixed slice of a byte array by moving one cursor
 * forward; when space runs out it throws OutOfSpaceException instead of growing. Each tagged
 * writer emits a varint tag and then the value. Each static compute method returns the byte count
 * that the matching writer produces. Callers size the array with those methods, as
 * ProtoMessageBase.toByteArray does, and checkNoSpaceLeft then confirms the writes filled the
 * array exactly.
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;
import java.nio.charset.Charset;

/** Writes the protobuf wire format into a fixed byte array. */
public final class ProtoWriter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final byte[] buffer;
    private final int limit;
    private int position;

    private ProtoWriter(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        // Absolute end index of the slice.
        this.limit = offset + length;
    }

    public static ProtoWriter newInstance(byte[] flatArray) {
        return newInstance(flatArray, 0, flatArray.length);
    }

    public static ProtoWriter newInstance(byte[] flatArray, int offset, int length) {
        return new ProtoWriter(flatArray, offset, length);
    }

    public static class OutOfSpaceException extends IOException {
        OutOfSpaceException(int position, int limit) {
            super("CodedOutputStream was writing to a flat byte array and ran out of space (pos "
                    + position + " limit " + limit + ").");
        }
    }

    public int spaceLeft() {
        return limit - position;
    }

    public void checkNoSpaceLeft() {
        // Leftover space means the computed size and the bytes actually written disagree.
        if (spaceLeft() != 0) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    public int position() {
        // Absolute index into the array, including the starting offset.
        return position;
    }

    // Fields with a tag.

    public void writeTag(int fieldNumber, int wireType) throws IOException {
        // Field 1 with wire type 2 gives tag 10, a single byte.
        writeRawVarint32(ProtoArrays.makeTag(fieldNumber, wireType));
    }

    public void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_VARINT);
        writeInt32NoTag(value);
    }

    public void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeUInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_VARINT);
        writeRawVarint32(value);
    }

    public void writeFloat(int fieldNumber, float value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_FIXED32);
        writeFloatNoTag(value);
    }

    public void writeDouble(int fieldNumber, double value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_FIXED64);
        writeDoubleNoTag(value);
    }

    public void writeBool(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_VARINT);
        // A single 0 or 1 byte is already a complete one-byte varint.
        writeRawByte(value ? 1 : 0);
    }

    public void writeString(int fieldNumber, String value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_LENGTH_DELIMITED);
        byte[] bytes = value.getBytes(UTF_8);
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeBytes(int fieldNumber, byte[] value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(value.length);
        writeRawBytes(value);
    }

    public void writeMessage(int fieldNumber, ProtoMessageBase value) throws IOException {
        writeTag(fieldNumber, ProtoArrays.WIRETYPE_LENGTH_DELIMITED);
        // The length prefix comes from getSerializedSize, which also caches it; writeTo must then
        // emit exactly that many bytes.
        writeRawVarint32(value.getSerializedSize());
        value.writeTo(this);
    }

    // Values without a tag.

    public void writeDoubleNoTag(double value) throws IOException {
        // The IEEE 754 bit pattern goes out as eight little-endian bytes.
        writeRawLittleEndian64(Double.doubleToLongBits(value));
    }

    public void writeFloatNoTag(float value) throws IOException {
        writeRawLittleEndian32(Float.floatToIntBits(value));
    }

    /** Negative values take ten bytes, as int64 does. */
    public void writeInt32NoTag(int value) throws IOException {
        // Negative values are sign-extended to 64 bits: -1 becomes nine 0xFF bytes followed by
        // 0x01.
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            writeRawVarint64(value);
        }
    }

    public void writeSInt32NoTag(int value) throws IOException {
        // Zigzag keeps small negatives short: -1 becomes 1, a single byte.
        writeRawVarint32(encodeZigZag32(value));
    }

    // Raw output.

    public void writeRawByte(int value) throws IOException {
        // The check runs for each byte, so a multi-byte write that fails leaves the bytes written
        // before the failure in place.
        if (position == limit) {
            throw new OutOfSpaceException(position, limit);
        }
        buffer[position++] = (byte) value;
    }

    public void writeRawBytes(byte[] value) throws IOException {
        // The check runs once up front, so the array is written whole or not at all.
        if (limit - position < value.length) {
            throw new OutOfSpaceException(position, limit);
        }
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }

    public void writeRawVarint32(int value) throws IOException {
        // Seven bits per byte, low bits first, with the high bit marking that more bytes follow;
        // 300 becomes 0xAC 0x02. The unsigned shift makes a negative int end after five bytes.
        while ((value & ~0x7F) != 0) {
            writeRawByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte(value);
    }

    public void writeRawVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeRawByte(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    public void writeRawLittleEndian32(int value) throws IOException {
        for (int i = 0; i < 4; i++) {
            // writeRawByte keeps only the low eight bits of each shifted value, so 1 is written as
            // 01 00 00 00.
            writeRawByte(value >> (8 * i));
        }
    }

    public void writeRawLittleEndian64(long value) throws IOException {
        for (int i = 0; i < 8; i++) {
            writeRawByte((int) (value >> (8 * i)));
        }
    }

    // Sizes.

    public static int computeTagSize(int fieldNumber) {
        // The wire type sits in the low three bits, below the shifted field number, so it never
        // changes the size: fields 1 to 15 take one byte and fields 16 to 2047 take two.
        return computeRawVarint32Size(ProtoArrays.makeTag(fieldNumber, ProtoArrays.WIRETYPE_VARINT));
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeInt32SizeNoTag(value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeUInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(value);
    }

    public static int computeStringSize(int fieldNumber, String value) {
        // Encodes the string to learn its byte length; field 1 with "hi" needs 1 tag + 1 length +
        // 2 data = 4 bytes.
        int length = value.getBytes(UTF_8).length;
        return computeTagSize(fieldNumber) + computeRawVarint32Size(length) + length;
    }

    public static int computeBytesSize(int fieldNumber, byte[] value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(value.length) + value.length;
    }

    public static int computeMessageSize(int fieldNumber, ProtoMessageBase value) {
        // Computes and caches the nested size; writeMessage reads it again for its length prefix.
        int size = value.getSerializedSize();
        return computeTagSize(fieldNumber) + computeRawVarint32Size(size) + size;
    }

    public static int computeInt32SizeNoTag(int value) {
        // Ten matches the sign-extended encoding that writeInt32NoTag uses for negatives.
        return value >= 0 ? computeRawVarint32Size(value) : 10;
    }

    public static int computeUInt32SizeNoTag(int value) {
        return computeRawVarint32Size(value);
    }

    public static int computeRawVarint32Size(int value) {
        // Each test asks whether any bit above the next 7-bit group is set; a negative value has
        // its sign bit set and needs all five bytes.
        if ((value & (0xffffffff << 7)) == 0) return 1;
        if ((value & (0xffffffff << 14)) == 0) return 2;
        if ((value & (0xffffffff << 21)) == 0) return 3;
        if ((value & (0xffffffff << 28)) == 0) return 4;
        return 5;
    }

    public static int computeRawVarint64Size(long value) {
        // The unsigned shift makes any negative value count ten bytes.
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    public static int encodeZigZag32(int n) {
        // n >> 31 is 0 for non-negative n and -1 for negative n, so -1 maps to 1 and 2 maps to 4.
        return (n << 1) ^ (n >> 31);
    }
}
