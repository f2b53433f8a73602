/*
 * Failure of a subscribe, naming the channels the request asked for; Client builds it with
 * isResubscribe false.
 */
package fm.websync;

/**
 * Arguments for a failed subscribe.
 */
public class SubscribeFailureArgs extends BaseFailureArgs
{
	private String[] channels;
	private boolean isResubscribe;

	SubscribeFailureArgs(String[] channels, boolean isResubscribe)
	{
		this.channels = channels;
		this.isResubscribe = isResubscribe;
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
