package fm;

public abstract class BitAssistant
{
	public static byte[] subArray(byte[] array, int offset, int count)
	{
		byte[] result = new byte[count];
		System.arraycopy(array, offset, result, 0, count);
		return result;
	}

	public static void copy(byte[] source, int sourceIndex, byte[] destination, int destinationIndex, int length)
	{
		System.arraycopy(source, sourceIndex, destination, destinationIndex, length);
	}
}
