/*
 * Encodes and decodes fixed-width integers of 1 to 8 bytes, and length-prefixed byte blocks, on
 * three kinds of storage: a ByteCollection, a plain byte array addressed by offset, and
 * ByteInputStream or ByteOutputStream. Values of two or more bytes go through Binary's fromBytesN
 * and toBytesN, always with true as the flag argument. Single bytes are masked with 0xFF on read
 * and cast to byte on write. Offset-based readers and writers come in pairs: one form takes an
 * IntegerHolder and sets it to the offset just past the bytes it touched, and the other creates a
 * throwaway holder and calls the first. Opaque forms chain a length field and its payload through
 * that one holder, so the payload position is read from the holder after the length has been
 * handled.
 */
package fm;

import java.util.Arrays;

/**
 * Holds only static methods and no fields, so every call works solely on its arguments and shares
 * no state between calls.
 */
public class LittleEndianBuffer {
   /**
    * Copies the 2 bytes at o and o + 1 into a zero-padded 4-byte array before decoding it from
    * offset 0, so the collection is read only through get.
    */
   public static int fromBuffer16(ByteCollection l, int o) {
      return Binary.fromBytes16(readPadded4(l, o, 2), 0, true);
   }

   /**
    * Reads the 3 bytes at o to o + 2; the padded array's fourth byte stays zero, so Binary decodes
    * from [b0, b1, b2, 0].
    */
   public static int fromBuffer24(ByteCollection l, int o) {
      return Binary.fromBytes24(readPadded4(l, o, 3), 0, true);
   }

   /**
    * Widths of 4 to 8 bytes are padded to an 8-byte array instead of 4; for this 32-bit read the
    * last 4 slots stay zero.
    */
   public static long fromBuffer32(ByteCollection l, int o) {
      return Binary.fromBytes32(readPadded8(l, o, 4), 0, true);
   }

   public static long fromBuffer40(ByteCollection l, int o) {
      return Binary.fromBytes40(readPadded8(l, o, 5), 0, true);
   }

   public static long fromBuffer48(ByteCollection l, int o) {
      return Binary.fromBytes48(readPadded8(l, o, 6), 0, true);
   }

   public static long fromBuffer56(ByteCollection l, int o) {
      return Binary.fromBytes56(readPadded8(l, o, 7), 0, true);
   }

   public static long fromBuffer64(ByteCollection l, int o) {
      return Binary.fromBytes64(readPadded8(l, o, 8), 0, true);
   }

   /**
    * Masking with 0xFF turns a stored byte of -1 into 255, so the result always lies in 0..255.
    */
   public static int fromBuffer8(ByteCollection l, int o) {
      return l.get(o) & 0xFF;
   }

   /**
    * Array readers pass the caller's array and offset straight to Binary with no padded copy, so o
    * plus the width must fit inside l.
    */
   public static int fromData16(byte[] l, int o) {
      return Binary.fromBytes16(l, o, true);
   }

   public static int fromData24(byte[] l, int o) {
      return Binary.fromBytes24(l, o, true);
   }

   public static long fromData32(byte[] l, int o) {
      return Binary.fromBytes32(l, o, true);
   }

   public static long fromData40(byte[] l, int o) {
      return Binary.fromBytes40(l, o, true);
   }

   public static long fromData48(byte[] l, int o) {
      return Binary.fromBytes48(l, o, true);
   }

   public static long fromData56(byte[] l, int o) {
      return Binary.fromBytes56(l, o, true);
   }

   public static long fromData64(byte[] l, int o) {
      return Binary.fromBytes64(l, o, true);
   }

   /**
    * Same 0xFF mask as fromBuffer8, giving 0..255 from a signed array element.
    */
   public static int fromData8(byte[] l, int o) {
      return l[o] & 0xFF;
   }

   /**
    * Each stream reader pulls exactly its width through readStreamPadded, which throws if the
    * stream does not supply all of those bytes in one read.
    */
   public static int fromStream16(ByteInputStream s) throws Exception {
      return Binary.fromBytes16(readStreamPadded4(s, 2), 0, true);
   }

   public static int fromStream24(ByteInputStream s) throws Exception {
      return Binary.fromBytes24(readStreamPadded4(s, 3), 0, true);
   }

   public static long fromStream32(ByteInputStream s) throws Exception {
      return Binary.fromBytes32(readStreamPadded8(s, 4), 0, true);
   }

   public static long fromStream40(ByteInputStream s) throws Exception {
      return Binary.fromBytes40(readStreamPadded8(s, 5), 0, true);
   }

   public static long fromStream48(ByteInputStream s) throws Exception {
      return Binary.fromBytes48(readStreamPadded8(s, 6), 0, true);
   }

   public static long fromStream56(ByteInputStream s) throws Exception {
      return Binary.fromBytes56(readStreamPadded8(s, 7), 0, true);
   }

   public static long fromStream64(ByteInputStream s) throws Exception {
      return Binary.fromBytes64(readStreamPadded8(s, 8), 0, true);
   }

   /**
    * Returns read() as is, with no masking and no end check; readStreamOpaque8 returns null when
    * this value is negative.
    */
   public static int fromStream8(ByteInputStream input) {
      return input.read();
   }

   /**
    * Padding helpers fix the target size: the ...4 forms build 4-byte arrays for 2- and 3-byte
    * values, and the ...8 forms build 8-byte arrays for 4- to 8-byte values.
    */
   private static byte[] readPadded4(ByteCollection l, int o, int n) {
      return copyPadded(l, 4, o, n);
   }

   private static byte[] readPadded4(byte[] l, int o, int n) {
      return copyPadded(l, 4, o, n);
   }

   private static byte[] readStreamPadded4(ByteInputStream s, int n) throws Exception {
      return readStreamPadded(s, 4, n);
   }

   private static byte[] readPadded8(ByteCollection l, int o, int n) {
      return copyPadded(l, 8, o, n);
   }

   private static byte[] readPadded8(byte[] l, int o, int n) {
      return copyPadded(l, 8, o, n);
   }

   private static byte[] readStreamPadded8(ByteInputStream s, int n) throws Exception {
      return readStreamPadded(s, 8, n);
   }

   // Copies n2 bytes starting at o into a zero-filled array of size n.
   private static byte[] copyPadded(ByteCollection l, int n, int o, int n2) {
      byte[] a = new byte[n];
      int n3 = 0;

      // Sets every slot to zero, so positions n2 to n - 1 hold zero; for example, n = 8 and n2 = 5
      // leave a[5..7] at 0.
      for(int i = 0; i < n; ++i) {
         a[i] = 0;
      }

      // n2 must not exceed n, or the store into a goes past the end of the array.
      while(n3 < n2) {
         a[n3] = l.get(o + n3);
         ++n3;
      }

      return a;
   }

   /**
    * Same padding copy as the ByteCollection overload, but it indexes l directly, so o + n2 must
    * stay within l.
    */
   private static byte[] copyPadded(byte[] l, int n, int o, int n2) {
      byte[] a = new byte[n];
      int n3 = 0;

      for(int i = 0; i < n; ++i) {
         a[i] = 0;
      }

      while(n3 < n2) {
         a[n3] = l[o + n3];
         ++n3;
      }

      return a;
   }

   /**
    * Makes one read of n bytes into the front of a zeroed array of the given size; if that single
    * call returns any count other than n, it throws instead of retrying.
    */
   private static byte[] readStreamPadded(ByteInputStream s, int size, int n) throws Exception {
      byte[] a = new byte[size];
      int i = 0;

      for(int len = a.length; i < len; ++i) {
         a[i] = 0;
      }

      if (s.read(a, 0, n) != n) {
         throw new Exception("Cannot read value beyond end of stream.");
      } else {
         return a;
      }
   }

   /**
    * Sets the holder to o + n before fetching the range, so the holder is already advanced if
    * getRange fails; n = 4 and o = 10 leave it at 14.
    */
   public static byte[] readBuffer(int n, ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + n);
      return l.getRange(o, n);
   }

   /**
    * Fetches n bytes at o without reporting the next offset.
    */
   public static byte[] readBuffer(int n, ByteCollection l, int o) {
      return l.getRange(o, n);
   }

   /**
    * Offset-free overloads like this one build a local holder, let the holder overload fill it,
    * and drop its value; callers that need the next offset must use the holder overload.
    */
   public static int readBuffer16(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      int result = readBuffer16(l, o, integerHolder);
      // The value read here is discarded and has no effect on the result.
      integerHolder.getValue();
      return result;
   }

   /**
    * The holder gets o + 2 first, and the value is then decoded from the unchanged offset o.
    */
   public static int readBuffer16(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 2);
      return fromBuffer16(l, o);
   }

   public static int readBuffer24(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      int result = readBuffer24(l, o, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static int readBuffer24(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 3);
      return fromBuffer24(l, o);
   }

   /**
    * The holder becomes o + 4, and the 4-byte value comes back as a long from fromBuffer32.
    */
   public static long readBuffer32(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 4);
      return fromBuffer32(l, o);
   }

   public static long readBuffer32(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readBuffer32(l, o, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readBuffer40(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 5);
      return fromBuffer40(l, o);
   }

   public static long readBuffer40(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readBuffer40(l, o, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readBuffer48(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readBuffer48(l, o, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readBuffer48(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 6);
      return fromBuffer48(l, o);
   }

   /**
    * The holder becomes o + 7; the 7 bytes are decoded from an 8-byte array whose last slot is
    * zero.
    */
   public static long readBuffer56(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 7);
      return fromBuffer56(l, o);
   }

   public static long readBuffer56(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readBuffer56(l, o, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readBuffer64(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 8);
      return fromBuffer64(l, o);
   }

   public static long readBuffer64(ByteCollection l, int o) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readBuffer64(l, o, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static int readBuffer8(ByteCollection l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      int result = readBuffer8(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static int readBuffer8(ByteCollection l, int o, IntegerHolder i) {
      i.setValue(o + 1);
      return fromBuffer8(l, o);
   }

   public static byte[] readBufferOpaque16(ByteCollection l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readBufferOpaque16(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   /**
    * Reads a 2-byte length N at o, which sets the holder to o + 2. Java evaluates that argument
    * before i.getValue(), so the payload is read from o + 2 and the holder ends at o + 2 + N. For
    * example, o = 5 with a length of 3 returns bytes 7..9 and leaves the holder at 10.
    */
   public static byte[] readBufferOpaque16(ByteCollection l, int o, IntegerHolder i) {
      return readBuffer(readBuffer16(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readBufferOpaque24(ByteCollection l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readBufferOpaque24(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   /**
    * Same chaining with a 3-byte length: the payload starts at o + 3 and the holder ends at o + 3
    * + N.
    */
   public static byte[] readBufferOpaque24(ByteCollection l, int o, IntegerHolder i) {
      return readBuffer(readBuffer24(l, o, i), l, i.getValue(), i);
   }

   /**
    * The 4-byte length is narrowed with an int cast, so only its low 32 bits become the range
    * length; the payload starts at o + 4.
    */
   public static byte[] readBufferOpaque32(ByteCollection l, int o, IntegerHolder i) {
      return readBuffer((int)readBuffer32(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readBufferOpaque32(ByteCollection l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readBufferOpaque32(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   /**
    * With a 1-byte length the payload is 0 to 255 bytes long and starts at o + 1.
    */
   public static byte[] readBufferOpaque8(ByteCollection l, int o, IntegerHolder i) {
      return readBuffer(readBuffer8(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readBufferOpaque8(ByteCollection l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readBufferOpaque8(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   /**
    * Returns the n bytes of l starting at o, through BitAssistant.subArray.
    */
   public static byte[] readData(int n, byte[] l, int o) {
      return BitAssistant.subArray(l, o, n);
   }

   /**
    * Updates the holder before slicing, in the same order as readBuffer.
    */
   public static byte[] readData(int n, byte[] l, int o, IntegerHolder i) {
      i.setValue(o + n);
      return BitAssistant.subArray(l, o, n);
   }

   /**
    * Sets the holder to o + 2, then decodes directly from l at o.
    */
   public static int readData16(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 2);
      return fromData16(l, o);
   }

   public static int readData16(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      int result = readData16(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static int readData24(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 3);
      return fromData24(l, o);
   }

   public static int readData24(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      int result = readData24(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readData32(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 4);
      return fromData32(l, o);
   }

   public static long readData32(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readData32(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readData40(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 5);
      return fromData40(l, o);
   }

   public static long readData40(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readData40(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readData48(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readData48(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readData48(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 6);
      return fromData48(l, o);
   }

   public static long readData56(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readData56(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static long readData56(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 7);
      return fromData56(l, o);
   }

   public static long readData64(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 8);
      return fromData64(l, o);
   }

   public static long readData64(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      long result = readData64(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static int readData8(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      int result = readData8(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static int readData8(byte[] l, int o, IntegerHolder i) {
      i.setValue(o + 1);
      return fromData8(l, o);
   }

   /**
    * Uses the same length-then-payload chaining as readBufferOpaque16, on an array: a length of 4
    * at o = 0 returns l[2..5] and leaves the holder at 6.
    */
   public static byte[] readDataOpaque16(byte[] l, int o, IntegerHolder i) {
      return readData(readData16(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readDataOpaque16(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readDataOpaque16(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static byte[] readDataOpaque24(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readDataOpaque24(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static byte[] readDataOpaque24(byte[] l, int o, IntegerHolder i) {
      return readData(readData24(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readDataOpaque32(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readDataOpaque32(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   /**
    * The long length is cast to int before slicing, keeping only its low 32 bits.
    */
   public static byte[] readDataOpaque32(byte[] l, int o, IntegerHolder i) {
      return readData((int)readData32(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readDataOpaque8(byte[] l, int i) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      byte[] result = readDataOpaque8(l, i, integerHolder);
      integerHolder.getValue();
      return result;
   }

   public static byte[] readDataOpaque8(byte[] l, int o, IntegerHolder i) {
      return readData(readData8(l, o, i), l, i.getValue(), i);
   }

   public static byte[] readStream(int n, ByteInputStream s) {
      // Reads up to n bytes without allocating all n at the start. The array begins at min(n,
      // 65536) and doubles each time it fills, capped at n: for n = 200000 it grows from 65536 to
      // 131072 to 200000.
      byte[] a = new byte[Math.min(n, 65536)];
      int total = 0;
      while (total < n) {
         if (total == a.length) {
            // Doubling is done in long arithmetic, so a.length * 2 cannot overflow int before the
            // minimum with n is taken.
            a = Arrays.copyOf(a, (int)Math.min((long)n, (long)a.length * 2L));
         }

         // Requests all free space in the current array; because a.length never exceeds n, this is
         // never more than n - total.
         int requested = a.length - total;
         int r = s.read(a, total, requested);
         // A result of zero or less ends the loop, so a stream that runs dry yields fewer than n
         // bytes instead of an exception.
         if (r <= 0) {
            break;
         }

         total += r;
         // A short read also ends the loop, so the result holds only what this and earlier reads
         // returned, even if more bytes would follow.
         if (r < requested) {
            break;
         }
      }

      // Trims the array to the bytes actually read; with n = 0 the array is empty, the loop never
      // runs, and it is returned as is.
      if (total != a.length) {
         a = BitAssistant.subArray(a, 0, total);
      }

      return a;
   }

   /**
    * Each readStreamN only delegates to fromStreamN and shares its exception for a short read.
    */
   public static int readStream16(ByteInputStream s) throws Exception {
      return fromStream16(s);
   }

   public static int readStream24(ByteInputStream s) throws Exception {
      return fromStream24(s);
   }

   public static long readStream32(ByteInputStream s) throws Exception {
      return fromStream32(s);
   }

   public static long readStream40(ByteInputStream s) throws Exception {
      return fromStream40(s);
   }

   public static long readStream48(ByteInputStream s) throws Exception {
      return fromStream48(s);
   }

   public static long readStream56(ByteInputStream s) throws Exception {
      return fromStream56(s);
   }

   public static long readStream64(ByteInputStream s) throws Exception {
      return fromStream64(s);
   }

   public static int readStream8(ByteInputStream s) {
      return fromStream8(s);
   }

   /**
    * Reads a 2-byte length and then up to that many payload bytes; null comes back only for a
    * negative length, and a payload cut short by the stream comes back shorter than the length.
    */
   public static byte[] readStreamOpaque16(ByteInputStream s) throws Exception {
      int n = readStream16(s);
      if (n < 0) {
         return null;
      } else {
         return readStream(n, s);
      }
   }

   public static byte[] readStreamOpaque24(ByteInputStream s) throws Exception {
      int n = readStream24(s);
      if (n < 0) {
         return null;
      } else {
         return readStream(n, s);
      }
   }

   public static byte[] readStreamOpaque32(ByteInputStream s) throws Exception {
      // The 4-byte length is cast to int; a value with bit 31 set becomes negative and yields null
      // instead of a payload read.
      int n = (int)readStream32(s);
      if (n < 0) {
         return null;
      } else {
         return readStream(n, s);
      }
   }

   /**
    * Unlike the wider forms this declares no exception: the length comes from read(), and a
    * negative result returns null.
    */
   public static byte[] readStreamOpaque8(ByteInputStream s) {
      int n = readStream8(s);
      if (n < 0) {
         return null;
      } else {
         return readStream(n, s);
      }
   }

   /**
    * Each encoder delegates to Binary.toBytesN with the same true flag that the decoders pass.
    */
   public static byte[] toBytes16(int n) {
      return Binary.toBytes16(n, true);
   }

   public static byte[] toBytes24(int n) {
      return Binary.toBytes24(n, true);
   }

   public static byte[] toBytes32(long n) {
      return Binary.toBytes32(n, true);
   }

   public static byte[] toBytes40(long n) {
      return Binary.toBytes40(n, true);
   }

   public static byte[] toBytes48(long n) {
      return Binary.toBytes48(n, true);
   }

   public static byte[] toBytes56(long n) {
      return Binary.toBytes56(n, true);
   }

   public static byte[] toBytes64(long n) {
      return Binary.toBytes64(n, true);
   }

   /**
    * The cast keeps only the low 8 bits, so 300 (0x12C) is stored as 0x2C, which is 44.
    */
   public static byte[] toBytes8(int b) {
      return new byte[]{(byte)b};
   }

   /**
    * Appends a to the end of l through addRange; all writeBuffer forms append and take no offset.
    */
   public static void writeBuffer(byte[] a, ByteCollection l) {
      l.addRange(a);
   }

   public static void writeBuffer16(int n, ByteCollection l) {
      writeBuffer(toBytes16(n), l);
   }

   public static void writeBuffer24(int n, ByteCollection l) {
      writeBuffer(toBytes24(n), l);
   }

   public static void writeBuffer32(long n, ByteCollection l) {
      writeBuffer(toBytes32(n), l);
   }

   public static void writeBuffer40(long n, ByteCollection l) {
      writeBuffer(toBytes40(n), l);
   }

   public static void writeBuffer48(long n, ByteCollection l) {
      writeBuffer(toBytes48(n), l);
   }

   public static void writeBuffer56(long n, ByteCollection l) {
      writeBuffer(toBytes56(n), l);
   }

   public static void writeBuffer64(long n, ByteCollection l) {
      writeBuffer(toBytes64(n), l);
   }

   public static void writeBuffer8(int b, ByteCollection l) {
      writeBuffer(toBytes8(b), l);
   }

   /**
    * Appends a 2-byte length and then the bytes; the length must come first because
    * readBufferOpaque16 reads it to size the payload.
    */
   public static void writeBufferOpaque16(byte[] a, ByteCollection l) {
      writeBuffer16(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   public static void writeBufferOpaque24(byte[] a, ByteCollection l) {
      writeBuffer24(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   public static void writeBufferOpaque32(byte[] a, ByteCollection l) {
      writeBuffer32(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   /**
    * The int length widens to long for the 5-byte prefix; the same happens for the 48-, 56- and
    * 64-bit forms below.
    */
   public static void writeBufferOpaque40(byte[] a, ByteCollection l) {
      writeBuffer40(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   public static void writeBufferOpaque48(byte[] a, ByteCollection l) {
      writeBuffer48(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   public static void writeBufferOpaque56(byte[] a, ByteCollection l) {
      writeBuffer56(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   public static void writeBufferOpaque64(byte[] a, ByteCollection l) {
      writeBuffer64(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   /**
    * The length goes through toBytes8, so only its low 8 bits reach the 1-byte prefix.
    */
   public static void writeBufferOpaque8(byte[] a, ByteCollection l) {
      writeBuffer8(ArrayExtensions.getLength(a), l);
      writeBuffer(a, l);
   }

   /**
    * Copies all of src into dst at dstOffset, so dst needs room for src's full length past that
    * offset.
    */
   public static void writeData(byte[] src, byte[] dst, int dstOffset) {
      IntegerHolder integerHolder = new IntegerHolder(0);
      writeData(src, dst, dstOffset, integerHolder);
      integerHolder.getValue();
   }

   /**
    * Copies n bytes from a[o] to b[o2] with BitAssistant.copy, and only after that returns sets
    * the holder to o2 + n.
    */
   public static void writeData(byte[] a, int o, int n, byte[] b, int o2, IntegerHolder i) {
      BitAssistant.copy(a, o, b, o2, n);
      i.setValue(o2 + n);
   }

   /**
    * Copies the whole source, taking its length from ArrayExtensions.getLength.
    */
   public static void writeData(byte[] src, byte[] dst, int dstOffset, IntegerHolder i) {
      writeData(src, 0, ArrayExtensions.getLength(src), dst, dstOffset, i);
   }

   public static void writeData(byte[] src, int srcOffset, int length, byte[] dst, int dstOffset) {
      IntegerHolder i = new IntegerHolder(0);
      writeData(src, srcOffset, length, dst, dstOffset, i);
      i.getValue();
   }

   /**
    * Fixed-width array writers encode into a temporary array and copy it into l at o, so the
    * holder ends at o plus the width, which is o + 2 here.
    */
   public static void writeData16(int n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes16(n), l, o, i);
   }

   public static void writeData16(int n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData16(n, l, o, i);
      i.getValue();
   }

   public static void writeData24(int n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData24(n, l, o, i);
      i.getValue();
   }

   public static void writeData24(int n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes24(n), l, o, i);
   }

   public static void writeData32(long n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes32(n), l, o, i);
   }

   public static void writeData32(long n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData32(n, l, o, i);
      i.getValue();
   }

   public static void writeData40(long n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData40(n, l, o, i);
      i.getValue();
   }

   public static void writeData40(long n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes40(n), l, o, i);
   }

   public static void writeData48(long n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes48(n), l, o, i);
   }

   public static void writeData48(long n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData48(n, l, o, i);
      i.getValue();
   }

   public static void writeData56(long n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes56(n), l, o, i);
   }

   public static void writeData56(long n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData56(n, l, o, i);
      i.getValue();
   }

   public static void writeData64(long n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData64(n, l, o, i);
      i.getValue();
   }

   public static void writeData64(long n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes64(n), l, o, i);
   }

   public static void writeData8(int n, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeData8(n, l, o, i);
      i.getValue();
   }

   public static void writeData8(int n, byte[] l, int o, IntegerHolder i) {
      writeData(toBytes8(n), l, o, i);
   }

   public static void writeDataOpaque16(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque16(a, l, o, i);
      i.getValue();
   }

   /**
    * Writes the 2-byte length at o, then reads the holder, now o + 2, to place the payload right
    * after it; a 5-byte array at o = 0 fills l[0..6] and leaves the holder at 7.
    */
   public static void writeDataOpaque16(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData16(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque24(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData24(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque24(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque24(a, l, o, i);
      i.getValue();
   }

   /**
    * The int length widens to long for the 4-byte prefix, and the payload starts at o + 4.
    */
   public static void writeDataOpaque32(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData32(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque32(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque32(a, l, o, i);
      i.getValue();
   }

   public static void writeDataOpaque40(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData40(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque40(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque40(a, l, o, i);
      i.getValue();
   }

   public static void writeDataOpaque48(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData48(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque48(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque48(a, l, o, i);
      i.getValue();
   }

   public static void writeDataOpaque56(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData56(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque56(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque56(a, l, o, i);
      i.getValue();
   }

   public static void writeDataOpaque64(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque64(a, l, o, i);
      i.getValue();
   }

   public static void writeDataOpaque64(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData64(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   /**
    * The length is written through toBytes8, so only its low 8 bits reach the prefix; the payload
    * starts at o + 1.
    */
   public static void writeDataOpaque8(byte[] a, byte[] l, int o, IntegerHolder i) {
      writeData8(ArrayExtensions.getLength(a), l, o, i);
      writeData(a, l, i.getValue(), i);
   }

   public static void writeDataOpaque8(byte[] a, byte[] l, int o) {
      IntegerHolder i = new IntegerHolder(0);
      writeDataOpaque8(a, l, o, i);
      i.getValue();
   }

   /**
    * Stream writers pass each encoded array to writeBuffer in one call; opaque forms make two
    * calls, one for the length and one for the payload.
    */
   public static void writeStream(byte[] a, ByteOutputStream s) {
      s.writeBuffer(a);
   }

   public static void writeStream16(int n, ByteOutputStream s) {
      writeStream(toBytes16(n), s);
   }

   public static void writeStream24(int n, ByteOutputStream s) {
      writeStream(toBytes24(n), s);
   }

   public static void writeStream32(long n, ByteOutputStream s) {
      writeStream(toBytes32(n), s);
   }

   public static void writeStream40(long n, ByteOutputStream s) {
      writeStream(toBytes40(n), s);
   }

   public static void writeStream48(long n, ByteOutputStream s) {
      writeStream(toBytes48(n), s);
   }

   public static void writeStream56(long n, ByteOutputStream s) {
      writeStream(toBytes56(n), s);
   }

   public static void writeStream64(long n, ByteOutputStream s) {
      writeStream(toBytes64(n), s);
   }

   public static void writeStream8(int b, ByteOutputStream s) {
      writeStream(toBytes8(b), s);
   }

   /**
    * The prefix is written before the payload so that readStreamOpaque16 can read the length first
    * and size its payload read from it.
    */
   public static void writeStreamOpaque16(byte[] a, ByteOutputStream s) {
      writeStream16(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   public static void writeStreamOpaque24(byte[] a, ByteOutputStream s) {
      writeStream24(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   public static void writeStreamOpaque32(byte[] a, ByteOutputStream s) {
      writeStream32(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   public static void writeStreamOpaque40(byte[] a, ByteOutputStream s) {
      writeStream40(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   public static void writeStreamOpaque48(byte[] a, ByteOutputStream s) {
      writeStream48(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   public static void writeStreamOpaque56(byte[] a, ByteOutputStream s) {
      writeStream56(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   public static void writeStreamOpaque64(byte[] a, ByteOutputStream s) {
      writeStream64(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }

   /**
    * Uses a 1-byte prefix: the length passes through toBytes8 before the payload is written.
    */
   public static void writeStreamOpaque8(byte[] a, ByteOutputStream s) {
      writeStream8(ArrayExtensions.getLength(a), s);
      writeStream(a, s);
   }
}
