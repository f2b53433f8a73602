package fm.websync.subscribers;

import fm.websync.Extensible;

import java.util.HashMap;

/**
 * Provides methods for getting and setting the subscribed clients of an
 * extensible object.
 */
public abstract class Base
{
	public Base()
	{
	}
	
	/** The prefix for the subscribers channel. */
	public static String _subscribersChannelPrefix = "/fm/subscribers";

	/** The WebSync extension name used by subscribers. */
	public static String _subscribersExtensionName = "fm.subscribers";
	
	/**
	 * Gets the clients subscribed to the specified item.
	 * 
	 * @return The clients subscribed to the specified item.
	 * @param obj
	 *            The object to get the subscribed clients for.
	 */
	public static HashMap getSubscribedClients(Extensible obj)
		throws java.lang.Exception
	{
		// The literal key equals _subscribersExtensionName. The map is keyed by channel, and each
		// value is a SubscribedClient array.
		HashMap retval = fm.websync.subscribers.SubscriptionJson.parseSubscribedClients(
			obj.getExtensionValueJson("fm.subscribers"));
		
		// A null parse result is turned into an exception, so callers never receive a null map.
		if (retval == null)
		{
			throw new java.lang.Exception("Subscribed clients could not be parsed.");
		}
		
		return retval;
	}
	
	/**
	 * Sets the clients subscribed to the specified item.
	 * 
	 * @param obj
	 *            The object to set the subscribed clients for.
	 * @param value
	 *            The clients subscribed to the specified item.
	 */
	public static void setSubscribedClients(Extensible obj, HashMap value)
	{
		// Writes under the same key that getSubscribedClients reads, so the two stay in step.
		obj.setExtensionValueJson("fm.subscribers",
			fm.websync.subscribers.SubscriptionJson.serializeSubscribedClients(value));
	}
}
