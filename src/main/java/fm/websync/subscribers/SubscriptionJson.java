/*
 * Converts the subscribers extension data and subscriber change messages to and from JSON through
 * the shared Serializer. The serialize and parse calls pass callback objects that call back into
 * the static helpers here. writeClientsToJson and putClientsFromJson handle the map of names to
 * SubscribedClient arrays, while writeChangeToJson and setChangeField handle a change's client and
 * type fields. The two factories create the empty map or change that each parse fills.
 */
package fm.websync.subscribers;

import fm.Global;
import fm.HashMapExtensions;
import fm.Serializer;
import fm.websync.SubscribedClient;

import java.util.HashMap;
import java.util.Set;

class SubscriptionJson
{
	public SubscriptionJson()
	{
	}
	
	public static String serializeSubscribedClients(HashMap obj)
	{
		return Serializer.serializeObject(obj, new ClientMapSerializeCallback());
	}
	
	static void writeClientsToJson(HashMap obj, HashMap json)
	{
  		// Each key's SubscribedClient array is written as a single JSON value through
  		// toJsonMultiple.
  		for (String key : (Set<String>)HashMapExtensions.getKeys(obj))
  		{
  			HashMapExtensions.getItem(json).put(key,
  				SubscribedClient.toJsonMultiple((SubscribedClient[])HashMapExtensions.getItem(obj).get(key)));
  		}
	}
	
	public static HashMap parseSubscribedClients(String json)
	{
		return (HashMap)Serializer.deserializeObject(json, new NewClientMapFactory(), new ClientMapDeserializeCallback());
	}
	
	static void putClientsFromJson(HashMap obj, String name, String json)
	{
		HashMapExtensions.getItem(obj).put(name, SubscribedClient.fromJsonMultiple(json));
	}
	
	static HashMap newClientMap()
	{
		return new HashMap();
	}
	
	public static String serializeSubscriberChange(SubscriberChange obj)
	{
		return Serializer.serializeObjectFast(obj, new SubscriberChangeSerializeCallback());
	}

	static void writeChangeToJson(SubscriberChange obj, HashMap json)
		throws java.lang.Exception
	{
		// A null client is left out of the JSON, while type is always written; a null type makes
		// serializeChangeType throw.
		if (obj.getClient() != null)
		{
			HashMapExtensions.getItem(json).put("client", SubscribedClient.toJson(obj.getClient()));
		}

		HashMapExtensions.getItem(json).put("type", serializeChangeType(obj.getType()));
	}
	
	public static SubscriberChange parseSubscriberChange(String json)
	{
		return (SubscriberChange)Serializer.deserializeObjectFast(json,
			new NewSubscriberChangeFactory(), new SubscriberChangeDeserializeCallback());
	}
	
	static void setChangeField(SubscriberChange obj, String name, String json)
		throws java.lang.Exception
	{
		// A null name and names other than client and type are ignored, so extra fields do not
		// fail parsing.
		if(name != null)
		{
			if(Global.equals(name, "client"))
			{
				obj.setClient(SubscribedClient.fromJson(json));
			}
			else if(Global.equals(name, "type"))
			{
				obj.setType(parseChangeType(json));
			}
		}
	}
	
	static SubscriberChange newSubscriberChange()
	{
		return new SubscriberChange();
	}
	
	public static SubscriberChangeType parseChangeType(String json)
		throws java.lang.Exception
	{
		String resolved = Serializer.deserializeString(json);
		
		if (resolved.equals("subscribe"))
		{
			return SubscriberChangeType.Subscribe;
		}

		if (resolved.equals("unsubscribe"))
		{
			return SubscriberChangeType.Unsubscribe;
		}

		// Any other string throws, and SubscriberChangeDeserializeCallback discards that
		// exception, so the change's type stays unset.
		throw new java.lang.Exception("Unknown subscriber change type.");
	}
	
	public static String serializeChangeType(SubscriberChangeType value)
		throws java.lang.Exception
	{
		String resolved = "";
		
		if (value == SubscriberChangeType.Subscribe)
		{
			resolved = "subscribe";
		}
		else if (value == SubscriberChangeType.Unsubscribe)
		{
			resolved = "unsubscribe";
		}
		else
		{
			throw new java.lang.Exception("Unknown subscriber change type.");
		}

		return Serializer.serializeString(resolved);
	}
}
