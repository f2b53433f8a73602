package fm.websync.chat;

import fm.websync.SubscribedClient;

/**
 * Arguments for a remote user one of whose clients left.
 */
public class UserClientLeaveArgs extends BaseUserArgs
{
	public UserClientLeaveArgs(String channel, SubscribedClient client)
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
