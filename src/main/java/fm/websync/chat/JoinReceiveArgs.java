package fm.websync.chat;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

/**
 * Arguments for a message received on a joined channel.
 */
public class JoinReceiveArgs extends SubscribeReceiveArgs
{
	ChatUser user;
	String userId;
	String userNickname;

	/**
	 * Only the subscribe fields pass through the constructor; user, ID and nickname are filled in
	 * afterwards.
	 */
	public JoinReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		super(channel, dataJson, dataBytes, connectionType, reconnectAfter);
	}

	/**
	 * Gets the user who published the message.
	 */
	public ChatUser getPublishingUser()
	{
		// Null until user is set from within this package.
		return user;
	}
}
