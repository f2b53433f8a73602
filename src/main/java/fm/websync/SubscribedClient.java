/*
 * Converts subscribed clients and their bound records to and from JSON with the fm Serializer. The
 * three static callbacks serve both the single and array forms, and the package-level helpers
 * writeJson, readClientId and readRecords also serve PublishingClient. On reading, each object
 * starts with a null ID and an empty map, and fields other than clientId and boundRecords are
 * skipped.
 */
package fm.websync;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Guid;
import fm.Serializer;
import fm.SerializeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client subscribed to a channel: its ID and the records it has bound.
 * JSON: {"clientId":"...","boundRecords":{"key":value,...}}.
 */
public class SubscribedClient
{
	private Guid clientId;
	private HashMap<String, Record> boundRecords;

	public SubscribedClient(Guid clientId, HashMap<String, Record> boundRecords)
	{
		this.clientId = clientId;
		this.boundRecords = boundRecords;
	}

	public Guid getClientId()
	{
		return clientId;
	}

	public HashMap<String, Record> getBoundRecords()
	{
		return boundRecords;
	}

	public static String toJson(SubscribedClient obj)
	{
		return Serializer.serializeObject(obj, serializeCallback);
	}

	public static SubscribedClient fromJson(String json)
	{
		return Serializer.deserializeObject(json, creator, deserializeCallback);
	}

	public static String toJsonMultiple(SubscribedClient[] objs)
	{
		return Serializer.serializeObjectArray(objs, serializeCallback);
	}

	public static SubscribedClient[] fromJsonMultiple(String json)
	{
		ArrayList<SubscribedClient> objs = Serializer.deserializeObjectArray(json, creator, deserializeCallback);
		// A null result from the serializer stays null instead of becoming an empty array.
		return (objs == null) ? null : objs.toArray(new SubscribedClient[0]);
	}

	private static SerializeCallback<SubscribedClient> serializeCallback = new SerializeCallback<SubscribedClient>()
	{
		public void invoke(SubscribedClient obj, HashMap<String, String> json)
		{
			writeJson(obj.clientId, obj.boundRecords, json);
		}
	};

	private static EmptyFunction<SubscribedClient> creator = new EmptyFunction<SubscribedClient>()
	{
		public SubscribedClient invoke()
		{
			return new SubscribedClient(null, new HashMap<String, Record>());
		}
	};

	private static DeserializeCallback<SubscribedClient> deserializeCallback = new DeserializeCallback<SubscribedClient>()
	{
		public void invoke(SubscribedClient obj, String name, String json)
		{
			if (name.equals("clientId"))
				obj.clientId = readClientId(json);
			else if (name.equals("boundRecords"))
				readRecords(json, obj.boundRecords);
		}
	};

	// Shared with PublishingClient, which has the same JSON shape.
	static void writeJson(Guid clientId, HashMap<String, Record> boundRecords, HashMap<String, String> json)
	{
		// A null ID still writes a clientId entry, using serializeString(null).
		json.put("clientId", Serializer.serializeString(clientId == null ? null : clientId.toString()));

		// Keyed by each record's own key, not the map key, so two records sharing a key keep only
		// the later one.
		HashMap<String, String> records = new LinkedHashMap<String, String>();
		for (Record record : boundRecords.values())
			records.put(record.getKey(), record.getValueJson());
		// The callback copies each key and raw JSON value as is, so record values are not
		// serialized a second time.
		json.put("boundRecords", Serializer.serializeObject(records, new SerializeCallback<HashMap<String, String>>()
		{
			public void invoke(HashMap<String, String> obj, HashMap<String, String> json)
			{
				json.putAll(obj);
			}
		}));
	}

	static Guid readClientId(String json)
	{
		String value = Serializer.deserializeString(json);
		// A null decoded string gives a null ID instead of a Guid.
		return (value == null) ? null : new Guid(value);
	}

	/**
	 * Fills the caller's map in place: the factory returns that same map, and each property
	 * becomes a Record keyed by its name with its raw JSON as the value, replacing any entry with
	 * that key.
	 */
	static void readRecords(String json, final HashMap<String, Record> boundRecords)
	{
		Serializer.deserializeObject(json, new EmptyFunction<Object>()
		{
			public Object invoke()
			{
				return boundRecords;
			}
		}, new DeserializeCallback<Object>()
		{
			public void invoke(Object obj, String name, String json)
			{
				boundRecords.put(name, new Record(name, json));
			}
		});
	}
}
