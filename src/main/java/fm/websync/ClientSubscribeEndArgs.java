package fm.websync;

/**
 * Arguments for the client-wide event raised after a subscribe call's callbacks ran.
 */
public class ClientSubscribeEndArgs extends BaseClientEventArgs
{
	/**
	 * Raised on success and failure alike; exception is null on success.
	 */
	ClientSubscribeEndArgs(Client client, BaseInputArgs methodArgs, Message response, Exception exception)
	{
		super(client, methodArgs, response, exception);
	}
}
