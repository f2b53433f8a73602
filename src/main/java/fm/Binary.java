package fm;

/**
 * Reads and writes unsigned integers of 2 to 8 bytes, big- or little-endian.
 */
public abstract class Binary
{
	private static long read(byte[] bytes, int offset, int size, boolean littleEndian)
	{
		long value = 0;
		for (int i = 0; i < size; i++)
			value = (value << 8) | (bytes[offset + (littleEndian ? size - 1 - i : i)] & 0xFF);
		return value;
	}

	private static byte[] write(long value, int size, boolean littleEndian)
	{
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[littleEndian ? i : size - 1 - i] = (byte)(value >>> (8 * i));
		return bytes;
	}

	public static int fromBytes16(byte[] bytes, int offset, boolean littleEndian) { return (int)read(bytes, offset, 2, littleEndian); }
	public static int fromBytes24(byte[] bytes, int offset, boolean littleEndian) { return (int)read(bytes, offset, 3, littleEndian); }
	public static long fromBytes32(byte[] bytes, int offset, boolean littleEndian) { return read(bytes, offset, 4, littleEndian); }
	public static long fromBytes40(byte[] bytes, int offset, boolean littleEndian) { return read(bytes, offset, 5, littleEndian); }
	public static long fromBytes48(byte[] bytes, int offset, boolean littleEndian) { return read(bytes, offset, 6, littleEndian); }
	public static long fromBytes56(byte[] bytes, int offset, boolean littleEndian) { return read(bytes, offset, 7, littleEndian); }
	public static long fromBytes64(byte[] bytes, int offset, boolean littleEndian) { return read(bytes, offset, 8, littleEndian); }

	public static byte[] toBytes16(int value, boolean littleEndian) { return write(value, 2, littleEndian); }
	public static byte[] toBytes24(int value, boolean littleEndian) { return write(value, 3, littleEndian); }
	public static byte[] toBytes32(long value, boolean littleEndian) { return write(value, 4, littleEndian); }
	public static byte[] toBytes40(long value, boolean littleEndian) { return write(value, 5, littleEndian); }
	public static byte[] toBytes48(long value, boolean littleEndian) { return write(value, 6, littleEndian); }
	public static byte[] toBytes56(long value, boolean littleEndian) { return write(value, 7, littleEndian); }
	public static byte[] toBytes64(long value, boolean littleEndian) { return write(value, 8, littleEndian); }
}
