/*
 * Success of a subscribe, holding the channels from the server's response; Client passes false for
 * isResubscribe.
 */
package fm.websync;

/**
 * Arguments for a successful subscribe.
 */
public class SubscribeSuccessArgs extends BaseSuccessArgs
{
	private String[] channels;
	private boolean isResubscribe;

	SubscribeSuccessArgs(String[] channels, boolean isResubscribe)
	{
		this.channels = channels;
		this.isResubscribe = isResubscribe;
	}

	/**
	 * Gets the first channel subscribed to.
	 */
	public String getChannel()
	{
		// A null or empty channel list gives null rather than an index error.
		return (channels == null || channels.length == 0) ? null : channels[0];
	}

	public String[] getChannels()
	{
		return channels;
	}

	public boolean getIsResubscribe()
	{
		return isResubscribe;
	}
}
