/*
 * Failed-leave result whose getChannel returns the first channel, or null when channels is null or
 * empty.
 */
package fm.websync.chat;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for a failed leave.
 */
public class LeaveFailureArgs extends BaseFailureArgs
{
	String[] channels;
	String userId;
	String userNickname;

	public String getChannel()
	{
		return (channels == null || channels.length == 0) ? null : channels[0];
	}
}
