package fm.icelink;

/**
 * Arguments for a candidate a link gathered, to be sent to the peer.
 */
public class LinkCandidateArgs extends BaseLinkArgs
{
	private Candidate candidate;

	/**
	 * Built only within this package.
	 */
	LinkCandidateArgs(Conference conference, String peerId, Object peerState, Candidate candidate)
	{
		super(conference, peerId, peerState);
		this.candidate = candidate;
	}

	public Candidate getCandidate()
	{
		return candidate;
	}
}
