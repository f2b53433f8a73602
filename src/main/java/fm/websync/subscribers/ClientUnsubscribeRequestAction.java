/*
 * Registered by SubscribeArgsExtensions as a Client unsubscribe-request hook; casts both arguments
 * and forwards them to SubscribeArgsExtensions.onUnsubscribeRequest, discarding any exception it
 * throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;

final class ClientUnsubscribeRequestAction extends DoubleAction
{
	@Override
	public void invoke(Object obj1, Object obj2)
	{
		handleClientUnsubscribeRequest((fm.websync.Client)obj1, (fm.websync.ClientUnsubscribeRequestArgs)obj2);
	}
	
	public void handleClientUnsubscribeRequest(fm.websync.Client client, fm.websync.ClientUnsubscribeRequestArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onUnsubscribeRequest(client, args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
