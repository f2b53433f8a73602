/*
 * Adapts an untyped SingleAction for received messages: invoke casts its argument to
 * SubscribeReceiveArgs and passes it to ClientExtensions.handleSubscribeReceive, dropping any
 * exception thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.SubscribeReceiveArgs;

final class SubscribeReceiveHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleSubscribeReceive((SubscribeReceiveArgs)value);
	}
	
	public void handleSubscribeReceive(SubscribeReceiveArgs args)
	{
		try
		{
			ClientExtensions.handleSubscribeReceive(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
