/*
 * Converts a batch of sensor readings to and from the protocol buffer wire format. The batch holds
 * a timestamp, a duration, a flag, two single floats and seven repeated arrays, three of doubles
 * and four of floats. writeTo emits fields 1 to 12 in order, skipping default scalars and empty
 * arrays, and computeSize adds up the same bytes under identical conditions. mergeFrom overwrites
 * scalars and appends incoming array data, so one instance can absorb several encoded batches. A
 * lazily built, shared empty array serves callers that need a zero-length SensorBatch[].
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;

public interface SensorProtos {
  public static final class SensorBatch extends ProtoMessage<SensorBatch> {

    /**
     * volatile lets threads that read cachedEmpty without the lock see the array written inside
     * the synchronized block.
     */
    private static volatile SensorBatch[] cachedEmpty;
    // Shared empty array, created once on first use.
    public static SensorBatch[] emptyArray() {
      // The outer check skips locking once the array exists; the inner check stops two threads
      // that both saw null from each creating an array. Because the lock object comes from
      // ProtoLocks, other initialisers that use it are serialised with this one.
      if (cachedEmpty == null) {
        synchronized (ProtoLocks.LAZY_INIT_LOCK) {
          if (cachedEmpty == null) {
            cachedEmpty = new SensorBatch[0];
          }
        }
      }
      // The same zero-length instance is returned on every call after the first.
      return cachedEmpty;
    }
    public long timestamp = 0L;
    /**
     * The array fields start as shared empty arrays; mergeFrom always builds a new array and
     * assigns it, so the shared instances are never written into.
     */
    public double[] doubleValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
    public float floatValue = 0.0F;
    public float[] floatValues = ProtoArrays.EMPTY_FLOAT_ARRAY;
    public float[] floatValues2 = ProtoArrays.EMPTY_FLOAT_ARRAY;
    public boolean flag = false;
    public double[] doubleValues2 = ProtoArrays.EMPTY_DOUBLE_ARRAY;
    public float floatValue2 = 0.0F;
    public float[] floatValues3 = ProtoArrays.EMPTY_FLOAT_ARRAY;
    public float[] floatValues4 = ProtoArrays.EMPTY_FLOAT_ARRAY;
    public long duration = 0L;
    public double[] doubleValues3 = ProtoArrays.EMPTY_DOUBLE_ARRAY;

    public SensorBatch() {
      unknownFields = null;
      cachedSize = -1;
    }
    @Override
    public final void writeTo(ProtoWriter output) throws IOException {
      // Field 1 is written as a varint int64 and is skipped when zero.
      if (timestamp != 0L) {
        output.writeInt64(1, timestamp);
      }
      // Repeated fields are written packed: tag, byte length, then the raw values.
      if (this.doubleValues != null && this.doubleValues.length > 0) {
        // A packed double block is the tag byte, the varint byte length, then 8 bytes per value:
        // 18 is field 2 (2 << 3 | 2), and two doubles give a length of 16.
        int length = this.doubleValues.length * 8;
        output.writeRawVarint32(18);
        output.writeRawVarint32(length);
        for (int i = 0; i < this.doubleValues.length; i++) {
          output.writeDoubleNoTag(this.doubleValues[i]);
        }
      }
      // Bit-pattern comparison means -0.0F and NaN are written; only positive zero counts as the
      // default.
      if (Float.floatToIntBits(floatValue) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(3, floatValue);
      }
      if (floatValues != null && floatValues.length > 0) {
        // Float blocks use 4 bytes per value; tags 34, 42, 74 and 82 are fields 4, 5, 9 and 10
        // with wire type 2.
        int length = floatValues.length * 4;
        output.writeRawVarint32(34);
        output.writeRawVarint32(length);
        for (int i = 0; i < floatValues.length; i++) {
          output.writeFloatNoTag(floatValues[i]);
        }
      }
      if (floatValues2 != null && floatValues2.length > 0) {
        int length = floatValues2.length * 4;
        output.writeRawVarint32(42);
        output.writeRawVarint32(length);
        for (int i = 0; i < floatValues2.length; i++) {
          output.writeFloatNoTag(floatValues2[i]);
        }
      }
      // Only true is written, as the field-6 tag followed by one byte.
      if (flag != false) {
        output.writeBool(6, flag);
      }
      if (doubleValues2 != null && doubleValues2.length > 0) {
        int length = doubleValues2.length * 8;
        // Tags 58 and 98 are the packed blocks for fields 7 and 12, built like field 2.
        output.writeRawVarint32(58);
        output.writeRawVarint32(length);
        for (int i = 0; i < doubleValues2.length; i++) {
          output.writeDoubleNoTag(doubleValues2[i]);
        }
      }
      if (Float.floatToIntBits(floatValue2) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(8, floatValue2);
      }
      if (floatValues3 != null && floatValues3.length > 0) {
        int length = floatValues3.length * 4;
        output.writeRawVarint32(74);
        output.writeRawVarint32(length);
        for (int i = 0; i < floatValues3.length; i++) {
          output.writeFloatNoTag(floatValues3[i]);
        }
      }
      if (floatValues4 != null && floatValues4.length > 0) {
        int length = floatValues4.length * 4;
        output.writeRawVarint32(82);
        output.writeRawVarint32(length);
        for (int i = 0; i < floatValues4.length; i++) {
          output.writeFloatNoTag(floatValues4[i]);
        }
      }
      // Field 11 is a varint int64, omitted when zero.
      if (duration != 0L) {
        output.writeInt64(11, duration);
      }
      if (doubleValues3 != null && doubleValues3.length > 0) {
        int length = doubleValues3.length * 8;
        output.writeRawVarint32(98);
        output.writeRawVarint32(length);
        for (int i = 0; i < doubleValues3.length; i++) {
          output.writeDoubleNoTag(doubleValues3[i]);
        }
      }
      // The base class output follows all known fields, so it appears after field 12.
      super.writeTo(output);
    }
    @Override
    protected final int computeSize() {
      int size = super.computeSize();
      if (timestamp != 0L) {
        size += ProtoWriter.computeInt64Size(1, timestamp);
      }
      if (doubleValues != null && doubleValues.length > 0) {
        // For 2 doubles, z is 16 and the field adds 16 + 1 tag byte + 1 length byte = 18. The
        // literal 1 for the tag holds because every packed tag here, from 18 to 98, is below 128
        // and fits in one varint byte.
        int z = doubleValues.length * 8;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (Float.floatToIntBits(floatValue) != Float.floatToIntBits(0.0F)) {
        // A fixed32 float adds its tag size plus 4 bytes.
        size += ProtoWriter.computeTagSize(3) + 4;
      }
      if (floatValues != null && floatValues.length > 0) {
        // For floats, 5 values make z 20, and the field adds 20 + 1 + 1 = 22 bytes; a z of 128 or
        // more would need a 2-byte length.
        int z = floatValues.length * 4;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (floatValues2 != null && floatValues2.length > 0) {
        int z = floatValues2.length * 4;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (flag != false) {
        // A true bool adds its tag plus one value byte.
        size += ProtoWriter.computeTagSize(6) + 1;
      }
      if (doubleValues2 != null && doubleValues2.length > 0) {
        int z = doubleValues2.length * 8;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (Float.floatToIntBits(floatValue2) != Float.floatToIntBits(0.0F)) {
        size += ProtoWriter.computeTagSize(8) + 4;
      }
      if (floatValues3 != null && floatValues3.length > 0) {
        int z = floatValues3.length * 4;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (floatValues4 != null && floatValues4.length > 0) {
        int z = floatValues4.length * 4;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      if (duration != 0L) {
        // The varint size grows with the magnitude of duration, so it is computed rather than
        // fixed.
        size += ProtoWriter.computeInt64Size(11, duration);
      }
      if (doubleValues3 != null && doubleValues3.length > 0) {
        int z = doubleValues3.length * 8;
        size += z + 1;
        size += ProtoWriter.computeRawVarint32Size(z);
      }
      return size;
    }
    // Repeated fields are accepted both packed (length-delimited) and unpacked (one tag per value).
    @Override
    public final ProtoMessageBase mergeFrom(ProtoReader input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tag 8 is field 1. Here continue has the same effect as break in the other classes,
          // because the switch is the last statement of the loop.
          case 8: {
            timestamp = input.readInt64();
            continue;
          }
          case 18: {
            // Tag 18 is the packed form of field 2: one length, then length / 8 doubles appended
            // after any values already held.
            int length = input.readRawVarint32();
            // The limit keeps reads inside the block, and popLimit restores the outer limit before
            // the next tag is read.
            int limit = input.pushLimit(length);
            int arrayLength = length / 8;
            int i = this.doubleValues == null ? 0 : this.doubleValues.length;
            // With 2 values already held and a 24-byte block, the new array has 5 slots and the
            // loop fills slots 2 to 4.
            double[] newArray = new double[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.doubleValues, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            }
            this.doubleValues = newArray;
            input.popLimit(limit);
            continue;
          }
          case 17: {
            // Tag 17 is field 2 with wire type 1, one tag per double; count comes from
            // ProtoArrays.getRepeatedFieldArrayLength for tag 17.
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 17);
            int i = this.doubleValues == null ? 0 : this.doubleValues.length;
            double[] newArray = new double[i + count];
            if (i != 0) {
              System.arraycopy(this.doubleValues, 0, newArray, 0, i);
            }
            // Reads alternate value and tag for all but the last value, which is read without
            // consuming a tag, so the outer readTag sees the following field.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
              input.readTag();
            }
            newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            this.doubleValues = newArray;
            continue;
          }
          case 29: {
            // Tag 29 is field 3, a fixed32 float overwritten on each occurrence.
            floatValue = Float.intBitsToFloat(input.readRawLittleEndian32());
            continue;
          }
          case 34: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // Floats take 4 bytes each, so a 12-byte packed block appends 3 values.
            int arrayLength = length / 4;
            int i = this.floatValues == null ? 0 : this.floatValues.length;
            float[] newArray = new float[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.floatValues, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            }
            this.floatValues = newArray;
            input.popLimit(limit);
            continue;
          }
          case 37: {
            // Tag 37 is the unpacked form of field 4, with each float carrying its own wire-type-5
            // tag.
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 37);
            int i = this.floatValues == null ? 0 : this.floatValues.length;
            float[] newArray = new float[i + count];
            if (i != 0) {
              System.arraycopy(this.floatValues, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
              input.readTag();
            }
            newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.floatValues = newArray;
            continue;
          }
          // Tags 42 and 45 carry field 5 in packed and unpacked form, filling floatValues2 the
          // same way.
          case 42: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 4;
            int i = this.floatValues2 == null ? 0 : this.floatValues2.length;
            float[] newArray = new float[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.floatValues2, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            }
            this.floatValues2 = newArray;
            input.popLimit(limit);
            continue;
          }
          case 45: {
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 45);
            int i = this.floatValues2 == null ? 0 : this.floatValues2.length;
            float[] newArray = new float[i + count];
            if (i != 0) {
              System.arraycopy(this.floatValues2, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
              input.readTag();
            }
            newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.floatValues2 = newArray;
            continue;
          }
          case 48: {
            // Tag 48 is field 6 as a varint bool.
            flag = input.readBool();
            continue;
          }
          // Tags 58 and 57 carry field 7 in packed and unpacked form, appending to doubleValues2.
          case 58: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 8;
            int i = this.doubleValues2 == null ? 0 : this.doubleValues2.length;
            double[] newArray = new double[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.doubleValues2, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            }
            this.doubleValues2 = newArray;
            input.popLimit(limit);
            continue;
          }
          case 57: {
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 57);
            int i = this.doubleValues2 == null ? 0 : this.doubleValues2.length;
            double[] newArray = new double[i + count];
            if (i != 0) {
              System.arraycopy(this.doubleValues2, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
              input.readTag();
            }
            newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            this.doubleValues2 = newArray;
            continue;
          }
          case 69: {
            // Tag 69 is field 8, another fixed32 float.
            floatValue2 = Float.intBitsToFloat(input.readRawLittleEndian32());
            continue;
          }
          // Tags 74 and 77 carry field 9 in packed and unpacked form, appending to floatValues3.
          case 74: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 4;
            int i = this.floatValues3 == null ? 0 : this.floatValues3.length;
            float[] newArray = new float[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.floatValues3, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            }
            this.floatValues3 = newArray;
            input.popLimit(limit);
            continue;
          }
          case 77: {
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 77);
            int i = this.floatValues3 == null ? 0 : this.floatValues3.length;
            float[] newArray = new float[i + count];
            if (i != 0) {
              System.arraycopy(this.floatValues3, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
              input.readTag();
            }
            newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.floatValues3 = newArray;
            continue;
          }
          // Tags 82 and 85 carry field 10 in packed and unpacked form, appending to floatValues4.
          case 82: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 4;
            int i = this.floatValues4 == null ? 0 : this.floatValues4.length;
            float[] newArray = new float[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.floatValues4, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            }
            this.floatValues4 = newArray;
            input.popLimit(limit);
            continue;
          }
          case 85: {
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 85);
            int i = this.floatValues4 == null ? 0 : this.floatValues4.length;
            float[] newArray = new float[i + count];
            if (i != 0) {
              System.arraycopy(this.floatValues4, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
              input.readTag();
            }
            newArray[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.floatValues4 = newArray;
            continue;
          }
          case 88: {
            // Tag 88 is field 11, a varint int64.
            duration = input.readInt64();
            continue;
          }
          // Tags 98 and 97 carry field 12 in packed and unpacked form, appending to doubleValues3.
          case 98: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 8;
            int i = this.doubleValues3 == null ? 0 : this.doubleValues3.length;
            double[] newArray = new double[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.doubleValues3, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            }
            this.doubleValues3 = newArray;
            input.popLimit(limit);
            continue;
          }
          case 97: {
            int count = ProtoArrays.getRepeatedFieldArrayLength(input, 97);
            int i = this.doubleValues3 == null ? 0 : this.doubleValues3.length;
            double[] newArray = new double[i + count];
            if (i != 0) {
              System.arraycopy(this.doubleValues3, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
              input.readTag();
            }
            newArray[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
            this.doubleValues3 = newArray;
            continue;
          }
          default: {
            // Unrecognised tags go to storeUnknownField; a false result ends parsing and returns
            // the message as read so far.
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            continue;
          }
        }
      }
    }
  }
}
