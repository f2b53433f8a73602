/*
 * Failed-join result: getChannel gives the first channel, or null for a null or empty array, and
 * getIsRejoin returns isResubscribe.
 */
package fm.websync.chat;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for a failed join.
 */
public class JoinFailureArgs extends BaseFailureArgs
{
	String[] channels;
	String userId;
	String userNickname;
	boolean isResubscribe;

	public String getChannel()
	{
		return (channels == null || channels.length == 0) ? null : channels[0];
	}

	public boolean getIsRejoin()
	{
		return isResubscribe;
	}
}
