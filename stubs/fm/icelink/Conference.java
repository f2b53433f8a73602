// Stand-in for the IceLink media engine's Conference (ICE/STUN/TURN, DTLS-SRTP, RTP transport).
// Conferences in this process link to each other directly: each link makes an SDP offer or
// answer listing its streams' formats and one "inproc" candidate naming the link; both travel
// through the signalling the caller provides (the link offer/answer and candidate events, then
// receiveOfferAnswer / receiveCandidate on the peer's conference). A link is up once both sides
// have the other's description and candidate; then each stream gets the formats both share, and
// RTP/RTCP sent on a link are serialized and handed to the peer link's receive events.
package fm.icelink;

import fm.Dynamic;
import fm.Log;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Conference extends Dynamic
{
	private Stream[] streams;
	private LinkedHashMap<String, Link> links = new LinkedHashMap<String, Link>();
	private ArrayList<SingleAction<LinkOfferAnswerArgs>> onLinkOfferAnswer = new ArrayList<SingleAction<LinkOfferAnswerArgs>>();
	private ArrayList<SingleAction<LinkCandidateArgs>> onLinkCandidate = new ArrayList<SingleAction<LinkCandidateArgs>>();

	public Conference(Stream[] streams)
	{
		this.streams = streams;
	}

	Stream[] getStreams()
	{
		return streams;
	}

	public synchronized void addOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
	{
		onLinkOfferAnswer.add(value);
	}

	public synchronized void removeOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
	{
		onLinkOfferAnswer.remove(value);
	}

	public synchronized void addOnLinkCandidate(SingleAction<LinkCandidateArgs> value)
	{
		onLinkCandidate.add(value);
	}

	public synchronized void removeOnLinkCandidate(SingleAction<LinkCandidateArgs> value)
	{
		onLinkCandidate.remove(value);
	}

	/**
	 * Links to a peer: makes an offer and a candidate for it.
	 */
	public void link(String peerId, Object peerState, boolean unlinkExisting)
	{
		Link link;
		synchronized (this)
		{
			link = links.get(peerId);
		}
		if (link != null)
		{
			if (!unlinkExisting)
				return;
			unlink(peerId, "Replaced by a new link.");
		}
		link = createLink(peerId, peerState);
		describe(link, null);
	}

	public void unlink(String peerId, String reason)
	{
		Link link;
		synchronized (this)
		{
			link = links.remove(peerId);
		}
		if (link != null)
		{
			Log.info("Unlinking from " + peerId + ": " + reason);
			link.close();
		}
	}

	public void unlinkAll(String reason)
	{
		String[] peerIds;
		synchronized (this)
		{
			peerIds = links.keySet().toArray(new String[0]);
		}
		for (String peerId : peerIds)
			unlink(peerId, reason);
	}

	public void receiveOfferAnswer(OfferAnswer offerAnswer, String peerId, Object peerState)
	{
		Link link;
		synchronized (this)
		{
			link = links.get(peerId);
		}
		SDPMessage description = SDPMessage.parse(offerAnswer.getSdpMessage());
		if (offerAnswer.getIsOffer())
		{
			if (link != null)
				unlink(peerId, "The peer made a new offer.");
			link = createLink(peerId, peerState);
			describe(link, description);
		}
		else if (link == null)
		{
			Log.warn("An answer arrived from " + peerId + ", but there is no link to that peer.");
			return;
		}
		link.setRemoteDescription(description);
	}

	public void receiveCandidate(Candidate candidate, String peerId)
	{
		Link link;
		synchronized (this)
		{
			link = links.get(peerId);
		}
		if (link == null)
			Log.warn("A candidate arrived from " + peerId + ", but there is no link to that peer.");
		else
			link.setRemoteCandidate(candidate);
	}

	private Link createLink(String peerId, Object peerState)
	{
		Link link = new Link(this, peerId, peerState);
		synchronized (this)
		{
			links.put(peerId, link);
		}
		for (int i = 0; i < streams.length; i++)
			streams[i].raiseLinkInit(new StreamLinkInitArgs(link, i));
		return link;
	}

	// Makes the link's offer (offer == null) or its answer to the offer, then its candidate.
	private void describe(Link link, SDPMessage offer)
	{
		StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(link.getToken()).append(" 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
		for (int i = 0; i < streams.length; i++)
		{
			ArrayList<SDPRtpMapAttribute> formats = new ArrayList<SDPRtpMapAttribute>();
			if (offer == null)
			{
				// as WebRTC engines do, media codecs come first and the redundancy formats (red, ulpfec) last
				int dynamicPayloadType = 96;
				for (int pass = 0; pass < 2; pass++)
					for (StreamFormat format : streams[i].getFormats())
						if (isRedundancyFormat(format) == (pass == 1))
							formats.add(new SDPRtpMapAttribute((format.getPayloadType() < 0) ? dynamicPayloadType++ : format.getPayloadType(),
								format.getEncodingName(), format.getClockRate(), format.getEncodingParameters()));
			}
			else
			{
				Stream shared = Link.negotiate(streams[i], offer, i);
				if (shared != null)
					for (StreamFormat format : shared.getFormats())
						formats.add(new SDPRtpMapAttribute(format.getPayloadType(), format.getEncodingName(), format.getClockRate(), format.getEncodingParameters()));
			}
			sdp.append("m=").append(streams[i].getType() == StreamType.Audio ? "audio" : "video").append(" 9 RTP/AVP");
			for (SDPRtpMapAttribute format : formats)
				sdp.append(' ').append(format.getPayloadType());
			sdp.append("\r\n");
			for (SDPRtpMapAttribute format : formats)
				sdp.append("a=").append(format.toString()).append("\r\n");
		}

		OfferAnswer offerAnswer = new OfferAnswer(offer == null, sdp.toString());
		LinkOfferAnswerArgs offerAnswerArgs = new LinkOfferAnswerArgs(this, link.getPeerId(), link.getPeerState(), offerAnswer);
		link.raiseOfferAnswer(offerAnswerArgs);
		for (SingleAction<LinkOfferAnswerArgs> handler : snapshot(onLinkOfferAnswer))
			handler.invoke(offerAnswerArgs);

		LinkCandidateArgs candidateArgs = new LinkCandidateArgs(this, link.getPeerId(), link.getPeerState(),
			new Candidate("candidate:1 1 udp 2130706431 inproc-" + link.getToken() + " 9 typ host", 0));
		for (SingleAction<LinkCandidateArgs> handler : snapshot(onLinkCandidate))
			handler.invoke(candidateArgs);
	}

	private static boolean isRedundancyFormat(StreamFormat format)
	{
		return format.getEncodingName().equalsIgnoreCase("red") || format.getEncodingName().equalsIgnoreCase("ulpfec");
	}

	private synchronized <T> ArrayList<T> snapshot(ArrayList<T> handlers)
	{
		return new ArrayList<T>(handlers);
	}

	int indexOf(Stream stream)
	{
		for (int i = 0; i < streams.length; i++)
			if (streams[i] == stream)
				return i;
		return -1;
	}

	synchronized void forget(Link link)
	{
		if (links.get(link.getPeerId()) == link)
			links.remove(link.getPeerId());
	}
}
