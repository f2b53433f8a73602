/*
 * Called by the Serializer for each field of a parsed change; sets it on the SubscriberChange
 * through SubscriptionJson.setChangeField, discarding exceptions.
 */
package fm.websync.subscribers;

import fm.DeserializeCallback;

final class SubscriberChangeDeserializeCallback extends DeserializeCallback
{
	@Override
	public void invoke(Object context, String name, String json)
	{
		setField((SubscriberChange)context, name, json);
	}
	
	public void setField(SubscriberChange context, String name, String json)
	{
		try
		{
			SubscriptionJson.setChangeField(context, name, json);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
