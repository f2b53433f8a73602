/*
 * Passes the client map and the output map supplied by the Serializer to
 * SubscriptionJson.writeClientsToJson; any exception is discarded, keeping whatever was written so
 * far.
 */
package fm.websync.subscribers;

import fm.SerializeCallback;

import java.util.HashMap;

final class ClientMapSerializeCallback extends SerializeCallback
{
	@Override
	public void invoke(Object serializable, HashMap serialized)
	{
		writeClients((HashMap)serializable, serialized);
	}
	
	public void writeClients(HashMap serializable, HashMap serialized)
	{
		try
		{
			SubscriptionJson.writeClientsToJson(serializable, serialized);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
}
