/*
 * Adapts an untyped SingleAction for bind failures: invoke casts its argument to BindFailureArgs
 * and passes it to ClientExtensions.handleBindFailure, dropping any exception thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BindFailureArgs;

final class BindFailureHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleBindFailure((BindFailureArgs)value);
	}
	
	public void handleBindFailure(BindFailureArgs args)
	{
		try
		{
			ClientExtensions.handleBindFailure(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
