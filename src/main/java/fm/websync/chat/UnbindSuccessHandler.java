/*
 * Adapts an untyped SingleAction for unbind successes: invoke casts its argument to
 * UnbindSuccessArgs and passes it to ClientExtensions.handleUnbindSuccess, dropping any exception
 * thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnbindSuccessArgs;

final class UnbindSuccessHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleUnbindSuccess((UnbindSuccessArgs)value);
	}
	
	public void handleUnbindSuccess(UnbindSuccessArgs args)
	{
		try
		{
			ClientExtensions.handleUnbindSuccess(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
