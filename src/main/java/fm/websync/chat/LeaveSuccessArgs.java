/*
 * Successful-leave result whose getChannel returns the first channel, or null when channels is
 * null or empty.
 */
package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments for a successful leave.
 */
public class LeaveSuccessArgs extends BaseSuccessArgs
{
	String[] channels;
	String userId;
	String userNickname;

	public String getChannel()
	{
		return (channels == null || channels.length == 0) ? null : channels[0];
	}
}
