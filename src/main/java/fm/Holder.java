package fm;

/**
 * Holds a value, for use as an out parameter.
 */
public class Holder<T>
{
	private T value;

	public Holder(T value)
	{
		this.value = value;
	}

	public T getValue()
	{
		return value;
	}

	public void setValue(T value)
	{
		this.value = value;
	}
}
