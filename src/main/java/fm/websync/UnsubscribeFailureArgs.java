/*
 * Failure of an unsubscribe, naming the channels the request asked to leave.
 */
package fm.websync;

/**
 * Arguments for a failed unsubscribe.
 */
public class UnsubscribeFailureArgs extends BaseFailureArgs
{
	private String[] channels;

	UnsubscribeFailureArgs(String[] channels)
	{
		this.channels = channels;
	}

	public String[] getChannels()
	{
		return channels;
	}
}
