package fm;

/**
 * Holds an integer, for use as an out parameter.
 */
public class IntegerHolder
{
	private int value;

	public IntegerHolder(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
