/*
 * Holds what a chat leave needs: channels and tag fixed by the constructor, plus success, failure
 * and complete callbacks that start null and are only stored here. Unlike JoinArgs it carries no
 * user ID or nickname.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

/**
 * Arguments for leaving chat channels.
 */
public class LeaveArgs extends BaseInputArgs
{
	private String[] channels;
	private String tag;
	private SingleAction<LeaveSuccessArgs> onSuccess;
	private SingleAction<LeaveFailureArgs> onFailure;
	private SingleAction<LeaveCompleteArgs> onComplete;

	public LeaveArgs(String[] channels, String tag)
	{
		this.channels = channels;
		this.tag = tag;
	}

	/**
	 * Gets the first channel to leave.
	 */
	public String getChannel()
	{
		// {"/a", "/b"} gives "/a"; a null or empty array gives null rather than an exception.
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

	public SingleAction<LeaveSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	public void setOnSuccess(SingleAction<LeaveSuccessArgs> value)
	{
		onSuccess = value;
	}

	public SingleAction<LeaveFailureArgs> getOnFailure()
	{
		return onFailure;
	}

	public void setOnFailure(SingleAction<LeaveFailureArgs> value)
	{
		onFailure = value;
	}

	public SingleAction<LeaveCompleteArgs> getOnComplete()
	{
		return onComplete;
	}

	public void setOnComplete(SingleAction<LeaveCompleteArgs> value)
	{
		onComplete = value;
	}
}
