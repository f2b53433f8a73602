package fm;

import java.io.ByteArrayOutputStream;

/**
 * An output stream into a growing byte array.
 */
public class ByteOutputStream extends ByteArrayOutputStream
{
	public void writeBuffer(byte[] buffer)
	{
		write(buffer, 0, buffer.length);
	}
}
