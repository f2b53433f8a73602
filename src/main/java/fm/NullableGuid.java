package fm;

/**
 * A Guid that may be absent.
 */
public class NullableGuid
{
	private Guid value;

	public NullableGuid(Guid value)
	{
		this.value = value;
	}

	public boolean getHasValue()
	{
		return value != null;
	}

	public Guid getValue()
	{
		return value;
	}
}
