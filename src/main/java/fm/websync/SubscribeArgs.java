/*
 * Request to subscribe to channels, sent with its tag on a "/meta/subscribe" message. On success
 * Client maps each channel in the response to this object, so onReceive handles later deliveries
 * there unless a custom receive callback is set.
 */
package fm.websync;

import fm.SingleAction;

/**
 * Arguments for subscribing the client to channels.
 */
public class SubscribeArgs extends BaseInputArgs
{
	private String[] channels;
	private String tag;
	private SingleAction<SubscribeSuccessArgs> onSuccess;
	private SingleAction<SubscribeFailureArgs> onFailure;
	/**
	 * Used after the call returns, looked up through the subscriptions map on every delivery.
	 */
	private SingleAction<SubscribeReceiveArgs> onReceive;

	public SubscribeArgs(String[] channels, String tag)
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

	public SingleAction<SubscribeSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	public void setOnSuccess(SingleAction<SubscribeSuccessArgs> value)
	{
		onSuccess = value;
	}

	public SingleAction<SubscribeFailureArgs> getOnFailure()
	{
		return onFailure;
	}

	public void setOnFailure(SingleAction<SubscribeFailureArgs> value)
	{
		onFailure = value;
	}

	public SingleAction<SubscribeReceiveArgs> getOnReceive()
	{
		return onReceive;
	}

	public void setOnReceive(SingleAction<SubscribeReceiveArgs> value)
	{
		onReceive = value;
	}
}
