package fm.websync;

/**
 * Arguments for the client-wide event raised when an unsubscribe response arrives.
 */
public class ClientUnsubscribeResponseArgs extends BaseClientEventArgs
{
	/**
	 * Raised after subscriptions are removed and before the unsubscribe callback.
	 */
	ClientUnsubscribeResponseArgs(Client client, BaseInputArgs methodArgs, Message response, Exception exception)
	{
		super(client, methodArgs, response, exception);
	}
}
