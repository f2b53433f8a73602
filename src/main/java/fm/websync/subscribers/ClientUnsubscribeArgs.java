package fm.websync.subscribers;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/**
 * Arguments for a WebSync client unsubscribe operation.
 */
public class ClientUnsubscribeArgs extends BaseSuccessArgs
{
	/**
	 * channel arrives without the "/fm/subscribers" prefix, as dispatchSubscribeReceive removes
	 * it.
	 */
	public ClientUnsubscribeArgs(String channel, SubscribedClient unsubscribedClient)
	{
		this.channel = channel;
		this.unsubscribedClient = unsubscribedClient;
	}
	
	/** The channel being unsubscribed from. */
	String channel;
	
	/**
	 * Gets the channel being unsubscribed from.
	 * 
	 * @return The channel being unsubscribed from.
	 */
	public String getChannel()
	{
		return channel;
	}
	
	SubscribedClient unsubscribedClient;
	
	/**
	 * Gets unsubscribedClient.
	 */
	public SubscribedClient getUnsubscribedClient()
	{
		return unsubscribedClient;
	}
}
