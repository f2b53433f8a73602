package fm.websync;

import java.util.Date;

/**
 * Base arguments for the outcome of a client request.
 */
public abstract class BaseOutputArgs extends Extensible
{
	private Client client;
	/**
	 * Set when the callback is invoked, not when the response arrived.
	 */
	private Date timestamp;

	public Client getClient()
	{
		return client;
	}

	public void setClient(Client value)
	{
		client = value;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date value)
	{
		timestamp = value;
	}
}
