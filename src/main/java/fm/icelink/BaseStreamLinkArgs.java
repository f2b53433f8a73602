package fm.icelink;

/**
 * Base arguments for a stream event on one link.
 */
public abstract class BaseStreamLinkArgs
{
	private Link link;
	private int streamIndex;

	/**
	 * Built only within this package.
	 */
	BaseStreamLinkArgs(Link link, int streamIndex)
	{
		this.link = link;
		this.streamIndex = streamIndex;
	}

	public Link getLink()
	{
		return link;
	}

	public int getStreamIndex()
	{
		return streamIndex;
	}
}
