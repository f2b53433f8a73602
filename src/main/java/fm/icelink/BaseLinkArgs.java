package fm.icelink;

/**
 * Base arguments for a conference event concerning the link to one peer.
 */
public abstract class BaseLinkArgs
{
	private Conference conference;
	private String peerId;
	private Object peerState;

	/**
	 * Built only within this package; peerState is returned just as it was given.
	 */
	BaseLinkArgs(Conference conference, String peerId, Object peerState)
	{
		this.conference = conference;
		this.peerId = peerId;
		this.peerState = peerState;
	}

	public Conference getConference()
	{
		return conference;
	}

	public String getPeerId()
	{
		return peerId;
	}

	public Object getPeerState()
	{
		return peerState;
	}
}
