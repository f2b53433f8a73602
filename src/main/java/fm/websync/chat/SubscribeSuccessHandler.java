/*
 * Adapts an untyped SingleAction for subscribe successes: invoke casts its argument to
 * SubscribeSuccessArgs and passes it to ClientExtensions.handleSubscribeSuccess, dropping any
 * exception thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.SubscribeSuccessArgs;

final class SubscribeSuccessHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleSubscribeSuccess((SubscribeSuccessArgs)value);
	}
	
	public void handleSubscribeSuccess(SubscribeSuccessArgs args)
	{
		try
		{
			ClientExtensions.handleSubscribeSuccess(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
