/*
 * Registered by SubscribeArgsExtensions as a Client subscribe-end hook; casts both arguments and
 * forwards them to SubscribeArgsExtensions.onSubscribeEnd, discarding any exception it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;

final class ClientSubscribeEndAction extends DoubleAction
{
	@Override
	public void invoke(Object obj1, Object obj2)
	{
		handleClientSubscribeEnd((fm.websync.Client)obj1, (fm.websync.ClientSubscribeEndArgs)obj2);
	}
	
	public void handleClientSubscribeEnd(fm.websync.Client client, fm.websync.ClientSubscribeEndArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onSubscribeEnd(client, args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
