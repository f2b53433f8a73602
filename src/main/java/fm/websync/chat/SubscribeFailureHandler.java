/*
 * Adapts an untyped SingleAction for subscribe failures: invoke casts its argument to
 * SubscribeFailureArgs and passes it to ClientExtensions.handleSubscribeFailure, dropping any
 * exception thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.SubscribeFailureArgs;

final class SubscribeFailureHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleSubscribeFailure((SubscribeFailureArgs)value);
	}
	
	public void handleSubscribeFailure(SubscribeFailureArgs args)
	{
		try
		{
			ClientExtensions.handleSubscribeFailure(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
