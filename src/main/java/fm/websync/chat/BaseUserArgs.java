package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/**
 * Base arguments for a remote user or user client that joined or left a channel.
 */
public abstract class BaseUserArgs extends BaseSuccessArgs
{
	/**
	 * Only channel and subscribedClient come from the constructor; user, userId and userNickname
	 * are set afterwards from within this package.
	 */
	ChatUser user;
	String userId;
	String userNickname;
	private String channel;
	SubscribedClient subscribedClient;

	BaseUserArgs(String channel, SubscribedClient subscribedClient)
	{
		this.channel = channel;
		this.subscribedClient = subscribedClient;
	}

	public String getChannel()
	{
		return channel;
	}
}
