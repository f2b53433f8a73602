package fm.websync;

/**
 * Arguments for the client-wide event raised when a subscribe response arrives.
 */
public class ClientSubscribeResponseArgs extends BaseClientEventArgs
{
	/**
	 * Raised before the callback; exception is null when the response was successful.
	 */
	ClientSubscribeResponseArgs(Client client, BaseInputArgs methodArgs, Message response, Exception exception)
	{
		super(client, methodArgs, response, exception);
	}
}
