/*
 * Tests the ProtoMessageBase encoder and decoder on the generated message classes. fill sets every
 * public instance field to a non-default value by reflection, nesting messages two levels deep.
 * The first test encodes each kind in KINDS, decodes it into a fresh instance, and requires the
 * re-encoding to match byte for byte and the scalar fields to be equal. The other tests decode
 * hand-built bytes, checking repeated doubles in packed and unpacked form and a nested message,
 * and require truncated input to throw IOException.
 */
package com.alrirex.android.sdk._internal;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The AlriRex messages on the protobuf wire format. */
public class MessaggiTest {

    /**
     * Each class needs a public no-argument constructor, since the tests create instances with
     * newInstance.
     */
    static final Class<?>[] KINDS = {
            LabelProtos.LabelEntry.class, PositionProtos.PositionEvent.class, SensorProtos.SensorBatch.class,
            SensorMessages.TimedVector.class, SensorMessages.ScalarReading.class, SensorMessages.SampleBatch.class,
            SensorMessages.DoubleSeries.class, SensorMessages.SensorFrame.class,
            WireMessages.Batch.class, WireMessages.Bucket.class, WireMessages.Record2.class, WireMessages.Container.class,
            WireMessages.Label.class, WireMessages.Section.class, WireMessages.Sample.class, WireMessages.Point2.class};

    /** Gives every field of the message a value that is not its default; nested messages get theirs too. */
    static ProtoMessageBase fill(ProtoMessageBase m, int depth) throws Exception {
        // getFields returns only public fields, inherited ones included, so non-public fields stay
        // at their defaults.
        for (Field f : m.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            Class<?> t = f.getType();
            // Values are picked so none equals a default: the long needs a multi-byte varint, the
            // double is negative, and the string has a non-ASCII character. Message fields are
            // filled only while depth is below 2, which ends recursion for types that contain
            // themselves; deeper message fields are left unset.
            if (t == long.class) f.setLong(m, 1234567890123L);
            else if (t == int.class) f.setInt(m, 1);
            else if (t == float.class) f.setFloat(m, 1.5f);
            else if (t == double.class) f.setDouble(m, -2.25);
            else if (t == boolean.class) f.setBoolean(m, true);
            else if (t == String.class) f.set(m, "äb");
            else if (t == byte[].class) f.set(m, new byte[]{1, 2, 3});
            else if (ProtoMessageBase.class.isAssignableFrom(t) && depth < 2) f.set(m, fill((ProtoMessageBase) t.newInstance(), depth + 1));
            else if (t.isArray()) {
                Class<?> c = t.getComponentType();
                // Arrays get two elements, except message arrays at depth 2 or more, which stay
                // empty for the same reason. For example, a repeated message at depth 0 gets two
                // elements, each filled at depth 1.
                Object a = Array.newInstance(c, ProtoMessageBase.class.isAssignableFrom(c) && depth >= 2 ? 0 : 2);
                for (int i = 0; i < Array.getLength(a); i++) {
                    // Elements differ by index, so a long array becomes {-7, -8} and an int array
                    // {1, 2}; component types not listed keep default elements.
                    if (c == long.class) Array.setLong(a, i, -i - 7L);
                    else if (c == int.class) Array.setInt(a, i, i + 1);
                    else if (c == float.class) Array.setFloat(a, i, i + 0.5f);
                    else if (c == double.class) Array.setDouble(a, i, i - 0.25);
                    else if (c == boolean.class) Array.setBoolean(a, i, true);
                    else if (c == String.class) Array.set(a, i, "s" + i);
                    else if (ProtoMessageBase.class.isAssignableFrom(c)) Array.set(a, i, fill((ProtoMessageBase) c.newInstance(), depth + 1));
                }
                f.set(m, a);
            }
        }
        return m;
    }

    @Test
    public void everyMessageKindReadsBackEqual() throws Exception {
        for (Class<?> k : KINDS) {
            ProtoMessageBase m = fill((ProtoMessageBase) k.newInstance(), 0);
            byte[] bytes = ProtoMessageBase.toByteArray(m);
            // A filled message must encode to at least one byte.
            assertTrue(k.getSimpleName(), bytes.length > 0);
            ProtoMessageBase back = ProtoMessageBase.mergeFrom((ProtoMessageBase) k.newInstance(), bytes);
            // Comparing re-encoded bytes covers nested messages and arrays, which the field loop
            // below does not compare.
            assertArrayEquals(k.getSimpleName(), bytes, ProtoMessageBase.toByteArray(back));
            // Primitives and strings are compared one field at a time with equals on their boxed
            // values.
            for (Field f : k.getFields())
                if (!Modifier.isStatic(f.getModifiers()) && (f.getType().isPrimitive() || f.getType() == String.class))
                    assertEquals(k.getSimpleName() + "." + f.getName(), f.get(m), f.get(back));
        }
    }

    @Test
    public void handLaidBytesReadPackedOrNotWithANestedMessage() throws IOException {
        // field 1: nested GeoPoint holding field 1 = varint 150; field 2: float 1.5;
        // field 7: doubles 1.0 and 2.0, once packed and once as two unpacked fixed64 values
        byte[] packed = {10, 3, 8, (byte) 150, 1, 21, 0, 0, (byte) 0xc0, 0x3f,
                58, 16, 0, 0, 0, 0, 0, 0, (byte) 0xf0, 0x3f, 0, 0, 0, 0, 0, 0, 0, 0x40};
        // Field 7 alone, as two separately tagged values.
        byte[] unpacked = {57, 0, 0, 0, 0, 0, 0, (byte) 0xf0, 0x3f, 57, 0, 0, 0, 0, 0, 0, 0, 0x40};
        PositionProtos.PositionEvent e = ProtoMessageBase.mergeFrom(new PositionProtos.PositionEvent(), packed);
        assertEquals(1.5f, e.xOffset, 0);
        assertArrayEquals(new double[]{1.0, 2.0}, e.doubleValues, 0);
        assertNotNull(e.header);
        assertArrayEquals("unknown fields of the nested message are kept", new byte[]{8, (byte) 150, 1}, ProtoMessageBase.toByteArray(e.header));
        PositionProtos.PositionEvent u = ProtoMessageBase.mergeFrom(new PositionProtos.PositionEvent(), unpacked);
        assertArrayEquals(new double[]{1.0, 2.0}, u.doubleValues, 0);
        // u holds only the doubles, so its encoding must equal packed from index 10 on, which is
        // the part after the nested message and the float; doubles read unpacked are written
        // packed.
        assertArrayEquals("written packed", Arrays.copyOfRange(packed, 10, packed.length), ProtoMessageBase.toByteArray(u));
    }

    @Test
    public void truncatedInputThrowsIOException() throws Exception {
        // Two cuts are tried: the last byte, and the last half of the encoding.
        byte[] bytes = ProtoMessageBase.toByteArray(fill(new PositionProtos.PositionEvent(), 0));
        for (int cut : new int[]{1, bytes.length / 2}) {
            try {
                ProtoMessageBase.mergeFrom(new PositionProtos.PositionEvent(), Arrays.copyOf(bytes, bytes.length - cut));
                // fail throws AssertionError, which the IOException handler does not catch, so a
                // decode that succeeds fails the test.
                fail("truncated by " + cut);
            } catch (IOException expected) {
            }
        }
    }
}
