package fm.icelink;

/**
 * Arguments for a stream on a link that came up, with the stream as negotiated with the peer.
 */
public class StreamLinkUpArgs extends BaseStreamLinkArgs
{
	private Conference conference;
	private Stream negotiatedStream;

	/**
	 * Package-private. The conference and negotiated stream are stored as given, with no null
	 * check, so a null passes straight to the getters.
	 */
	StreamLinkUpArgs(Link link, int streamIndex, Conference conference, Stream negotiatedStream)
	{
		super(link, streamIndex);
		this.conference = conference;
		this.negotiatedStream = negotiatedStream;
	}

	public Conference getConference()
	{
		return conference;
	}

	/**
	 * Gets the stream with the formats both peers share, or null if the peer has no such stream.
	 */
	public Stream getNegotiatedStream()
	{
		return negotiatedStream;
	}
}
