/*
 * Passes the change and the output map supplied by the Serializer to
 * SubscriptionJson.writeChangeToJson; any exception is discarded, keeping whatever fields were
 * written.
 */
package fm.websync.subscribers;

import fm.SerializeCallback;

import java.util.HashMap;

final class SubscriberChangeSerializeCallback extends SerializeCallback
{
	@Override
	public void invoke(Object serializable, HashMap serialized)
	{
		writeChange((SubscriberChange)serializable, serialized);
	}
	
	public void writeChange(SubscriberChange serializable, HashMap serialized)
	{
		try
		{
			SubscriptionJson.writeChangeToJson(serializable, serialized);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
