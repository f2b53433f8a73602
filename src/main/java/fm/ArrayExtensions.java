package fm;

public abstract class ArrayExtensions
{
	public static int getLength(byte[] array)
	{
		return array.length;
	}

	public static int getLength(Object[] array)
	{
		return array.length;
	}
}
