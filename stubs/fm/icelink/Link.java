// Stand-in for the IceLink media engine's Link: the connection to one peer, made in this process
// (see Conference). Links find each other by the token in their "inproc" candidates.
package fm.icelink;

import fm.Dynamic;
import fm.Guid;
import fm.Log;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Link extends Dynamic
{
	private static final HashMap<String, Link> registry = new HashMap<String, Link>();
	private static final Random random = new Random();

	private Conference conference;
	private String peerId;
	private Object peerState;
	private String token = Guid.newGuid().toString();
	private long[] synchronizationSources;
	private SDPMessage remoteDescription;
	private Link peer;
	private boolean up;
	private ArrayList<SingleAction<LinkOfferAnswerArgs>> onOfferAnswer = new ArrayList<SingleAction<LinkOfferAnswerArgs>>();
	private ArrayList<SingleAction<LinkReceiveRTPArgs>> onReceiveRTP = new ArrayList<SingleAction<LinkReceiveRTPArgs>>();
	private ArrayList<SingleAction<LinkReceiveRTCPArgs>> onReceiveRTCP = new ArrayList<SingleAction<LinkReceiveRTCPArgs>>();

	Link(Conference conference, String peerId, Object peerState)
	{
		this.conference = conference;
		this.peerId = peerId;
		this.peerState = peerState;
		synchronizationSources = new long[conference.getStreams().length];
		for (int i = 0; i < synchronizationSources.length; i++)
			synchronizationSources[i] = random.nextInt() & 0xFFFFFFFFL;
		synchronized (registry)
		{
			registry.put(token, this);
		}
	}

	public String getPeerId()
	{
		return peerId;
	}

	public Object getPeerState()
	{
		return peerState;
	}

	String getToken()
	{
		return token;
	}

	public synchronized void addOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
	{
		onOfferAnswer.add(value);
	}

	public synchronized void removeOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
	{
		onOfferAnswer.remove(value);
	}

	public synchronized void addOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
	{
		onReceiveRTP.add(value);
	}

	public synchronized void removeOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
	{
		onReceiveRTP.remove(value);
	}

	public synchronized void addOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
	{
		onReceiveRTCP.add(value);
	}

	public synchronized void removeOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
	{
		onReceiveRTCP.remove(value);
	}

	/**
	 * Sends an RTP packet of a stream to the peer, with the stream's payload type and SSRC.
	 */
	public void sendRTP(Stream stream, StreamFormat format, RTPPacket packet)
	{
		Link peer = connectedPeer();
		int index = conference.indexOf(stream);
		if (peer == null || index < 0)
			return;
		packet.setPayloadType((byte)format.getPayloadType());
		packet.setSynchronizationSource(synchronizationSources[index]);
		// The packet reaches the peer as plain RTP bytes parsed back in this process; nothing is
		// encrypted, unlike the real engine's DTLS-SRTP transport.
		byte[] bytes = packet.getBytes();
		LinkReceiveRTPArgs args = new LinkReceiveRTPArgs(peer.conference.getStreams()[index], index, RTPPacket.parseBytes(bytes, bytes.length));
		for (SingleAction<LinkReceiveRTPArgs> handler : peer.snapshot(peer.onReceiveRTP))
			handler.invoke(args);
	}

	public void sendRTCP(Stream stream, RTCPPacket[] packets)
	{
		Link peer = connectedPeer();
		int index = conference.indexOf(stream);
		if (peer == null || index < 0)
			return;
		LinkReceiveRTCPArgs args = new LinkReceiveRTCPArgs(peer.conference.getStreams()[index], packets);
		for (SingleAction<LinkReceiveRTCPArgs> handler : peer.snapshot(peer.onReceiveRTCP))
			handler.invoke(args);
	}

	private synchronized Link connectedPeer()
	{
		return up ? peer : null;
	}

	private synchronized <T> ArrayList<T> snapshot(ArrayList<T> handlers)
	{
		return new ArrayList<T>(handlers);
	}

	void raiseOfferAnswer(LinkOfferAnswerArgs args)
	{
		for (SingleAction<LinkOfferAnswerArgs> handler : snapshot(onOfferAnswer))
			handler.invoke(args);
	}

	void setRemoteDescription(SDPMessage description)
	{
		synchronized (this)
		{
			remoteDescription = description;
		}
		connect();
	}

	void setRemoteCandidate(Candidate candidate)
	{
		String[] parts = candidate.getSdpCandidateAttribute().split(" ");
		// Only "inproc" candidates made in this process can connect here; any other candidate is
		// logged and dropped, where an ICE agent would run connectivity checks on its address.
		if (parts.length < 5 || !parts[4].startsWith("inproc-"))
		{
			Log.warn("Unreachable candidate: " + candidate.getSdpCandidateAttribute());
			return;
		}
		Link peer;
		synchronized (registry)
		{
			peer = registry.get(parts[4].substring(7));
		}
		synchronized (this)
		{
			this.peer = peer;
		}
		connect();
	}

	// Brings this link and its peer up once each has the other's description and candidate.
	private void connect()
	{
		Link peer;
		synchronized (this)
		{
			peer = this.peer;
			if (up || peer == null || remoteDescription == null)
				return;
		}
		synchronized (peer)
		{
			if (peer.up || peer.peer != this || peer.remoteDescription == null)
				return;
			peer.up = true;
		}
		synchronized (this)
		{
			up = true;
		}
		raiseUp();
		peer.raiseUp();
	}

	private void raiseUp()
	{
		Stream[] streams = conference.getStreams();
		for (int i = 0; i < streams.length; i++)
			streams[i].raiseLinkUp(new StreamLinkUpArgs(this, i, conference, negotiate(streams[i], remoteDescription, i)));
	}

	// Gives the formats of a local stream that the media description at index of a remote
	// description also has, with the remote payload types; null if there are none.
	static Stream negotiate(Stream stream, SDPMessage remote, int index)
	{
		SDPMediaDescription[] descriptions = remote.getMediaDescriptions();
		if (index >= descriptions.length)
			return null;
		ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
		for (SDPAttribute attribute : descriptions[index].getMediaAttributes())
		{
			if (!(attribute instanceof SDPRtpMapAttribute))
				continue;
			SDPRtpMapAttribute rtpMap = (SDPRtpMapAttribute)attribute;
			for (StreamFormat format : stream.getFormats())
				if (format.getEncodingName().equalsIgnoreCase(rtpMap.getEncodingName()) && format.getClockRate() == rtpMap.getClockRate()
					&& fm.Global.equals(format.getEncodingParameters(), rtpMap.getEncodingParameters()))
				{
					formats.add(new StreamFormat(rtpMap.getPayloadType(), format.getEncodingName(), format.getClockRate(), format.getEncodingParameters()));
					break;
				}
		}
		return formats.isEmpty() ? null : new Stream(stream.getType(), StreamProtocol.Rtp, formats.toArray(new StreamFormat[0]), false);
	}

	// Takes the link down, and the peer's link with it (the connection is gone for both).
	void close()
	{
		Link peer;
		boolean wasUp;
		synchronized (this)
		{
			peer = this.peer;
			wasUp = up;
			up = false;
			this.peer = null;
		}
		synchronized (registry)
		{
			registry.remove(token);
		}
		conference.forget(this);
		if (wasUp)
		{
			Stream[] streams = conference.getStreams();
			for (int i = 0; i < streams.length; i++)
				streams[i].raiseLinkDown(new StreamLinkDownArgs(this, i));
		}
		if (peer != null && peer.peer == this)
			peer.close();
	}
}
