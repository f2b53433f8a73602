package fm.websync.chat;

import fm.websync.SubscribedClient;

/**
 * Arguments for a remote user one of whose clients joined.
 */
public class UserClientJoinArgs extends BaseUserArgs
{
	public UserClientJoinArgs(String channel, SubscribedClient client)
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
}
