package fm;

import java.util.Arrays;

/**
 * A growable list of bytes.
 */
public class ByteCollection
{
	private byte[] data = new byte[16];
	private int count;

	public ByteCollection()
	{
	}

	public byte get(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("index");
		return data[index];
	}

	public byte[] getRange(int index, int count)
	{
		if (index < 0 || count < 0 || index + count > this.count)
			throw new IndexOutOfBoundsException("index");
		return Arrays.copyOfRange(data, index, index + count);
	}

	public void addRange(byte[] bytes)
	{
		if (count + bytes.length > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + bytes.length));
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
	}
}
