package fm;

/**
 * An integer that may be absent.
 */
public class NullableInteger
{
	private boolean hasValue;
	private int value;

	public NullableInteger()
	{
	}

	public NullableInteger(int value)
	{
		this.hasValue = true;
		this.value = value;
	}

	public boolean getHasValue()
	{
		return hasValue;
	}

	public boolean hasValue()
	{
		return hasValue;
	}

	public int getValue()
	{
		return value;
	}
}
