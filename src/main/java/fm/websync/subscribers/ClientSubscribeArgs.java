package fm.websync.subscribers;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/**
 * Arguments for a WebSync client subscribe operation.
 */
public class ClientSubscribeArgs extends BaseSuccessArgs
{
	/**
	 * channel arrives without the "/fm/subscribers" prefix, as dispatchSubscribeReceive removes
	 * it.
	 */
	public ClientSubscribeArgs(String channel, SubscribedClient subscribedClient)
	{
		this.channel = channel;
		this.subscribedClient = subscribedClient;
	}
	
	/** The channel being subscribed. */
	String channel;
	
	/**
	 * Gets the channel being subscribed.
	 * 
	 * @return The channel being subscribed.
	 */
	public String getChannel()
	{
		return channel;
	}
	
	SubscribedClient subscribedClient;
	
	/**
	 * Gets subscribedClient.
	 */
	public SubscribedClient getSubscribedClient()
	{
		return subscribedClient;
	}
}
