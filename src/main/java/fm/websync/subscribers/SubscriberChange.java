package fm.websync.subscribers;

import fm.Serializable;
import fm.websync.SubscribedClient;

/**
 * One subscribe or unsubscribe event for another client, carried as JSON on a subscribers channel.
 */
public class SubscriberChange extends Serializable
{
	public SubscriberChange()
	{
	}

	private SubscribedClient client;
	
	/**
	 * Gets client.
	 */
	public SubscribedClient getClient()
	{
		return client;
	}
	
	private SubscriberChangeType type;
	
	/**
	 * Gets type.
	 */
	public SubscriberChangeType getType()
	{
		return type;
	}
	
	/**
	 * Sets client.
	 */
	public void setClient(SubscribedClient value)
	{
		// Every setter marks the object dirty before the field changes.
		super.setIsDirty(true);
		this.client = value;
	}
	
	/**
	 * Sets type.
	 */
	public void setType(SubscriberChangeType value)
	{
		super.setIsDirty(true);
		this.type = value;
	}
	
	/**
	 * Returns the current object as a JSON encoded string.
	 * 
	 * @return The current object as a JSON encoded string.
	 */
	public String toJson()
	{
		return SubscriberChange.toJson(this);
	}
	
	/**
	 * Returns the SubscriberChange object as a JSON encoded string.
	 * 
	 * @return The SubscriberChange object as a JSON encoded string.
	 * @param obj
	 *            The SubscriberChange to encode in JSON.
	 */
	public static String toJson(SubscriberChange obj)
	{
		// Leaves out "client" when it is null. A null type makes serialization fail.
		return fm.websync.subscribers.SubscriptionJson.serializeSubscriberChange(obj);
	}
	
	/**
	 * Returns a SubscriberChange object from the specified JSON representation.
	 * 
	 * @return A SubscriberChange object from the specified JSON representation.
	 * @param json
	 *            JSON encoded SubscriberChange data.
	 */
	public static SubscriberChange fromJson(String json)
	{
		// Unknown fields are ignored, and a field that fails to parse stays unset.
		return fm.websync.subscribers.SubscriptionJson.parseSubscriberChange(json);
	}
}
