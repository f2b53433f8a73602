/*
 * Installed by onSubscribeEnd as the custom receive for a companion channel; forwards each message
 * to dispatchSubscribeReceive and discards any exception.
 */
package fm.websync.subscribers;

import fm.SingleAction;

final class SubscribeReceiveAction extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleSubscribeReceive((fm.websync.SubscribeReceiveArgs)value);
	}
	
	public void handleSubscribeReceive(fm.websync.SubscribeReceiveArgs args)
	{
		try
		{
			SubscribeArgsExtensions.dispatchSubscribeReceive(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
