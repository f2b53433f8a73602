package fm.websync.chat;

import fm.websync.SubscribedClient;

/**
 * Arguments for a remote user whose last client left.
 */
public class UserLeaveArgs extends BaseUserArgs
{
	public UserLeaveArgs(String channel, SubscribedClient client)
	{
		super(channel, client);
	}

	/**
	 * Null until user is set from within this package after construction.
	 */
	public ChatUser getLeftUser()
	{
		return user;
	}
}
