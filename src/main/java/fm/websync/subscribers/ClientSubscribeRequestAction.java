/*
 * Registered by SubscribeArgsExtensions as a Client subscribe-request hook; casts both arguments
 * and forwards them to SubscribeArgsExtensions.onSubscribeRequest, discarding any exception it
 * throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;

final class ClientSubscribeRequestAction extends DoubleAction
{
	@Override
	public void invoke(Object obj1, Object obj2)
	{
		handleClientSubscribeRequest((fm.websync.Client)obj1, (fm.websync.ClientSubscribeRequestArgs)obj2);
	}
	
	public void handleClientSubscribeRequest(fm.websync.Client client, fm.websync.ClientSubscribeRequestArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onSubscribeRequest(client, args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
