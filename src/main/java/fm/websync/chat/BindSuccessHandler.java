/*
 * Adapts an untyped SingleAction for bind successes: invoke casts its argument to BindSuccessArgs
 * and passes it to ClientExtensions.handleBindSuccess, dropping any exception thrown there.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BindSuccessArgs;

final class BindSuccessHandler extends SingleAction
{
	@Override
	public void invoke(Object value)
	{
		handleBindSuccess((BindSuccessArgs)value);
	}
	
	public void handleBindSuccess(BindSuccessArgs args)
	{
		try
		{
			ClientExtensions.handleBindSuccess(args);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
