/*
 * Encodes a position record in the protocol buffer wire format, and reads it back. The record
 * holds a header message, two offsets, nested position, orientation and velocity messages, a
 * timestamp, a repeated double list, a heading and an accuracy. writeTo and computeSize walk
 * fields 1 to 10 in the same order under the same default checks, so the reported size matches the
 * bytes written. mergeFrom overwrites scalars, merges into any nested message already present, and
 * appends to the double list, so repeated calls accumulate data in one instance.
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;

public interface PositionProtos {
  public static final class PositionEvent extends ProtoMessage<PositionEvent> {
    public GeoProtos.GeoPoint header = null;
    public float xOffset = 0.0F;
    public float yOffset = 0.0F;
    public ProtoSubMessage position = null;
    public Quaternion orientation = null;
    public long timestampMillis = 0L;
    /**
     * Starts as the shared empty array rather than null, though every writer and reader here also
     * accepts null.
     */
    public double[] doubleValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
    public float heading = 0.0F;
    public float accuracy = 0.0F;
    public ProtoSubMessage velocity = null;

    public PositionEvent() {
      unknownFields = null;
      cachedSize = -1;
    }
    @Override
    public final void writeTo(ProtoWriter output) throws IOException {
      if (header != null) {
        output.writeMessage(1, header);
      }
      // Comparing bit patterns means -0.0F and NaN count as set and are written; only positive
      // zero is skipped.
      if (Float.floatToIntBits(xOffset) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(2, xOffset);
      }
      if (Float.floatToIntBits(yOffset) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(3, yOffset);
      }
      if (position != null) {
        output.writeMessage(4, position);
      }
      if (orientation != null) {
        output.writeMessage(5, orientation);
      }
      if (timestampMillis != 0L) {
        output.writeInt64(6, timestampMillis);
      }
      // Written packed: tag, byte length, then the raw values.
      if (this.doubleValues != null && this.doubleValues.length > 0) {
        // Each double takes 8 bytes, so 3 values give a length of 24; tag 58 is field 7 with wire
        // type 2 (7 << 3 | 2).
        int length = this.doubleValues.length * 8;
        output.writeRawVarint32(58);
        output.writeRawVarint32(length);
        for (int i = 0; i < this.doubleValues.length; i++) {
          output.writeDoubleNoTag(this.doubleValues[i]);
        }
      }
      if (Float.floatToIntBits(heading) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(8, heading);
      }
      if (Float.floatToIntBits(accuracy) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(9, accuracy);
      }
      if (velocity != null) {
        output.writeMessage(10, velocity);
      }
      super.writeTo(output);
    }
    @Override
    protected final int computeSize() {
      int size = super.computeSize();
      if (header != null) {
        size += ProtoWriter.computeMessageSize(1, header);
      }
      if (Float.floatToIntBits(xOffset) != Float.floatToIntBits(0.0F)) {
        // A float costs its tag plus 4 fixed bytes, so field 2 adds 1 + 4 = 5 bytes.
        size += ProtoWriter.computeTagSize(2) + 4;
      }
      if (Float.floatToIntBits(yOffset) != Float.floatToIntBits(0.0F)) {
        size += ProtoWriter.computeTagSize(3) + 4;
      }
      if (position != null) {
        size += ProtoWriter.computeMessageSize(4, position);
      }
      if (orientation != null) {
        size += ProtoWriter.computeMessageSize(5, orientation);
      }
      if (timestampMillis != 0L) {
        size += ProtoWriter.computeInt64Size(6, timestampMillis);
      }
      if (doubleValues != null && doubleValues.length > 0) {
        // The tag is counted as a literal 1 because 58 fits in one varint byte; for 3 doubles z is
        // 24 and the field adds 24 + 1 + 1 = 26 bytes.
        int z = doubleValues.length * 8;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (Float.floatToIntBits(heading) != Float.floatToIntBits(0.0F)) {
        size += ProtoWriter.computeTagSize(8) + 4;
      }
      if (Float.floatToIntBits(accuracy) != Float.floatToIntBits(0.0F)) {
        size += ProtoWriter.computeTagSize(9) + 4;
      }
      if (velocity != null) {
        size += ProtoWriter.computeMessageSize(10, velocity);
      }
      return size;
    }
    @Override
    public final ProtoMessageBase mergeFrom(ProtoReader input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tag 10 is field 1, length-delimited; an existing header is reused, so incoming fields
          // merge into it instead of replacing it.
          case 10: {
            if (header == null) {
              header = new GeoProtos.GeoPoint();
            }
            input.readMessage(header);
            break;
          }
          // Tags 21 and 29 are fields 2 and 3 with wire type 5: 4 little-endian bytes
          // reinterpreted as float bits.
          case 21: {
            xOffset = Float.intBitsToFloat(input.readRawLittleEndian32());
            break;
          }
          case 29: {
            yOffset = Float.intBitsToFloat(input.readRawLittleEndian32());
            break;
          }
          case 34: {
            if (position == null) {
              position = new ProtoSubMessage();
            }
            input.readMessage(position);
            break;
          }
          // Orientation, like position and velocity, is created only when absent and then merged
          // into.
          case 42: {
            if (orientation == null) {
              orientation = new Quaternion();
            }
            input.readMessage(orientation);
            break;
          }
          // Tag 48 is field 6 as a varint int64.
          case 48: {
            timestampMillis = input.readInt64();
            break;
          }
          // The repeated doubles are accepted both packed (58) and unpacked (57).
          case 58: {
            // pushLimit confines reads to the packed block, and popLimit later restores the limit
            // it returned so the fields after the block can be read.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // The value count is the byte length divided by 8; with 2 values already held and a
            // 24-byte block, the new array has 5 slots and the loop reads 3.
            int arrayLength = length / 8;
            int i = this.doubleValues == null ? 0 : this.doubleValues.length;
            double[] newArray = new double[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.doubleValues, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            }
            this.doubleValues = newArray;
            input.popLimit(limit);
            break;
          }
          case 57: {
            // Tag 57 is field 7 with wire type 1, one tag per double; count is the number of
            // entries reported by ProtoArrays.getRepeatedFieldArrayLength for this tag.
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 57);
            int i = this.doubleValues == null ? 0 : this.doubleValues.length;
            double[] newArray = new double[i + count];
            if (i != 0) {
              System.arraycopy(this.doubleValues, 0, newArray, 0, i);
            }
            // Values alternate with their tags, so for count 3 the reads run value, tag, value,
            // tag, value; the last value is read after the loop without a tag, leaving the outer
            // readTag to see the next field.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
              input.readTag();
            }
            newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            this.doubleValues = newArray;
            break;
          }
          // Tags 69 and 77 are fields 8 and 9, fixed32 floats read the same way as the offsets.
          case 69: {
            heading = Float.intBitsToFloat(input.readRawLittleEndian32());
            break;
          }
          case 77: {
            accuracy = Float.intBitsToFloat(input.readRawLittleEndian32());
            break;
          }
          // Tag 82 is field 10; an existing velocity instance is merged into rather than replaced.
          case 82: {
            if (velocity == null) {
              velocity = new ProtoSubMessage();
            }
            input.readMessage(velocity);
            break;
          }
          // Fields this class does not know are handed to storeUnknownField, and a false result
          // ends parsing early.
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }
  }
}
