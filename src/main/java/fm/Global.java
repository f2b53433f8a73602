package fm;

public abstract class Global
{
	/**
	 * Compares two objects for equality; two nulls are equal.
	 */
	public static boolean equals(Object a, Object b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Casts an object to a type, or returns null if it is not an instance of that type.
	 */
	public static <T> T tryCast(Object obj, Class<T> type)
	{
		return type.isInstance(obj) ? type.cast(obj) : null;
	}
}
