/*
 * Request to unsubscribe from channels, sent with its tag on a "/meta/unsubscribe" message. On
 * success Client drops the response's channels from its subscriptions, so the old onReceive stops
 * getting deliveries there, though a custom receive callback still does.
 */
package fm.websync;

import fm.SingleAction;

/**
 * Arguments for unsubscribing the client from channels.
 */
public class UnsubscribeArgs extends BaseInputArgs
{
	private String[] channels;
	private String tag;
	private SingleAction<UnsubscribeSuccessArgs> onSuccess;
	private SingleAction<UnsubscribeFailureArgs> onFailure;

	public UnsubscribeArgs(String[] channels, String tag)
	{
		this.channels = channels;
		this.tag = tag;
	}

	public String[] getChannels()
	{
		return channels;
	}

	public void setChannels(String[] value)
	{
		channels = value;
	}

	public String getTag()
	{
		return tag;
	}

	public SingleAction<UnsubscribeSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	public void setOnSuccess(SingleAction<UnsubscribeSuccessArgs> value)
	{
		onSuccess = value;
	}

	public SingleAction<UnsubscribeFailureArgs> getOnFailure()
	{
		return onFailure;
	}

	public void setOnFailure(SingleAction<UnsubscribeFailureArgs> value)
	{
		onFailure = value;
	}
}
