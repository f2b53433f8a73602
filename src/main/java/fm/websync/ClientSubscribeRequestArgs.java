package fm.websync;

/**
 * Arguments for the client-wide event raised before a subscribe request is sent.
 */
public class ClientSubscribeRequestArgs extends BaseClientEventArgs
{
	/**
	 * Client always passes null for response and exception here.
	 */
	ClientSubscribeRequestArgs(Client client, BaseInputArgs methodArgs, Message response, Exception exception)
	{
		super(client, methodArgs, response, exception);
	}
}
