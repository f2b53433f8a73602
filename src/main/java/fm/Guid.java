package fm;

import java.util.UUID;

/**
 * A globally unique identifier.
 */
public class Guid
{
	private UUID uuid;

	public Guid(String value)
	{
		uuid = UUID.fromString(value);
	}

	private Guid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public static Guid newGuid()
	{
		return new Guid(UUID.randomUUID());
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof Guid) && ((Guid)obj).uuid.equals(uuid);
	}

	@Override
	public int hashCode()
	{
		return uuid.hashCode();
	}

	@Override
	public String toString()
	{
		return uuid.toString();
	}
}
