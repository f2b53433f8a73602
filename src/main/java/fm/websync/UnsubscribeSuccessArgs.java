/*
 * Success of an unsubscribe, naming the response's channels, which Client dropped from its
 * subscriptions.
 */
package fm.websync;

/**
 * Arguments for a successful unsubscribe.
 */
public class UnsubscribeSuccessArgs extends BaseSuccessArgs
{
	private String[] channels;

	UnsubscribeSuccessArgs(String[] channels)
	{
		this.channels = channels;
	}

	public String[] getChannels()
	{
		return channels;
	}
}
