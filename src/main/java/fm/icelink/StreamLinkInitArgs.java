package fm.icelink;

/**
 * Arguments for a stream on a new link, before negotiation.
 */
public class StreamLinkInitArgs extends BaseStreamLinkArgs
{
	StreamLinkInitArgs(Link link, int streamIndex)
	{
		super(link, streamIndex);
	}

	/**
	 * Reads through to the link on each call rather than keeping its own copy.
	 */
	public String getPeerId()
	{
		return getLink().getPeerId();
	}

	public Object getPeerState()
	{
		return getLink().getPeerState();
	}
}
