/*
 * Static helpers encode and decode integers 1 to 8 bytes wide, and length-prefixed byte blocks,
 * against three kinds of source or sink: a growable ByteCollection, a plain byte array addressed
 * by offset, and a ByteInputStream or ByteOutputStream. Conversion of widths from 2 to 8 bytes
 * goes to Binary with its flag set to false in every call, so readers and writers share one byte
 * order; only the single-byte cases are done here. Array and collection readers take a start
 * offset and, in their IntegerHolder forms, report the offset just past the field, which lets a
 * caller chain fields; the shorter forms wrap those and drop that offset. Opaque forms write or
 * read a length prefix of the named width followed by that many bytes, and the prefix is always
 * read first because its value sizes the body read.
 */
package fm;

import java.io.ByteArrayOutputStream;

public class NetworkBuffer {

    /**
     * Caps the scratch array readStream allocates, so a declared length of 100000 is fetched as
     * twelve 8192-byte pieces and a last one of 1696 bytes, instead of one array sized from the
     * declared length.
     */
    private static final int streamChunkSize = 8192;

    /**
     * A collection value is copied into a zero-filled scratch array so Binary can decode from
     * index 0. For 16 and 24 bits that array is 4 bytes long, for 32 to 64 bits it is 8 bytes.
     * Example: fromBuffer24 at offset 10 builds [b10, b11, b12, 0] and decodes from index 0.
     */
    public static int fromBuffer16(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded4(buffer, offset, 2);
        return Binary.fromBytes16(bytes, 0, false);
    }

    public static int fromBuffer24(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded4(buffer, offset, 3);
        return Binary.fromBytes24(bytes, 0, false);
    }

    /**
     * From 32 bits upward the decoded value comes back as a long, below that as an int; the 32-bit
     * opaque readers narrow it back to int for use as a length.
     */
    public static long fromBuffer32(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded8(buffer, offset, 4);
        return Binary.fromBytes32(bytes, 0, false);
    }

    public static long fromBuffer40(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded8(buffer, offset, 5);
        return Binary.fromBytes40(bytes, 0, false);
    }

    public static long fromBuffer48(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded8(buffer, offset, 6);
        return Binary.fromBytes48(bytes, 0, false);
    }

    public static long fromBuffer56(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded8(buffer, offset, 7);
        return Binary.fromBytes56(bytes, 0, false);
    }

    public static long fromBuffer64(ByteCollection buffer, int offset) {
        byte[] bytes = readPadded8(buffer, offset, 8);
        return Binary.fromBytes64(bytes, 0, false);
    }

    /**
     * Masking with 0xFF turns the signed Java byte into 0..255, so a stored -1 is returned as 255.
     */
    public static int fromBuffer8(ByteCollection buffer, int offset) {
        return buffer.get(offset) & 0xFF;
    }

    /**
     * Array readers hand the caller's offset straight to Binary with no copy, so data must hold
     * bytes offset through offset plus width minus one.
     */
    public static int fromData16(byte[] data, int offset) {
        return Binary.fromBytes16(data, offset, false);
    }

    public static int fromData24(byte[] data, int offset) {
        return Binary.fromBytes24(data, offset, false);
    }

    public static long fromData32(byte[] data, int offset) {
        return Binary.fromBytes32(data, offset, false);
    }

    public static long fromData40(byte[] data, int offset) {
        return Binary.fromBytes40(data, offset, false);
    }

    public static long fromData48(byte[] data, int offset) {
        return Binary.fromBytes48(data, offset, false);
    }

    public static long fromData56(byte[] data, int offset) {
        return Binary.fromBytes56(data, offset, false);
    }

    public static long fromData64(byte[] data, int offset) {
        return Binary.fromBytes64(data, offset, false);
    }

    /**
     * Same 0..255 masking as fromBuffer8.
     */
    public static int fromData8(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /**
     * The stream keeps its own position, so no offset is taken; exactly the value's width is read
     * into the front of a zero-filled array, and fewer bytes arriving raises an exception from
     * readStreamPadded.
     */
    public static int fromStream16(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded4(stream, 2);
        return Binary.fromBytes16(bytes, 0, false);
    }

    public static int fromStream24(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded4(stream, 3);
        return Binary.fromBytes24(bytes, 0, false);
    }

    public static long fromStream32(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded8(stream, 4);
        return Binary.fromBytes32(bytes, 0, false);
    }

    public static long fromStream40(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded8(stream, 5);
        return Binary.fromBytes40(bytes, 0, false);
    }

    public static long fromStream48(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded8(stream, 6);
        return Binary.fromBytes48(bytes, 0, false);
    }

    public static long fromStream56(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded8(stream, 7);
        return Binary.fromBytes56(bytes, 0, false);
    }

    public static long fromStream64(ByteInputStream stream) throws Exception {
        byte[] bytes = readPadded8(stream, 8);
        return Binary.fromBytes64(bytes, 0, false);
    }

    /**
     * Returns whatever stream.read() yields without masking, unlike fromBuffer8 and fromData8;
     * readStreamOpaque8 treats a negative result as no data.
     */
    public static int fromStream8(ByteInputStream stream) {
        return stream.read();
    }

    /**
     * The 4-byte variants serve the 16- and 24-bit readers (size 2 or 3), the 8-byte variants the
     * 32- to 64-bit readers (size 4 to 8); size must not exceed the scratch length, or the copy
     * runs past the end of the output array.
     */
    private static byte[] readPadded4(ByteCollection buffer, int offset, int size) {
        return copyPadded(buffer, 4, offset, size);
    }

    private static byte[] readPadded4(byte[] data, int offset, int size) {
        return copyPadded(data, 4, offset, size);
    }

    /**
     * No offset is taken here because the stream advances itself as bytes are consumed.
     */
    private static byte[] readPadded4(ByteInputStream stream, int size) throws Exception {
        return readStreamPadded(stream, 4, size);
    }

    private static byte[] readPadded8(ByteCollection buffer, int offset, int size) {
        return copyPadded(buffer, 8, offset, size);
    }

    private static byte[] readPadded8(byte[] data, int offset, int size) {
        return copyPadded(data, 8, offset, size);
    }

    private static byte[] readPadded8(ByteInputStream stream, int size) throws Exception {
        return readStreamPadded(stream, 8, size);
    }

    // Places size bytes at the start of a zero-filled array of the given length.
    private static byte[] copyPadded(ByteCollection buffer, int length, int sourceOffset, int size) {
        byte[] output = new byte[length];

        for (int i = 0; i < length; i++) {
            output[i] = 0;
        }

        // The copied bytes keep their order at indexes 0 to size minus one, which is where the
        // fromBufferN callers point Binary by passing offset 0.
        for (int i = 0; i < size; i++) {
            int targetIndex = i;
            output[targetIndex] = buffer.get(sourceOffset + i);
        }

        return output;
    }

    /**
     * Array counterpart of the collection copy; a sourceOffset + i past the end of data raises
     * ArrayIndexOutOfBoundsException midway through the copy.
     */
    private static byte[] copyPadded(byte[] data, int length, int sourceOffset, int size) {
        byte[] output = new byte[length];

        for (int i = 0; i < length; i++) {
            output[i] = 0;
        }

        for (int i = 0; i < size; i++) {
            int targetIndex = i;
            output[targetIndex] = data[sourceOffset + i];
        }

        return output;
    }

    private static byte[] readStreamPadded(ByteInputStream stream, int length, int size) throws Exception {
        byte[] data = new byte[length];

        for (int i = 0; i < length; i++) {
            data[i] = 0;
        }

        // Only size bytes are requested, in a single read call, into the front of the zero-filled
        // array; any returned count other than size, such as fewer bytes near the end of the
        // stream, raises the exception below.
        int read = stream.read(data, 0, size);

        if (read != size) {
            throw new Exception("Cannot read value beyond end of stream.");
        }

        return data;
    }

    /**
     * The holder is set to offset + size before the slice is taken; e.g. size 5 at offset 12
     * leaves it at 17, the start of the next field.
     */
    public static byte[] readBuffer(int size, ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + size);
        return buffer.getRange(offset, size);
    }

    /**
     * Same slice as the holder form, with no next offset reported.
     */
    public static byte[] readBuffer(int size, ByteCollection buffer, int offset) {
        return buffer.getRange(offset, size);
    }

    /**
     * Delegates to the holder overload with a local holder and returns only the value, so a caller
     * reading further must add 2 to its own offset; every holder-less readBuffer and readData form
     * follows this pattern.
     */
    public static int readBuffer16(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        int result = readBuffer16(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Sets the cursor to offset + 2 before decoding; the opaque readers depend on this to find
     * where the body starts.
     */
    public static int readBuffer16(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 2);
        return NetworkBuffer.fromBuffer16(buffer, offset);
    }

    public static int readBuffer24(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        int result = readBuffer24(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Three-byte field: the cursor ends at offset + 3.
     */
    public static int readBuffer24(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 3);
        return NetworkBuffer.fromBuffer24(buffer, offset);
    }

    /**
     * The cursor moves by 4; the decoded value is a long, which readBufferOpaque32 narrows to int.
     */
    public static long readBuffer32(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 4);
        return NetworkBuffer.fromBuffer32(buffer, offset);
    }

    public static long readBuffer32(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readBuffer32(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Widths of 5 to 8 bytes follow the same pattern, moving the cursor by their byte count.
     */
    public static long readBuffer40(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 5);
        return NetworkBuffer.fromBuffer40(buffer, offset);
    }

    public static long readBuffer40(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readBuffer40(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readBuffer48(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readBuffer48(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readBuffer48(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 6);
        return NetworkBuffer.fromBuffer48(buffer, offset);
    }

    public static long readBuffer56(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 7);
        return NetworkBuffer.fromBuffer56(buffer, offset);
    }

    public static long readBuffer56(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readBuffer56(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readBuffer64(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 8);
        return NetworkBuffer.fromBuffer64(buffer, offset);
    }

    public static long readBuffer64(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readBuffer64(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static int readBuffer8(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        int result = readBuffer8(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Advances by one byte; the value is in 0..255 through fromBuffer8.
     */
    public static int readBuffer8(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 1);
        return NetworkBuffer.fromBuffer8(buffer, offset);
    }

    public static byte[] readBufferOpaque16(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readBufferOpaque16(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Reads a 2-byte length, which moves newOffset to offset + 2, then takes that many bytes from
     * there and moves newOffset past them. Example: at offset 4 with length 5 the body is bytes
     * 6..10 and newOffset ends at 11. The length must be read before newOffset.getValue(), since
     * that call supplies the body's start.
     */
    public static byte[] readBufferOpaque16(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        int length = readBuffer16(buffer, offset, newOffset);
        return readBuffer(length, buffer, newOffset.getValue(), newOffset);
    }

    public static byte[] readBufferOpaque24(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readBufferOpaque24(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Same two-step read with a 3-byte prefix, so the body starts at offset + 3.
     */
    public static byte[] readBufferOpaque24(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        int length = readBuffer24(buffer, offset, newOffset);
        return readBuffer(length, buffer, newOffset.getValue(), newOffset);
    }

    /**
     * The decoded long is narrowed to int before being used as the body length; values up to
     * Integer.MAX_VALUE keep their value.
     */
    public static byte[] readBufferOpaque32(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        int length = (int) readBuffer32(buffer, offset, newOffset);
        return readBuffer(length, buffer, newOffset.getValue(), newOffset);
    }

    public static byte[] readBufferOpaque32(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readBufferOpaque32(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * A one-byte prefix limits the body to 0..255 bytes, and the body starts at offset + 1.
     */
    public static byte[] readBufferOpaque8(ByteCollection buffer, int offset, IntegerHolder newOffset) {
        int length = readBuffer8(buffer, offset, newOffset);
        return readBuffer(length, buffer, newOffset.getValue(), newOffset);
    }

    public static byte[] readBufferOpaque8(ByteCollection buffer, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readBufferOpaque8(buffer, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static byte[] readData(int size, byte[] data, int offset) {
        return BitAssistant.subArray(data, offset, size);
    }

    /**
     * Like readBuffer, sets the holder to offset + size before slicing, here through
     * BitAssistant.subArray.
     */
    public static byte[] readData(int size, byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + size);
        return BitAssistant.subArray(data, offset, size);
    }

    /**
     * Array counterparts of the readBuffer methods: each sets the holder to offset plus the
     * field's width, then decodes in place with the matching fromData method.
     */
    public static int readData16(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 2);
        return NetworkBuffer.fromData16(data, offset);
    }

    public static int readData16(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        int result = readData16(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static int readData24(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 3);
        return NetworkBuffer.fromData24(data, offset);
    }

    public static int readData24(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        int result = readData24(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readData32(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 4);
        return NetworkBuffer.fromData32(data, offset);
    }

    public static long readData32(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readData32(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readData40(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 5);
        return NetworkBuffer.fromData40(data, offset);
    }

    public static long readData40(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readData40(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readData48(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readData48(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readData48(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 6);
        return NetworkBuffer.fromData48(data, offset);
    }

    public static long readData56(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readData56(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static long readData56(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 7);
        return NetworkBuffer.fromData56(data, offset);
    }

    public static long readData64(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 8);
        return NetworkBuffer.fromData64(data, offset);
    }

    public static long readData64(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        long result = readData64(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static int readData8(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        int result = readData8(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * Advances by one; the value comes back in 0..255.
     */
    public static int readData8(byte[] data, int offset, IntegerHolder newOffset) {
        newOffset.setValue(offset + 1);
        return NetworkBuffer.fromData8(data, offset);
    }

    /**
     * Same length-then-body read as readBufferOpaque16, on a plain array: the prefix at offset
     * moves the holder to offset + 2, which becomes the body's start.
     */
    public static byte[] readDataOpaque16(byte[] data, int offset, IntegerHolder newOffset) {
        int length = readData16(data, offset, newOffset);
        return readData(length, data, newOffset.getValue(), newOffset);
    }

    public static byte[] readDataOpaque16(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readDataOpaque16(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static byte[] readDataOpaque24(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readDataOpaque24(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    public static byte[] readDataOpaque24(byte[] data, int offset, IntegerHolder newOffset) {
        int length = readData24(data, offset, newOffset);
        return readData(length, data, newOffset.getValue(), newOffset);
    }

    public static byte[] readDataOpaque32(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readDataOpaque32(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * The 32-bit length is narrowed to int before slicing, as in readBufferOpaque32.
     */
    public static byte[] readDataOpaque32(byte[] data, int offset, IntegerHolder newOffset) {
        int length = (int) readData32(data, offset, newOffset);
        return readData(length, data, newOffset.getValue(), newOffset);
    }

    public static byte[] readDataOpaque8(byte[] data, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        byte[] result = readDataOpaque8(data, offset, newOffset);
        newOffset.getValue();
        return result;
    }

    /**
     * The length comes from fromData8, so it is 0..255 and the body never exceeds 255 bytes.
     */
    public static byte[] readDataOpaque8(byte[] data, int offset, IntegerHolder newOffset) {
        int length = readData8(data, offset, newOffset);
        return readData(length, data, newOffset.getValue(), newOffset);
    }

    /**
     * Returns at most size bytes and may return fewer, since the loop stops at the first read that
     * delivers less than was asked, after keeping any bytes it did deliver. Example: size 10000
     * asks for 8192 then 1808; if the second read yields 500, the result is 8692 bytes. A size of
     * 0 returns an empty array without reading.
     */
    public static byte[] readStream(int size, ByteInputStream stream) {
        // Read in chunks so memory grows with the data actually received.
        byte[] chunk = new byte[Math.min(size, streamChunkSize)];
        // Starts with room for one chunk; ByteArrayOutputStream grows as more is written.
        ByteArrayOutputStream output = new ByteArrayOutputStream(chunk.length);
        int remaining = size;

        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            int read = stream.read(chunk, 0, count);

            // Zero or negative results write nothing, which keeps a negative count away from
            // write, where it would throw IndexOutOfBoundsException.
            if (read > 0) {
                output.write(chunk, 0, read);
            }

            // A short or failed read ends the loop, so a stream that runs dry yields a partial
            // result rather than an exception, unlike the fixed-width stream readers.
            if (read != count) {
                break;
            }

            remaining -= read;
        }

        return output.toByteArray();
    }

    /**
     * Stream readers forward to the matching fromStream method, so a stream that ends partway
     * through a value throws rather than returning a partial number.
     */
    public static int readStream16(ByteInputStream stream) throws Exception {
        return fromStream16(stream);
    }

    public static int readStream24(ByteInputStream stream) throws Exception {
        return fromStream24(stream);
    }

    public static long readStream32(ByteInputStream stream) throws Exception {
        return fromStream32(stream);
    }

    public static long readStream40(ByteInputStream stream) throws Exception {
        return fromStream40(stream);
    }

    public static long readStream48(ByteInputStream stream) throws Exception {
        return fromStream48(stream);
    }

    public static long readStream56(ByteInputStream stream) throws Exception {
        return fromStream56(stream);
    }

    public static long readStream64(ByteInputStream stream) throws Exception {
        return fromStream64(stream);
    }

    public static int readStream8(ByteInputStream stream) {
        return fromStream8(stream);
    }

    /**
     * Reads a 2-byte length, then up to that many body bytes through readStream; a short body
     * comes back shorter without failing, while a short length prefix throws from
     * readStreamPadded.
     */
    public static byte[] readStreamOpaque16(ByteInputStream stream) throws Exception {
        int length = readStream16(stream);

        if (length < 0) {
            return null;
        }

        return readStream(length, stream);
    }

    /**
     * Same pattern with a 3-byte length prefix.
     */
    public static byte[] readStreamOpaque24(ByteInputStream stream) throws Exception {
        int length = readStream24(stream);

        if (length < 0) {
            return null;
        }

        return readStream(length, stream);
    }

    public static byte[] readStreamOpaque32(ByteInputStream stream) throws Exception {
        int length = (int) readStream32(stream);

        // The int cast can make a 32-bit length above Integer.MAX_VALUE negative, e.g. 0x80000000
        // becomes -2147483648; this check then returns null instead of passing a negative size to
        // readStream, where allocating the scratch array would throw.
        if (length < 0) {
            return null;
        }

        return readStream(length, stream);
    }

    /**
     * Declares no exception, because its length comes from stream.read() rather than
     * readStreamPadded; a negative value from that read returns null before any body read.
     */
    public static byte[] readStreamOpaque8(ByteInputStream stream) {
        int length = readStream8(stream);

        if (length < 0) {
            return null;
        }

        return readStream(length, stream);
    }

    /**
     * Encoders pass Binary the same false flag as the decoders, and each returns a new array of
     * the field's width.
     */
    public static byte[] toBytes16(int x) {
        return Binary.toBytes16(x, false);
    }

    public static byte[] toBytes24(int x) {
        return Binary.toBytes24(x, false);
    }

    public static byte[] toBytes32(long x) {
        return Binary.toBytes32(x, false);
    }

    public static byte[] toBytes40(long x) {
        return Binary.toBytes40(x, false);
    }

    public static byte[] toBytes48(long x) {
        return Binary.toBytes48(x, false);
    }

    public static byte[] toBytes56(long x) {
        return Binary.toBytes56(x, false);
    }

    public static byte[] toBytes64(long x) {
        return Binary.toBytes64(x, false);
    }

    /**
     * The cast keeps only the low 8 bits, so 0x1FF and -1 are both written as 0xFF.
     */
    public static byte[] toBytes8(int x) {
        byte[] buffer = new byte[1];
        buffer[0] = (byte) x;
        return buffer;
    }

    /**
     * Appends at the end of the collection; there is no offset, so fields land in the order they
     * are written.
     */
    public static void writeBuffer(byte[] data, ByteCollection buffer) {
        buffer.addRange(data);
    }

    public static void writeBuffer16(int value, ByteCollection buffer) {
        byte[] local = toBytes16(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer24(int value, ByteCollection buffer) {
        byte[] local = toBytes24(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer32(long value, ByteCollection buffer) {
        byte[] local = toBytes32(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer40(long value, ByteCollection buffer) {
        byte[] local = toBytes40(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer48(long value, ByteCollection buffer) {
        byte[] local = toBytes48(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer56(long value, ByteCollection buffer) {
        byte[] local = toBytes56(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer64(long value, ByteCollection buffer) {
        byte[] local = toBytes64(value);
        writeBuffer(local, buffer);
    }

    public static void writeBuffer8(int value, ByteCollection buffer) {
        byte[] local = toBytes8(value);
        writeBuffer(local, buffer);
    }

    /**
     * Writes the length prefix first and the bytes after it, the layout readBufferOpaque16 reads
     * back; the length comes from ArrayExtensions.getLength.
     */
    public static void writeBufferOpaque16(byte[] data, ByteCollection buffer) {
        writeBuffer16(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    public static void writeBufferOpaque24(byte[] data, ByteCollection buffer) {
        writeBuffer24(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    /**
     * The int length from ArrayExtensions.getLength is widened to long for the 32-bit writer; the
     * 40- to 64-bit opaque writers below do the same.
     */
    public static void writeBufferOpaque32(byte[] data, ByteCollection buffer) {
        writeBuffer32(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    public static void writeBufferOpaque40(byte[] data, ByteCollection buffer) {
        writeBuffer40(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    public static void writeBufferOpaque48(byte[] data, ByteCollection buffer) {
        writeBuffer48(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    public static void writeBufferOpaque56(byte[] data, ByteCollection buffer) {
        writeBuffer56(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    public static void writeBufferOpaque64(byte[] data, ByteCollection buffer) {
        writeBuffer64(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    /**
     * A one-byte prefix holds lengths 0..255; readBufferOpaque8 reads it back through fromBuffer8.
     */
    public static void writeBufferOpaque8(byte[] data, ByteCollection buffer) {
        writeBuffer8(ArrayExtensions.getLength(data), buffer);
        writeBuffer(data, buffer);
    }

    /**
     * Holder-less form; target is a fixed-size array, so it must already have room for offset plus
     * the source length.
     */
    public static void writeData(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData(source, target, offset, newOffset);
        newOffset.getValue();
    }

    /**
     * Copies the whole source, then sets the holder to offset plus its length; e.g. 4 bytes at
     * offset 6 leave it at 10.
     */
    public static void writeData(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        BitAssistant.copy(source, 0, target, offset, ArrayExtensions.getLength(source));
        newOffset.setValue(offset + ArrayExtensions.getLength(source));
    }

    /**
     * Encodes into a temporary 2-byte array and copies it in, so the holder moves by exactly 2.
     */
    public static void writeData16(int value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes16(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData16(int value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData16(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData24(int value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData24(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData24(int value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes24(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData32(long value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes32(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData32(long value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData32(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData40(long value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes40(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData40(long value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData40(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData48(long value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData48(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData48(long value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes48(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData56(long value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData56(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData56(long value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes56(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData64(long value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData64(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeData64(long value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes64(value);
        writeData(local, target, offset, newOffset);
    }

    /**
     * The one-byte form truncates through toBytes8 and moves the holder by one.
     */
    public static void writeData8(int value, byte[] target, int offset, IntegerHolder newOffset) {
        byte[] local = toBytes8(value);
        writeData(local, target, offset, newOffset);
    }

    public static void writeData8(int value, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeData8(value, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeDataOpaque16(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque16(source, target, offset, newOffset);
        newOffset.getValue();
    }

    /**
     * Writes the 2-byte length at offset, which moves the holder to offset + 2, then copies the
     * source there and moves it on. Example: a 3-byte source at offset 10 puts the length at
     * 10..11, the data at 12..14 and leaves the holder at 15.
     */
    public static void writeDataOpaque16(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData16(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque24(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque24(source, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeDataOpaque24(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData24(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    /**
     * The int length is widened to long for the 32-bit field; the body then starts at offset + 4.
     */
    public static void writeDataOpaque32(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData32(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque32(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque32(source, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeDataOpaque40(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData40(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque40(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque40(source, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeDataOpaque48(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData48(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque48(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque48(source, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeDataOpaque56(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData56(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque56(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque56(source, target, offset, newOffset);
        newOffset.getValue();
    }

    public static void writeDataOpaque64(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData64(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque64(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque64(source, target, offset, newOffset);
        newOffset.getValue();
    }

    /**
     * One-byte length at offset, body from offset + 1; the prefix goes through toBytes8.
     */
    public static void writeDataOpaque8(byte[] source, byte[] target, int offset, IntegerHolder newOffset) {
        writeData8(ArrayExtensions.getLength(source), target, offset, newOffset);
        writeData(source, target, newOffset.getValue(), newOffset);
    }

    public static void writeDataOpaque8(byte[] source, byte[] target, int offset) {
        IntegerHolder newOffset = new IntegerHolder(0);
        writeDataOpaque8(source, target, offset, newOffset);
        newOffset.getValue();
    }

    /**
     * Hands the whole array to the stream's writeBuffer in one call.
     */
    public static void writeStream(byte[] data, ByteOutputStream stream) {
        stream.writeBuffer(data);
    }

    public static void writeStream16(int value, ByteOutputStream stream) {
        byte[] local = toBytes16(value);
        writeStream(local, stream);
    }

    public static void writeStream24(int value, ByteOutputStream stream) {
        byte[] local = toBytes24(value);
        writeStream(local, stream);
    }

    public static void writeStream32(long value, ByteOutputStream stream) {
        byte[] local = toBytes32(value);
        writeStream(local, stream);
    }

    public static void writeStream40(long value, ByteOutputStream stream) {
        byte[] local = toBytes40(value);
        writeStream(local, stream);
    }

    public static void writeStream48(long value, ByteOutputStream stream) {
        byte[] local = toBytes48(value);
        writeStream(local, stream);
    }

    public static void writeStream56(long value, ByteOutputStream stream) {
        byte[] local = toBytes56(value);
        writeStream(local, stream);
    }

    public static void writeStream64(long value, ByteOutputStream stream) {
        byte[] local = toBytes64(value);
        writeStream(local, stream);
    }

    public static void writeStream8(int value, ByteOutputStream stream) {
        byte[] local = toBytes8(value);
        writeStream(local, stream);
    }

    /**
     * Length prefix first, then body, the order readStreamOpaque16 reads them in.
     */
    public static void writeStreamOpaque16(byte[] data, ByteOutputStream stream) {
        writeStream16(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque24(byte[] data, ByteOutputStream stream) {
        writeStream24(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque32(byte[] data, ByteOutputStream stream) {
        writeStream32(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque40(byte[] data, ByteOutputStream stream) {
        writeStream40(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque48(byte[] data, ByteOutputStream stream) {
        writeStream48(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque56(byte[] data, ByteOutputStream stream) {
        writeStream56(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    public static void writeStreamOpaque64(byte[] data, ByteOutputStream stream) {
        writeStream64(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

    /**
     * One-byte length, written through toBytes8, then the body.
     */
    public static void writeStreamOpaque8(byte[] data, ByteOutputStream stream) {
        writeStream8(ArrayExtensions.getLength(data), stream);
        writeStream(data, stream);
    }

}
