package fm.websync;

/**
 * Base arguments for the client-wide request, response and end events of one method call.
 */
public abstract class BaseClientEventArgs
{
	private Client client;
	private BaseInputArgs methodArgs;
	private Message response;
	private Exception exception;

	/**
	 * Request events pass null for response and exception; exception is null whenever the response
	 * was successful.
	 */
	BaseClientEventArgs(Client client, BaseInputArgs methodArgs, Message response, Exception exception)
	{
		this.client = client;
		this.methodArgs = methodArgs;
		this.response = response;
		this.exception = exception;
	}

	public Client getClient()
	{
		return client;
	}

	public BaseInputArgs getMethodArgs()
	{
		return methodArgs;
	}

	public Message getResponse()
	{
		return response;
	}

	public Exception getException()
	{
		return exception;
	}
}
