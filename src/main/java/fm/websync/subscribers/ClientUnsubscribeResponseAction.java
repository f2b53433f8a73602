/*
 * Adapts an untyped DoubleAction: invoke casts its first argument to a Client and its second to
 * ClientUnsubscribeResponseArgs, then passes both to
 * SubscribeArgsExtensions.onUnsubscribeResponse, dropping any exception it throws.
 */
package fm.websync.subscribers;

import fm.DoubleAction;

final class ClientUnsubscribeResponseAction extends DoubleAction
{
	@Override
	public void invoke(Object obj1, Object obj2)
	{
		handleClientUnsubscribeResponse((fm.websync.Client)obj1,
			(fm.websync.ClientUnsubscribeResponseArgs)obj2);
	}
	
	public void handleClientUnsubscribeResponse(fm.websync.Client client,
		fm.websync.ClientUnsubscribeResponseArgs args)
	{
		try
		{
			SubscribeArgsExtensions.onUnsubscribeResponse(client, args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
