/*
 * Adapts a SingleAction callback: invoke casts its argument to UnsubscribeSuccessArgs and forwards
 * it to ClientExtensions.handleUnsubscribeSuccess, discarding any exception thrown.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnsubscribeSuccessArgs;

final class UnsubscribeSuccessAction extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleUnsubscribeSuccess((UnsubscribeSuccessArgs)value);
	}
	
	public void handleUnsubscribeSuccess(UnsubscribeSuccessArgs args)
	{
		try
		{
			ClientExtensions.handleUnsubscribeSuccess(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
