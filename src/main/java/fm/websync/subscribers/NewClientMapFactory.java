/*
 * Supplies the empty HashMap that the Serializer fills when parsing subscribed clients; returns
 * null if SubscriptionJson.newClientMap throws.
 */
package fm.websync.subscribers;

import fm.EmptyFunction;

import java.util.HashMap;

final class NewClientMapFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
	}
	
	public HashMap create()
	{
		try
		{
			return SubscriptionJson.newClientMap();
		}
		catch (java.lang.Exception ex)
		{
			return null;
		}
	}
}
