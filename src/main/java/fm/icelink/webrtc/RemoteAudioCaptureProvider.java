/*
 * Turns RTP audio packets that arrive on a link into audio frames raised through the capture base
 * class. start registers two listener objects on the link, and stop removes them. On the RTP path
 * a packet may be dropped or delayed for simulation. It is then filtered by mute state, stream
 * type and stream index, and reordered in the jitter buffer for its payload type. Sequence gaps
 * are filled with zero-filled frames, and the packet is depacketized and decoded by the codec for
 * its payload type. RTCP packets go to each codec and are queued on the paired render provider;
 * both lookup maps are built once in the constructor.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.ByteExtensions;
import fm.DateExtensions;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteAudioCaptureProvider extends AudioCaptureProvider
{
	private boolean __bypassDecode;
	public boolean getBypassDecode()
	{
		return __bypassDecode;
	}
	public void setBypassDecode(boolean value)
	{
		__bypassDecode = value;
	}

	private AudioCodec[] __codecs;
	public AudioCodec[] getCodecs()
	{
		return __codecs;
	}
	private void setCodecs(AudioCodec[] value)
	{
		__codecs = value;
	}
	
	private int __delayPacketMaximum;
	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}
	public void setDelayPacketMaximum(int value)
	{
		// Negative values are stored as 0.
		__delayPacketMaximum = MathAssistant.max(value, 0);
	}
	
	private int __delayPacketProbability;
	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}
	public void setDelayPacketProbability(int value)
	{
		// Clamped to 0..100, e.g. 150 stores 100 and -5 stores 0; a value of 0 turns delay
		// simulation off in onLinkReceiveRTP.
		__delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private boolean __disableJitterBuffer;
	public boolean getDisableJitterBuffer()
	{
		return __disableJitterBuffer;
	}
	public void setDisableJitterBuffer(boolean value)
	{
		__disableJitterBuffer = value;
	}

	private boolean __disablePLC;
	public boolean getDisablePLC()
	{
		return __disablePLC;
	}
	public void setDisablePLC(boolean value)
	{
		__disablePLC = value;
	}
	
	private int __dropPacketProbability = 0;	
	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}
	public void setDropPacketProbability(int value)
	{
		// Same clamping as the delay probability; 0 turns drop simulation off.
		__dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}
	
	@Override
	public String[] getDeviceNames()
	{
		// Without a link there are no device names; with one there is exactly one, the peer id.
		if (this.getLink() == null)
		{
			return new String[0];
		}
		else
		{
			return new String[] { this.getLink().getPeerId() };
		}
	}
	
	@Override
	public String getLabel()
	{
		ArrayList<String> encodingNames = new ArrayList<String>();
		for (AudioCodec codec : this.getCodecs())
		{
			encodingNames.add(codec.getEncodingName());
		}
		return StringExtensions.format("Remote Audio Capture ({0})", StringExtensions.join(", ", (String[])encodingNames.toArray(new String[]{})));
	}
	
	private Link __link;
	public Link getLink()
	{
		return __link;
	}
	private void setLink(Link value)
	{
		__link = value;
	}

	private Stream __negotiatedStream;
	public Stream getNegotiatedStream()
	{
		return __negotiatedStream;
	}
	private void setNegotiatedStream(Stream value)
	{
		__negotiatedStream = value;
	}

	private RemoteAudioRenderProvider __renderProvider;
	public RemoteAudioRenderProvider getRenderProvider()
	{
		return __renderProvider;
	}
	private void setRenderProvider(RemoteAudioRenderProvider value)
	{
		__renderProvider = value;
	}

	private AudioStream __stream;
	public AudioStream getStream()
	{
		return __stream;
	}
	private void setStream(AudioStream value)
	{
		__stream = value;
	}
	
	private int __streamIndex;
	public int getStreamIndex()
	{
		return __streamIndex;
	}
	private void setStreamIndex(int value)
	{
		__streamIndex = value;
	}
	
	/**
	 * Both maps are keyed by payload type as a decimal string; receive looks them up with
	 * ByteExtensions.toString, so the two string forms must match for a packet to find its codec
	 * or jitter buffer.
	 */
	private HashMap __codecHash = new HashMap();
	private HashMap __jitterBufferHash = new HashMap();
	
	/**
	 * Holds packets waiting for their release tick; they are only checked when a later packet
	 * arrives, so with no further traffic they stay queued.
	 */
	private ArrayList __delayedReceives = new ArrayList();

	@Override
	public void destroy()
	{
		for (AudioCodec codec : this.getCodecs())
		{
			Log.infoFormat("Destroying audio decoder: {0}", new String[] { codec.getKey() });
			// Each codec is destroyed in its own try, so one failing decoder is logged and the
			// rest are still destroyed.
			try
			{
				codec.destroyInternal();
			}
			catch (Exception ex)
			{
				Log.error(StringExtensions.format("Could not destroy audio decoder: {0}", codec.getKey()), ex);
			}
		}
	}
	
	final void onLinkReceiveRTCP(LinkReceiveRTCPArgs args)
	{
		try
		{
			if (Global.equals(args.getStream().getType(), StreamType.Audio))
			{
				// When muted the codecs see no RTCP, but the packets are still forwarded to the
				// render provider below.
				if (!super.getIsMuted())
				{
					// Process RTCP.
					for (AudioCodec codec : this.getCodecs())
					{
						codec.processRTCP(args.getPackets());
					}
				}
				
				// Forward the RTCP packets to the render provider.
				if (this.getRenderProvider() != null)
				{
					this.getRenderProvider().enqueueRtcpPackets(args.getPackets());
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote audio RTCP frame.", ex);
		}
	}

	/**
	 * Kept as a field so that start and stop add and remove the same instance; exceptions are
	 * swallowed so that none reach the link's event dispatch.
	 */
	private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>()
	{
		public void invoke(LinkReceiveRTPArgs args)
		{
			try
			{
				onLinkReceiveRTP(args);
			}
			catch (Exception e) {}
		}
	};
	
	final void onLinkReceiveRTP(LinkReceiveRTPArgs args)
	{
		boolean skipPacket = false;
		
		// Developer note: simulate dropped packets.
		if (this.getDropPacketProbability() != 0 && super.shouldDropPacket(this.getDropPacketProbability()))
		{
			// A dropped packet also skips the pass over delayed packets below.
			skipPacket = true;
		}

		if (!skipPacket)
		{
			long now = DateExtensions.getTicks(DateExtensions.getUtcNow());

			// Developer note: simulate out-of-order packets by delaying packets.
			if (this.getDelayPacketProbability() != 0 && super.shouldDelayPacket(this.getDelayPacketProbability()))
			{
				// The delay is scaled by 10000 into tick units, e.g. a delay of 20 gives a release
				// time of now + 200000.
				long receivedAt = now + super.getPacketDelay(this.getDelayPacketMaximum()) * 10000;
				RemoteCaptureDelayedReceiveArgs delayedReceive = new RemoteCaptureDelayedReceiveArgs(args, receivedAt);
				__delayedReceives.add(delayedReceive);
			}
			else
			{				
				// Developer note: Not delaying packet, processing immediately.
				this.receive(args);
			}

			// Developer note: Process delayed packets.
			for (int d = 0; d < ArrayListExtensions.getCount(__delayedReceives); d++)
			{
				// Entries are released in list order; removing at d and then decrementing d keeps
				// the loop on the element that moved into slot d.
				RemoteCaptureDelayedReceiveArgs delayedReceive = (RemoteCaptureDelayedReceiveArgs)ArrayListExtensions.getItem(__delayedReceives).get(d);
				if (delayedReceive.isReady(now))
				{
					ArrayListExtensions.removeAt(__delayedReceives, d);
					d--;
					this.receive(delayedReceive.getReceiveArgs());
				}
			}
		}
	}
	
	private void receive(LinkReceiveRTPArgs args)
	{
		try
		{
			// Packets for a muted provider, for non-audio streams or for another stream index are
			// ignored.
			if (!super.getIsMuted() && Global.equals(args.getStream().getType(), StreamType.Audio) && args.getStreamIndex() == this.getStreamIndex())
			{
				if (this.getDisableJitterBuffer())
				{
					this.processPacket(args.getPacket());
				}
				else
				{					
					Holder<RemoteCaptureJitterBuffer> jitterBufferHolder = new Holder<RemoteCaptureJitterBuffer>(null);
					// A payload type with no jitter buffer is processed directly. Since both maps
					// hold the same keys, receivePacket then finds no codec for it either.
					boolean jitterFound = HashMapExtensions.tryGetValue(__jitterBufferHash, ByteExtensions.toString(args.getPacket().getPayloadType()), jitterBufferHolder);
					RemoteCaptureJitterBuffer jitterBuffer = jitterBufferHolder.getValue();
					if (jitterFound)
					{
						// A rejected late packet is only logged; pull still runs so that packets
						// already buffered keep flowing.
						if (!jitterBuffer.push(args.getPacket()))
						{
							Log.debug("Discarding late audio packet.");
						}

						// May return no packets or several, each of which goes through sequence
						// tracking and decoding in order.
						RTPPacket[] packets = jitterBuffer.pull();
						for (RTPPacket packet : packets)
						{
							this.processPacket(packet);
						}
					}
					else
					{
						this.processPacket(args.getPacket());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote audio frame.", ex);
		}
	}
	
	private void processPacket(RTPPacket packet)
	{
		int skippedCount = this.updateSequenceNumber(packet);
		// Concealment needs a known frame length, which only a decoded frame sets. For example,
		// last sequence 10 followed by 13 gives a delta of 3 and two zero-filled frames of the
		// last decoded length.
		if (skippedCount > 0 && !this.getDisablePLC() && _lastFrameLength > -1)
		{
			// Fill in gap if sequence violated and PLC enabled.
			Log.infoFormat("Adding {0} frames of loss concealment to incoming audio stream. Packet sequence violated.", new String[] { IntegerExtensions.toString(skippedCount) });
			for (int i = 0; i < skippedCount; i++)
			{
				byte[] data = new byte[_lastFrameLength];
				super.raiseFrame(new AudioBuffer(data));
			}
		}
		this.receivePacket(packet);
	}

	/**
	 * -1 means no packet or frame seen yet.
	 */
	private int _lastSequenceNumber = -1;
	private int _lastFrameLength = -1;
	
	private void receivePacket(RTPPacket packet)
	{
		Holder<AudioCodec> codecHolder = new Holder<AudioCodec>(null);
		boolean found = HashMapExtensions.tryGetValue(__codecHash, ByteExtensions.toString(packet.getPayloadType()), codecHolder);
		AudioCodec codec = codecHolder.getValue();
		if (found)
		{
			byte[] frameBytes = codec.depacketize(packet);
			// A null result raises nothing for this packet.
			if (frameBytes != null)
			{
				if (this.getBypassDecode())
				{
					// Developer note: no decoding required, just capture the framed data.
					super.raiseFrame(new AudioBuffer(frameBytes));
				}
				else
				{
					AudioBuffer frame = codec.decodeInternal(frameBytes);
					if (frame != null)
					{
						frame.setPresentationTimestamp(packet.getTimestamp());
						_lastFrameLength = frame.getLength();
						// Earlier buffers returned with the frame are raised before it to keep
						// their order.
						if (frame.getPreviousBuffers() != null)
						{
							for (AudioBuffer previous : frame.getPreviousBuffers())
							{
								super.raiseFrame(previous);
							}
						}
						super.raiseFrame(frame);
					}
				}
			}
		}
	}
	
	private int updateSequenceNumber(RTPPacket packet)
	{
		int skippedCount = 0;
		if (_lastSequenceNumber > -1)
		{
			// A delta of 1 or less gives a skippedCount of 0 or below, so no concealment is added.
			int delta = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber);
			skippedCount = delta - 1;
		}
		// Updated even for packets that caused no gap, so the next delta is measured from the
		// latest packet processed.
		_lastSequenceNumber = packet.getSequenceNumber();
		return skippedCount;
	}
	
	@Override
	public void initialize(AudioCaptureInitializeArgs args) {}

	@Override
	public boolean start()
	{
		// Developer note: remove to prevent multiple insertion.
		this.getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		this.getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		this.getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
		this.getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		return true;
	}
	
	@Override
	public void stop()
	{
		// Delayed packets still queued are not released by stopping.
		this.getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		this.getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
	}
	
	public RemoteAudioCaptureProvider(
		Link link,
		Stream negotiatedStream,
		AudioStream stream,
		int streamIndex,
		AudioCodec[] codecs,
		RemoteAudioRenderProvider renderProvider,
		int jitterBufferInitialDelay,
		int jitterBufferMaximumDelay)
	{
		this.setLink(link);
		this.setNegotiatedStream(negotiatedStream);
		this.setStream(stream);
		this.setStreamIndex(streamIndex);
		this.setCodecs(codecs);
		this.setRenderProvider(renderProvider);
	
		// One jitter buffer per codec, using that codec's clock rate and the shared delay
		// settings; a repeated payload type replaces the earlier entries.
		for (AudioCodec codec : codecs)
		{
			HashMapExtensions.getItem(__codecHash).put(IntegerExtensions.toString(codec.getPayloadType()), codec);			
			HashMapExtensions.getItem(__jitterBufferHash).put(
				IntegerExtensions.toString(codec.getPayloadType()),
				new RemoteCaptureJitterBuffer(
					"audio",
					codec.getClockRate(),
					jitterBufferInitialDelay,
					jitterBufferMaximumDelay));
		}
	}
	
	/**
	 * Same role as the RTP listener: a single instance for add and remove, and it swallows
	 * exceptions.
	 */
	private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>()
	{
		public void invoke(LinkReceiveRTCPArgs args)
		{
			try
			{
				onLinkReceiveRTCP(args);
			}
			catch (Exception e) {}
		}
	};
}
