package fm;

public abstract class ByteExtensions
{
	/**
	 * Gives the decimal text of a value (the same text IntegerExtensions.toString gives).
	 */
	public static String toString(byte value)
	{
		return String.valueOf(value);
	}
}
