/*
 * Adapts a SingleAction callback: invoke casts its argument to ClientUnsubscribeArgs and forwards
 * it to ClientExtensions.handleClientUnsubscribe, discarding any exception thrown.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.subscribers.ClientUnsubscribeArgs;

final class ClientUnsubscribeAction extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleClientUnsubscribe((ClientUnsubscribeArgs)value);
	}
	
	public void handleClientUnsubscribe(ClientUnsubscribeArgs args)
	{
		try
		{
			ClientExtensions.handleClientUnsubscribe(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
