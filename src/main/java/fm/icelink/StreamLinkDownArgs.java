package fm.icelink;

/**
 * Arguments for a stream on a link that went down.
 */
public class StreamLinkDownArgs extends BaseStreamLinkArgs
{
	/**
	 * Package-private, so only code in this package builds these arguments.
	 */
	StreamLinkDownArgs(Link link, int streamIndex)
	{
		super(link, streamIndex);
	}
}
