/*
 * Holds what a chat join needs: the channels and tag fixed at construction, a user ID and nickname
 * set afterwards, and eight optional callbacks for the join's outcome, received messages, and
 * remote users or their clients joining and leaving. The class only stores these values; every
 * callback starts null and none is invoked here.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

/**
 * Arguments for joining chat channels as a user.
 */
public class JoinArgs extends BaseInputArgs
{
	/**
	 * The caller's array is kept as is and returned by getChannels, so later changes to it show
	 * through.
	 */
	private String[] channels;
	private String tag;
	/**
	 * Not set by the constructor, so these stay null until setUserId and setUserNickname are
	 * called.
	 */
	private String userId;
	private String userNickname;
	private SingleAction<JoinSuccessArgs> onSuccess;
	private SingleAction<JoinFailureArgs> onFailure;
	private SingleAction<JoinCompleteArgs> onComplete;
	private SingleAction<JoinReceiveArgs> onReceive;
	private SingleAction<UserJoinArgs> onUserJoin;
	private SingleAction<UserLeaveArgs> onUserLeave;
	private SingleAction<UserClientJoinArgs> onUserClientJoin;
	private SingleAction<UserClientLeaveArgs> onUserClientLeave;

	public JoinArgs(String[] channels, String tag)
	{
		this.channels = channels;
		this.tag = tag;
	}

	/**
	 * Gets the first channel to join.
	 */
	public String getChannel()
	{
		// For {"/a", "/b"} this gives "/a"; a null or empty array gives null instead of throwing.
		return (channels == null || channels.length == 0) ? null : channels[0];
	}

	public String[] getChannels()
	{
		return channels;
	}

	public String getTag()
	{
		return tag;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String value)
	{
		userId = value;
	}

	public String getUserNickname()
	{
		return userNickname;
	}

	public void setUserNickname(String value)
	{
		userNickname = value;
	}

	public SingleAction<JoinSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	public void setOnSuccess(SingleAction<JoinSuccessArgs> value)
	{
		onSuccess = value;
	}

	public SingleAction<JoinFailureArgs> getOnFailure()
	{
		return onFailure;
	}

	public void setOnFailure(SingleAction<JoinFailureArgs> value)
	{
		onFailure = value;
	}

	public SingleAction<JoinCompleteArgs> getOnComplete()
	{
		return onComplete;
	}

	public void setOnComplete(SingleAction<JoinCompleteArgs> value)
	{
		onComplete = value;
	}

	public SingleAction<JoinReceiveArgs> getOnReceive()
	{
		return onReceive;
	}

	public void setOnReceive(SingleAction<JoinReceiveArgs> value)
	{
		onReceive = value;
	}

	public SingleAction<UserJoinArgs> getOnUserJoin()
	{
		return onUserJoin;
	}

	public void setOnUserJoin(SingleAction<UserJoinArgs> value)
	{
		onUserJoin = value;
	}

	public SingleAction<UserLeaveArgs> getOnUserLeave()
	{
		return onUserLeave;
	}

	public void setOnUserLeave(SingleAction<UserLeaveArgs> value)
	{
		onUserLeave = value;
	}

	public SingleAction<UserClientJoinArgs> getOnUserClientJoin()
	{
		return onUserClientJoin;
	}

	public void setOnUserClientJoin(SingleAction<UserClientJoinArgs> value)
	{
		onUserClientJoin = value;
	}

	public SingleAction<UserClientLeaveArgs> getOnUserClientLeave()
	{
		return onUserClientLeave;
	}

	public void setOnUserClientLeave(SingleAction<UserClientLeaveArgs> value)
	{
		onUserClientLeave = value;
	}
}
