package fm.icelink;

/**
 * The transport protocol of a stream.
 */
public enum StreamProtocol
{
	/**
	 * Rtp is the only value, so every stream uses RTP.
	 */
	Rtp
}
