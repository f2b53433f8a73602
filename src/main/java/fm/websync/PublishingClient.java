/*
 * Publisher of a received message, read by SubscribeReceiveArgs from the fm.publishingClient
 * extension. Reading and writing JSON delegate to SubscribedClient's package-level helpers, so
 * both classes share field names and record format.
 */
package fm.websync;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Guid;
import fm.NullableGuid;
import fm.Serializer;
import fm.SerializeCallback;

import java.util.HashMap;

/**
 * The client that published a received message: its ID and the records it had bound.
 * Same JSON shape as SubscribedClient.
 */
public class PublishingClient
{
	private Guid clientId;
	private HashMap<String, Record> boundRecords;

	public PublishingClient(Guid clientId, HashMap<String, Record> boundRecords)
	{
		this.clientId = clientId;
		this.boundRecords = boundRecords;
	}

	/**
	 * Wraps the stored ID, so the result is a NullableGuid object even when no clientId was read.
	 */
	public NullableGuid getClientId()
	{
		return new NullableGuid(clientId);
	}

	public HashMap<String, Record> getBoundRecords()
	{
		return boundRecords;
	}

	public static String toJson(PublishingClient obj)
	{
		return Serializer.serializeObject(obj, new SerializeCallback<PublishingClient>()
		{
			public void invoke(PublishingClient obj, HashMap<String, String> json)
			{
				SubscribedClient.writeJson(obj.clientId, obj.boundRecords, json);
			}
		});
	}

	/**
	 * The factory starts with a null ID and an empty map for readRecords to fill; names other than
	 * clientId and boundRecords are ignored.
	 */
	public static PublishingClient fromJson(String json)
	{
		return Serializer.deserializeObject(json, new EmptyFunction<PublishingClient>()
		{
			public PublishingClient invoke()
			{
				return new PublishingClient(null, new HashMap<String, Record>());
			}
		}, new DeserializeCallback<PublishingClient>()
		{
			public void invoke(PublishingClient obj, String name, String json)
			{
				if (name.equals("clientId"))
					obj.clientId = SubscribedClient.readClientId(json);
				else if (name.equals("boundRecords"))
					SubscribedClient.readRecords(json, obj.boundRecords);
			}
		});
	}
}
