package fm.websync.chat;

import fm.websync.SubscribedClient;

/**
 * Arguments for a remote user whose first client joined.
 */
public class UserJoinArgs extends BaseUserArgs
{
	public UserJoinArgs(String channel, SubscribedClient client)
	{
		super(channel, client);
	}

	/**
	 * Null until user is set from within this package after construction.
	 */
	public ChatUser getJoinedUser()
	{
		return user;
	}

	public SubscribedClient getSubscribedClient()
	{
		return subscribedClient;
	}
}
