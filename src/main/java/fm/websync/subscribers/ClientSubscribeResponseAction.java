/*
 * Registered by SubscribeArgsExtensions as a Client subscribe-response hook; casts both arguments
 * and forwards them to SubscribeArgsExtensions.onSubscribeResponse, discarding any exception it
 * throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;

final class ClientSubscribeResponseAction extends DoubleAction
{
	@Override
	public void invoke(Object obj1, Object obj2)
	{
		handleClientSubscribeResponse((fm.websync.Client)obj1,
			(fm.websync.ClientSubscribeResponseArgs)obj2);
	}
	
	public void handleClientSubscribeResponse(fm.websync.Client client,
		fm.websync.ClientSubscribeResponseArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onSubscribeResponse(client, args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
