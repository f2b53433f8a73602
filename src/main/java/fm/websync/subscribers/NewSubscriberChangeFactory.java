/*
 * Supplies the empty SubscriberChange that the Serializer fills when parsing a change; returns
 * null if SubscriptionJson.newSubscriberChange throws.
 */
package fm.websync.subscribers;

import fm.EmptyFunction;

final class NewSubscriberChangeFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
	}
	
	public SubscriberChange create()
	{
		try
		{
			return SubscriptionJson.newSubscriberChange();
		}
		catch (java.lang.Exception ex)
		{
			return null;
		}
	}
}
