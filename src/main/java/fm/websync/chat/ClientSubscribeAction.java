/*
 * Adapts a SingleAction callback: invoke casts its argument to ClientSubscribeArgs and forwards it
 * to ClientExtensions.handleClientSubscribe, discarding any exception thrown.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.subscribers.ClientSubscribeArgs;

final class ClientSubscribeAction extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleClientSubscribe((ClientSubscribeArgs)value);
	}
	
	public void handleClientSubscribe(ClientSubscribeArgs args)
	{
		try
		{
			ClientExtensions.handleClientSubscribe(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
