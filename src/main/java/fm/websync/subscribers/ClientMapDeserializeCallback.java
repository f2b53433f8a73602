/*
 * Called by the Serializer for each name and value of a parsed subscribed-clients object; stores
 * the pair in the context map through SubscriptionJson.putClientsFromJson, discarding exceptions.
 */
package fm.websync.subscribers;

import fm.DeserializeCallback;

import java.util.HashMap;

final class ClientMapDeserializeCallback extends DeserializeCallback
{
	@Override
	public void invoke(Object context, String name, String json)
	{
		setEntry((HashMap)context, name, json);
	}
	
	public void setEntry(HashMap context, String name, String json)
	{
		try
		{
			SubscriptionJson.putClientsFromJson(context, name, json);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
