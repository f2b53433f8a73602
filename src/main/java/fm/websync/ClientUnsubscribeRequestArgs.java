package fm.websync;

/**
 * Arguments for the client-wide event raised before an unsubscribe request is sent.
 */
public class ClientUnsubscribeRequestArgs extends BaseClientEventArgs
{
	/**
	 * Client always passes null for response and exception here.
	 */
	ClientUnsubscribeRequestArgs(Client client, BaseInputArgs methodArgs, Message response, Exception exception)
	{
		super(client, methodArgs, response, exception);
	}
}
