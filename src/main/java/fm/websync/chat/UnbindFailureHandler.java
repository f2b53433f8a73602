/*
 * Adapts an untyped SingleAction for unbind failures: invoke casts its argument to
 * UnbindFailureArgs and passes it to ClientExtensions.handleUnbindFailure, dropping any exception
 * thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnbindFailureArgs;

final class UnbindFailureHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleUnbindFailure((UnbindFailureArgs)value);
	}
	
	public void handleUnbindFailure(UnbindFailureArgs args)
	{
		try
		{
			ClientExtensions.handleUnbindFailure(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
