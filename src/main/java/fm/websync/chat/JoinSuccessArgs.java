package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments for a successful join, with the users already in the channel.
 */
public class JoinSuccessArgs extends BaseSuccessArgs
{
	String[] channels;
	String userId;
	String userNickname;
	ChatUser[] users;
	boolean isResubscribe;

	/**
	 * Null when channels is null or empty; otherwise the first channel.
	 */
	public String getChannel()
	{
		return (channels == null || channels.length == 0) ? null : channels[0];
	}

	/**
	 * Returns the array itself; null until set from within this package.
	 */
	public ChatUser[] getUsers()
	{
		return users;
	}

	public boolean getIsRejoin()
	{
		return isResubscribe;
	}
}
