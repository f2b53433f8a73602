/*
 * Adapts a SingleAction callback: invoke casts its argument to UnsubscribeFailureArgs and forwards
 * it to ClientExtensions.handleUnsubscribeFailure, discarding any exception thrown.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnsubscribeFailureArgs;

final class UnsubscribeFailureAction extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleUnsubscribeFailure((UnsubscribeFailureArgs)value);
	}
	
	public void handleUnsubscribeFailure(UnsubscribeFailureArgs args)
	{
		try
		{
			ClientExtensions.handleUnsubscribeFailure(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
