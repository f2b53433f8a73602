package fm;

public abstract class IntegerExtensions
{
	/**
	 * Gives the decimal text of a value (the same text ByteExtensions.toString gives).
	 */
	public static String toString(int value)
	{
		return String.valueOf(value);
	}
}
