/*
 * Encodes sensor readings as protocol-buffer style messages: each class writes its fields to a
 * ProtoWriter, reports the byte count of that output, and merges fields decoded from a
 * ProtoReader. SensorFrame is the outer message; it holds scalar fields and numeric arrays, and
 * nests DoubleSeries, SampleBatch, ScalarReading and TimedVector, calling their size and write
 * paths from its own. Every class follows one pattern: writeTo skips fields still at their
 * default, computeSerializedSize adds up the same bytes under the same conditions, and mergeFrom
 * loops over wire tags, each being field number times 8 plus a wire type (0 varint, 1 eight-byte,
 * 2 length-delimited, 5 four-byte). Numeric arrays are written only in packed form but read in
 * packed or one-tag-per-element form, and reading appends to arrays and merges into nested
 * messages rather than replacing them.
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;

/**
 * The interface declares no methods and serves only to group the message classes, which as members
 * of an interface are implicitly public and static, so callers create them without an outer
 * instance.
 */
public interface SensorMessages {

    /**
     * A timestamped triplet of 64-bit float values.
     */
    final class TimedVector extends ProtoMessage<TimedVector> {
        /**
         * Fields 1 to 4 follow declaration order; a field left at zero is never written, so after
         * decoding an explicit zero and an absent field look the same.
         */
        public long timestamp = 0L;
        public double valueX = 0.0;
        public double valueY = 0.0;
        public double valueZ = 0.0;

        /**
         * Volatile is what lets emptyArray check this field outside the lock: a thread that reads
         * a non-null value also sees the array fully built.
         */
        private static volatile TimedVector[] emptyArrayCache;

        /**
         * A zero-length array has no elements anyone could change, so one instance is shared by
         * all callers; SensorFrame uses it as the default for timedVectors so a fresh frame
         * allocates nothing for that field.
         */
        public static TimedVector[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                // The lock is a shared ProtoLocks object, and the field is tested again inside it
                // because another thread may have set it between the first test and taking the
                // lock; without the second test two arrays could be made.
                synchronized (ProtoLocks.LOCK) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new TimedVector[0];
                    }
                }
            }
            return emptyArrayCache;
        }

        /**
         * cachedSize starts at -1, a value no computed byte count can equal, and unknownFields
         * starts empty as null.
         */
        public TimedVector() {
            unknownFields = null;
            cachedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            // Timestamp goes out as field 1 with a varint encoding, whose length grows with the
            // value; 0 is the default and is skipped.
            if (timestamp != 0L) {
                output.writeInt64(1, timestamp);
            }
            // Comparing raw bits instead of using == means -0.0, which equals 0.0 under == but has
            // different bits, is still written and survives a round trip; only a positive zero is
            // dropped.
            if (Double.doubleToLongBits(valueX) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(2, valueX);
            }
            if (Double.doubleToLongBits(valueY) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(3, valueY);
            }
            if (Double.doubleToLongBits(valueZ) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(4, valueZ);
            }
            // Fields kept by the base class are written after the known fields, so known fields
            // come first in field-number order.
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            // The count starts from the base class's own bytes, matching the super.writeTo call at
            // the end of writeTo.
            int size = super.computeSerializedSize();
            if (timestamp != 0L) {
                // An int64 varint needs a variable number of bytes, so its size is computed from
                // the value rather than fixed.
                size += ProtoWriter.computeInt64Size(1, timestamp);
            }
            if (Double.doubleToLongBits(valueX) != Double.doubleToLongBits(0.0)) {
                // A double always takes 8 bytes after its tag; tag 17 is below 128 and so fits in
                // one varint byte, making this field 9 bytes in all.
                size += ProtoWriter.computeTagSize(2) + 8;
            }
            if (Double.doubleToLongBits(valueY) != Double.doubleToLongBits(0.0)) {
                size += ProtoWriter.computeTagSize(3) + 8;
            }
            if (Double.doubleToLongBits(valueZ) != Double.doubleToLongBits(0.0)) {
                size += ProtoWriter.computeTagSize(4) + 8;
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                // A tag of 0 means no further fields are left to read, which ends the merge.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Java matches case labels regardless of where default sits, so listing it
                    // first changes nothing; it only takes tags not named below.
                    default:
                        // When parseUnknownField reports false, parsing stops and the fields read
                        // so far are kept.
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tag 8 is field 1 with wire type 0 (varint), mirroring writeInt64(1, ...).
                    case 8:
                        timestamp = input.readInt64();
                        break;
                    // Tag 17 is field 2 with wire type 1: eight little-endian bytes whose bit
                    // pattern is turned back into a double, the inverse of writeDouble.
                    case 17:
                        valueX = Double.longBitsToDouble(input.readRawLittleEndian64());
                        break;
                    // Tags 25 and 33 are fields 3 and 4, read the same way as field 2.
                    case 25:
                        valueY = Double.longBitsToDouble(input.readRawLittleEndian64());
                        break;
                    case 33:
                        valueZ = Double.longBitsToDouble(input.readRawLittleEndian64());
                        break;
                }
            }
        }
    }

    /**
     * A single 32-bit float value.
     */
    final class ScalarReading extends ProtoMessage<ScalarReading> {
        /**
         * Written as field 1, four bytes, and skipped when it is positive zero.
         */
        public float value = 0.0F;

        public ScalarReading() {
            unknownFields = null;
            cachedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            // Bit comparison, as in TimedVector, keeps -0.0F and drops only a positive zero.
            if (Float.floatToIntBits(value) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(1, value);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Float.floatToIntBits(value) != Float.floatToIntBits(0.0F)) {
                // Tag 13 fits in one byte, so a set value costs 1 + 4 = 5 bytes.
                size += ProtoWriter.computeTagSize(1) + 4;
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 13 is field 1 with wire type 5 (four bytes), read little-endian and
                    // reinterpreted as a float.
                    case 13:
                        value = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    default:
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Carries two double arrays as fields 1 and 12, two float arrays as fields 4 and 5, a float
     * scale as field 2 and an optional ProtoSubMessage as field 3.
     */
    final class SampleBatch extends ProtoMessage<SampleBatch> {
        /**
         * Arrays default to shared empty constants; writeTo treats null and empty alike and emits
         * nothing for either.
         */
        public double[] doubleValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
        public float scale = 0.0F;
        public ProtoSubMessage metadata = null;
        public float[] floatValues = ProtoArrays.EMPTY_FLOAT_ARRAY;
        public float[] floatValues2 = ProtoArrays.EMPTY_FLOAT_ARRAY;
        public double[] doubleValues2 = ProtoArrays.EMPTY_DOUBLE_ARRAY;

        public SampleBatch() {
            unknownFields = null;
            cachedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            // Packed form: tag 10 (field 1, wire type 2), then the byte length, then the raw
            // values with no per-element tags; 3 doubles give 1 + 1 + 24 = 26 bytes.
            if (doubleValues != null && doubleValues.length > 0) {
                output.writeRawVarint32(10);
                output.writeRawVarint32(doubleValues.length * 8);
                for (double element : doubleValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            if (Float.floatToIntBits(scale) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(2, scale);
            }
            if (metadata != null) {
                // A non-null metadata object is written as field 3 even if none of its own fields
                // are set.
                output.writeMessage(3, metadata);
            }
            if (floatValues != null && floatValues.length > 0) {
                // Tag 34 is field 4 packed, with 4 bytes per float in the length.
                output.writeRawVarint32(34);
                output.writeRawVarint32(floatValues.length * 4);
                for (float element : floatValues) {
                    output.writeFloatNoTag(element);
                }
            }
            if (floatValues2 != null && floatValues2.length > 0) {
                // Tag 42 is field 5 packed, laid out like field 4.
                output.writeRawVarint32(42);
                output.writeRawVarint32(floatValues2.length * 4);
                for (float element : floatValues2) {
                    output.writeFloatNoTag(element);
                }
            }
            if (doubleValues2 != null && doubleValues2.length > 0) {
                // Tag 98 is field 12 packed; 12 * 8 + 2 = 98 is still below 128, so the tag stays
                // one byte.
                output.writeRawVarint32(98);
                output.writeRawVarint32(doubleValues2.length * 8);
                for (double element : doubleValues2) {
                    output.writeDoubleNoTag(element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (doubleValues != null && doubleValues.length > 0) {
                // The added 1 is the tag byte, correct only because every packed tag in this class
                // is below 128; for 3 doubles dataSize is 24, its length varint is 1 byte, and the
                // total is 26, matching writeTo.
                int dataSize = doubleValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (Float.floatToIntBits(scale) != Float.floatToIntBits(0.0F)) {
                // Scale costs a one-byte tag plus 4 bytes, under the same positive-zero test as
                // writeTo.
                size += ProtoWriter.computeTagSize(2) + 4;
            }
            if (metadata != null) {
                // This must match what writeMessage(3, metadata) emits, since the same null test
                // decides both.
                size += ProtoWriter.computeMessageSize(3, metadata);
            }
            if (floatValues != null && floatValues.length > 0) {
                int dataSize = floatValues.length * 4;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (floatValues2 != null && floatValues2.length > 0) {
                int dataSize = floatValues2.length * 4;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (doubleValues2 != null && doubleValues2.length > 0) {
                int dataSize = doubleValues2.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 9 is field 1 in unpacked form, one tag per double; the count from
                    // getRepeatedFieldArrayLength sizes the new array in one step.
                    case 9: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 9);
                        // A null array counts as empty, and existing values are copied to the
                        // front, so several occurrences of the field concatenate; with 2 held and
                        // 3 arriving the new array has 5 slots.
                        int i = doubleValues == null ? 0 : doubleValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(doubleValues, 0, newValues, 0, i);
                        }
                        // Each element except the last is followed by readTag, which consumes the
                        // next element's tag; the last element is read without it so the outer
                        // loop reads whatever tag follows the run.
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        doubleValues = newValues;
                        break;
                    }
                    // Tag 10 is field 1 packed: a byte length, then raw doubles; pushLimit
                    // confines reads to those bytes and the count is length / 8, so 24 bytes give
                    // 3 values.
                    case 10: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = doubleValues == null ? 0 : doubleValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(doubleValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        doubleValues = newValues;
                        // popLimit must follow the reads, restoring the limit that was in force
                        // before this field so later fields can be read.
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 21 is field 2 with wire type 5, four little-endian bytes.
                    case 21:
                        scale = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    // Tag 26 is field 3; an existing metadata object is reused, so a second
                    // occurrence merges into the first instead of replacing it.
                    case 26:
                        if (metadata == null) {
                            metadata = new ProtoSubMessage();
                        }
                        input.readMessage(metadata);
                        break;
                    // Tag 34 is field 4 packed floats; the count is length / 4, so 12 bytes give 3
                    // floats appended after any already held.
                    case 34: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 4;
                        int i = floatValues == null ? 0 : floatValues.length;
                        float[] newValues = new float[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(floatValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            i++;
                        }
                        floatValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 37 is field 4 in unpacked form, read one tagged float at a time with the
                    // same readTag pattern as tag 9.
                    case 37: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 37);
                        int i = floatValues == null ? 0 : floatValues.length;
                        float[] newValues = new float[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(floatValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                        floatValues = newValues;
                        break;
                    }
                    // Tag 42 is field 5 packed, appended to floatValues2 like field 4.
                    case 42: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 4;
                        int i = floatValues2 == null ? 0 : floatValues2.length;
                        float[] newValues = new float[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(floatValues2, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            i++;
                        }
                        floatValues2 = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 45 is field 5 unpacked, each float carrying its own tag.
                    case 45: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 45);
                        int i = floatValues2 == null ? 0 : floatValues2.length;
                        float[] newValues = new float[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(floatValues2, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                        floatValues2 = newValues;
                        break;
                    }
                    // Tag 97 is field 12 with wire type 1 (12 * 8 + 1), the unpacked form of
                    // doubleValues2.
                    case 97: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 97);
                        int i = doubleValues2 == null ? 0 : doubleValues2.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(doubleValues2, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        doubleValues2 = newValues;
                        break;
                    }
                    // Tag 98 is field 12 packed, the form writeTo produces; its bytes are read
                    // under a pushed limit.
                    case 98: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = doubleValues2 == null ? 0 : doubleValues2.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(doubleValues2, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        doubleValues2 = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Any other tag is handed to parseUnknownField, and a false result ends the
                    // merge.
                    default:
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Five series of 64-bit float values.
     */
    final class DoubleSeries extends ProtoMessage<DoubleSeries> {
        /**
         * The five arrays are fields 1 to 5 in declaration order; each is written packed when it
         * holds at least one value.
         */
        public double[] xValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
        public double[] yValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
        public double[] zValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
        public double[] wValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
        public double[] uValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;

        public DoubleSeries() {
            unknownFields = null;
            cachedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            // Packed tags are 10, 18, 26, 34 and 42 (field * 8 + 2), each followed by a byte
            // length of 8 per double.
            if (xValues != null && xValues.length > 0) {
                output.writeRawVarint32(10);
                output.writeRawVarint32(xValues.length * 8);
                for (double element : xValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            if (yValues != null && yValues.length > 0) {
                output.writeRawVarint32(18);
                output.writeRawVarint32(yValues.length * 8);
                for (double element : yValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            if (zValues != null && zValues.length > 0) {
                output.writeRawVarint32(26);
                output.writeRawVarint32(zValues.length * 8);
                for (double element : zValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            if (wValues != null && wValues.length > 0) {
                output.writeRawVarint32(34);
                output.writeRawVarint32(wValues.length * 8);
                for (double element : wValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            if (uValues != null && uValues.length > 0) {
                output.writeRawVarint32(42);
                output.writeRawVarint32(uValues.length * 8);
                for (double element : uValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-empty array costs its data bytes plus one tag byte plus its length varint;
            // all five tags are below 128, so the 1 holds for every one.
            if (xValues != null && xValues.length > 0) {
                int dataSize = xValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (yValues != null && yValues.length > 0) {
                int dataSize = yValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (zValues != null && zValues.length > 0) {
                int dataSize = zValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (wValues != null && wValues.length > 0) {
                int dataSize = wValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (uValues != null && uValues.length > 0) {
                int dataSize = uValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader input) throws IOException {
            // Each field has two tags: field * 8 + 1 for one double per tag and field * 8 + 2 for
            // the packed form, and both append to the same array.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 9 is xValues unpacked; readTag after each element but the last consumes
                    // the next element's tag in the run.
                    case 9: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 9);
                        int i = xValues == null ? 0 : xValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(xValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        xValues = newValues;
                        break;
                    }
                    // Tag 10 is xValues packed; values are appended and the earlier read limit is
                    // restored afterwards.
                    case 10: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = xValues == null ? 0 : xValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(xValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        xValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 17 and 18 fill yValues in unpacked and packed form, like xValues.
                    case 17: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 17);
                        int i = yValues == null ? 0 : yValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(yValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        yValues = newValues;
                        break;
                    }
                    case 18: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = yValues == null ? 0 : yValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(yValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        yValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 25 and 26 fill zValues in the same two forms.
                    case 25: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 25);
                        int i = zValues == null ? 0 : zValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(zValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        zValues = newValues;
                        break;
                    }
                    case 26: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = zValues == null ? 0 : zValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(zValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        zValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 33 and 34 fill wValues in the same two forms.
                    case 33: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 33);
                        int i = wValues == null ? 0 : wValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(wValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        wValues = newValues;
                        break;
                    }
                    case 34: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = wValues == null ? 0 : wValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(wValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        wValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 41 and 42 fill uValues in the same two forms.
                    case 41: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 41);
                        int i = uValues == null ? 0 : uValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(uValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        uValues = newValues;
                        break;
                    }
                    case 42: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = uValues == null ? 0 : uValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(uValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        uValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Unrecognised tags go to parseUnknownField, and a false result ends parsing
                    // with what has been read.
                    default:
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The outer message, with 15 fields: timestamp 1, float arrays 2 and 9, single floats 3, 4, 8,
     * 10, 11 and 13, a double array 5, nested messages 6, 7 and 14, an int sensorType 12, and
     * repeated TimedVector messages 15.
     */
    final class SensorFrame extends ProtoMessage<SensorFrame> {
        public long timestamp = 0L;
        public float[] floatValues = ProtoArrays.EMPTY_FLOAT_ARRAY;
        public float accelX = 0.0F;
        public float accelY = 0.0F;
        public double[] doubleValues = ProtoArrays.EMPTY_DOUBLE_ARRAY;
        /**
         * Nested messages stay null until assigned or read, and null means the field is not
         * written at all.
         */
        public DoubleSeries doubleSeries = null;
        public SampleBatch sampleBatch = null;
        public float accelZ = 0.0F;
        public float[] gyroValues = ProtoArrays.EMPTY_FLOAT_ARRAY;
        public float gyroX = 0.0F;
        public float gyroY = 0.0F;
        public int sensorType = 0;
        public float gyroZ = 0.0F;
        public ScalarReading scalarReading = null;
        /**
         * Starts as the array shared through TimedVector.emptyArray, so fresh frames share one
         * empty instance.
         */
        public TimedVector[] timedVectors = TimedVector.emptyArray();

        public SensorFrame() {
            unknownFields = null;
            cachedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            // Fields are written in ascending field-number order, which is why accelZ (8) falls
            // between the nested messages and gyroValues.
            if (timestamp != 0L) {
                output.writeInt64(1, timestamp);
            }
            if (floatValues != null && floatValues.length > 0) {
                // Tag 18 is field 2 packed floats, with 4 bytes per value in the length.
                output.writeRawVarint32(18);
                output.writeRawVarint32(floatValues.length * 4);
                for (float element : floatValues) {
                    output.writeFloatNoTag(element);
                }
            }
            // accelX and accelY are fields 3 and 4, four bytes each, dropped only when they are
            // positive zero.
            if (Float.floatToIntBits(accelX) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(3, accelX);
            }
            if (Float.floatToIntBits(accelY) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(4, accelY);
            }
            if (doubleValues != null && doubleValues.length > 0) {
                // Tag 42 is field 5 packed doubles, 8 bytes per value.
                output.writeRawVarint32(42);
                output.writeRawVarint32(doubleValues.length * 8);
                for (double element : doubleValues) {
                    output.writeDoubleNoTag(element);
                }
            }
            if (doubleSeries != null) {
                // Nested messages 6 and 7 are written whole whenever non-null, whatever their own
                // contents.
                output.writeMessage(6, doubleSeries);
            }
            if (sampleBatch != null) {
                output.writeMessage(7, sampleBatch);
            }
            if (Float.floatToIntBits(accelZ) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(8, accelZ);
            }
            if (gyroValues != null && gyroValues.length > 0) {
                // Tag 74 is field 9 packed floats, laid out like field 2.
                output.writeRawVarint32(74);
                output.writeRawVarint32(gyroValues.length * 4);
                for (float element : gyroValues) {
                    output.writeFloatNoTag(element);
                }
            }
            if (Float.floatToIntBits(gyroX) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(10, gyroX);
            }
            if (Float.floatToIntBits(gyroY) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(11, gyroY);
            }
            if (sensorType != 0) {
                // sensorType is field 12 as a varint; zero is skipped, and mergeFrom reads it back
                // with readRawVarint32.
                output.writeInt32(12, sensorType);
            }
            if (Float.floatToIntBits(gyroZ) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(13, gyroZ);
            }
            if (scalarReading != null) {
                output.writeMessage(14, scalarReading);
            }
            // Each element becomes its own field-15 message; null entries are skipped, so [a,
            // null, b] decodes as a two-element array with no gap.
            if (timedVectors != null && timedVectors.length > 0) {
                for (TimedVector element : timedVectors) {
                    if (element != null) {
                        output.writeMessage(15, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            // Each branch below must use the same test as the matching branch in writeTo; a field
            // added to one method must be added to the other or the two byte counts diverge.
            int size = super.computeSerializedSize();
            if (timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(1, timestamp);
            }
            // Packed arrays cost data bytes plus a one-byte tag plus the length varint; 5 floats
            // give 20 + 1 + 1 = 22 bytes.
            if (floatValues != null && floatValues.length > 0) {
                int dataSize = floatValues.length * 4;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (Float.floatToIntBits(accelX) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(3) + 4;
            }
            if (Float.floatToIntBits(accelY) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(4) + 4;
            }
            if (doubleValues != null && doubleValues.length > 0) {
                int dataSize = doubleValues.length * 8;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            // Nested message sizes come from computeMessageSize, which in turn relies on each
            // child's own size logic.
            if (doubleSeries != null) {
                size += ProtoWriter.computeMessageSize(6, doubleSeries);
            }
            if (sampleBatch != null) {
                size += ProtoWriter.computeMessageSize(7, sampleBatch);
            }
            if (Float.floatToIntBits(accelZ) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(8) + 4;
            }
            if (gyroValues != null && gyroValues.length > 0) {
                int dataSize = gyroValues.length * 4;
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeRawVarint32Size(dataSize);
            }
            if (Float.floatToIntBits(gyroX) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(10) + 4;
            }
            if (Float.floatToIntBits(gyroY) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(11) + 4;
            }
            if (sensorType != 0) {
                // The int32 varint length depends on the value, so it is computed rather than
                // fixed.
                size += ProtoWriter.computeInt32Size(12, sensorType);
            }
            if (Float.floatToIntBits(gyroZ) != Float.floatToIntBits(0.0F)) {
                size += ProtoWriter.computeTagSize(13) + 4;
            }
            if (scalarReading != null) {
                size += ProtoWriter.computeMessageSize(14, scalarReading);
            }
            // Null elements are skipped here as in writeTo, so the count matches the bytes
            // actually written.
            if (timedVectors != null && timedVectors.length > 0) {
                for (TimedVector element : timedVectors) {
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(15, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Listed first, but it still takes only tags matched by no case below.
                    default:
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 8:
                        // Tag 8 is field 1, read as a varint into timestamp.
                        timestamp = input.readInt64();
                        break;
                    // Tag 18 is field 2 packed; length / 4 floats are appended after any values
                    // already held.
                    case 18: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 4;
                        int i = floatValues == null ? 0 : floatValues.length;
                        float[] newValues = new float[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(floatValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            i++;
                        }
                        floatValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 21 is field 2 unpacked; readTag between elements consumes each following
                    // tag in the run, and the last element leaves the next tag to the outer loop.
                    case 21: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 21);
                        int i = floatValues == null ? 0 : floatValues.length;
                        float[] newValues = new float[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(floatValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                        floatValues = newValues;
                        break;
                    }
                    // Tags 29 and 37 are fields 3 and 4 with wire type 5, read as little-endian
                    // float bits.
                    case 29:
                        accelX = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    case 37:
                        accelY = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    // Tag 41 is field 5 unpacked, one tagged double per element appended to
                    // doubleValues.
                    case 41: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 41);
                        int i = doubleValues == null ? 0 : doubleValues.length;
                        double[] newValues = new double[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(doubleValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                        doubleValues = newValues;
                        break;
                    }
                    // Tag 42 is field 5 packed, the form writeTo produces, read under a pushed
                    // limit of length bytes.
                    case 42: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 8;
                        int i = doubleValues == null ? 0 : doubleValues.length;
                        double[] newValues = new double[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(doubleValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Double.longBitsToDouble(input.readRawLittleEndian64());
                            i++;
                        }
                        doubleValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 50 is field 6; an existing DoubleSeries is reused so repeated
                    // occurrences merge their arrays.
                    case 50:
                        if (doubleSeries == null) {
                            doubleSeries = new DoubleSeries();
                        }
                        input.readMessage(doubleSeries);
                        break;
                    // Tag 58 is field 7, merged into an existing SampleBatch in the same way.
                    case 58:
                        if (sampleBatch == null) {
                            sampleBatch = new SampleBatch();
                        }
                        input.readMessage(sampleBatch);
                        break;
                    // Tag 69 is field 8 with wire type 5, the accelZ float.
                    case 69:
                        accelZ = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    // Tag 74 is field 9 packed floats, appended to gyroValues.
                    case 74: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int varint32Value = length / 4;
                        int i = gyroValues == null ? 0 : gyroValues.length;
                        float[] newValues = new float[i + varint32Value];
                        if (i != 0) {
                            System.arraycopy(gyroValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            i++;
                        }
                        gyroValues = newValues;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 77 is field 9 unpacked, read element by element with readTag between
                    // them.
                    case 77: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 77);
                        int i = gyroValues == null ? 0 : gyroValues.length;
                        float[] newValues = new float[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(gyroValues, 0, newValues, 0, i);
                        }
                        while (i < newValues.length - 1) {
                            newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                            input.readTag();
                            i++;
                        }
                        newValues[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
                        gyroValues = newValues;
                        break;
                    }
                    // Tags 85, 93 and 109 are fields 10, 11 and 13, four-byte floats for gyroX,
                    // gyroY and gyroZ.
                    case 85:
                        gyroX = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    case 93:
                        gyroY = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    // Tag 96 is field 12 with wire type 0; a later occurrence overwrites an
                    // earlier one.
                    case 96:
                        sensorType = input.readRawVarint32();
                        break;
                    case 109:
                        gyroZ = Float.intBitsToFloat(input.readRawLittleEndian32());
                        break;
                    // Tag 114 is field 14; an existing ScalarReading is reused, so a later value
                    // overwrites its float.
                    case 114:
                        if (scalarReading == null) {
                            scalarReading = new ScalarReading();
                        }
                        input.readMessage(scalarReading);
                        break;
                    // Tag 122 is field 15; each element is a fresh TimedVector filled by
                    // readMessage and appended after any held, so nested instances are never
                    // shared with earlier elements.
                    case 122: {
                        int repeatedFieldArrayLength = ProtoArrays.getRepeatedFieldArrayLength(input, 122);
                        int i = timedVectors == null ? 0 : timedVectors.length;
                        TimedVector[] newValues = new TimedVector[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(timedVectors, 0, newValues, 0, i);
                        }
                        // readTag after every element but the last consumes the field-15 tag of
                        // the next one; the final tag is left to the outer loop.
                        while (i < newValues.length - 1) {
                            newValues[i] = new TimedVector();
                            input.readMessage(newValues[i]);
                            input.readTag();
                            i++;
                        }
                        newValues[i] = new TimedVector();
                        input.readMessage(newValues[i]);
                        timedVectors = newValues;
                        break;
                    }
                }
            }
        }
    }
}
