package fm;

/**
 * Base class for objects that are written as JSON; tracks whether they changed since.
 */
public abstract class Serializable
{
	private boolean isDirty;

	public void setIsDirty(boolean value)
	{
		isDirty = value;
	}
}
