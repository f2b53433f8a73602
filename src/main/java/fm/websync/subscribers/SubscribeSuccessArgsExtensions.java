package fm.websync.subscribers;

import fm.websync.SubscribeSuccessArgs;

import java.util.HashMap;

public abstract class SubscribeSuccessArgsExtensions
{
	public SubscribeSuccessArgsExtensions()
	{
	}
	
	/**
	 * Gets the clients subscribed to the specified channels.
	 * 
	 * @return The clients subscribed to the specified channels.
	 * @param obj
	 *            The object to get the subscribed clients for.
	 */
	public static HashMap getSubscribedClients(SubscribeSuccessArgs obj)
		throws java.lang.Exception
	{
		// Reads the same "fm.subscribers" extension, so it throws when that extension is missing
		// or cannot be parsed.
		return Base.getSubscribedClients(obj);
	}
}
