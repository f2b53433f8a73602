/*
 * Settings common to every request args object that Client queues and turns into a Message; as an
 * Extensible, any extensions set on it are copied onto the outgoing request.
 */
package fm.websync;

/**
 * Base arguments for a client request.
 */
public abstract class BaseInputArgs extends Extensible
{
	private String requestUrl;
	private int requestTimeout;
	private boolean synchronous;
	private boolean isRetry;

	public String getRequestUrl()
	{
		return requestUrl;
	}

	public void setRequestUrl(String value)
	{
		requestUrl = value;
	}

	public int getRequestTimeout()
	{
		return requestTimeout;
	}

	public void setRequestTimeout(int value)
	{
		requestTimeout = value;
	}

	public boolean getSynchronous()
	{
		return synchronous;
	}

	public void setSynchronous(boolean value)
	{
		synchronous = value;
	}

	public void setIsRetry(boolean value)
	{
		isRetry = value;
	}
}
