package fm.icelink;

/**
 * Arguments for an offer or answer a link made, to be sent to the peer.
 */
public class LinkOfferAnswerArgs extends BaseLinkArgs
{
	private OfferAnswer offerAnswer;

	/**
	 * Built only within this package.
	 */
	LinkOfferAnswerArgs(Conference conference, String peerId, Object peerState, OfferAnswer offerAnswer)
	{
		super(conference, peerId, peerState);
		this.offerAnswer = offerAnswer;
	}

	public OfferAnswer getOfferAnswer()
	{
		return offerAnswer;
	}
}
