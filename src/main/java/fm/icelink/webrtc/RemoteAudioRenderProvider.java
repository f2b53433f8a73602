/*
 * Packetizes encoded audio and sends it as RTP on a link's audio stream, and buffers RTCP packets
 * handed over from the remote capture side. The constructor creates a packetizer codec from the
 * registration; if that fails, the error is logged and render sends nothing. render takes either
 * the raw buffer data in bypass mode or the data encoded for this registration. It packetizes each
 * frame and fills in sequence numbers the packetizer left negative. sendPacket may drop or delay
 * packets for simulation before handing them to the link.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

class RemoteAudioRenderProvider extends AudioRenderProvider
{	
	private boolean __bypassEncode;
	public boolean getBypassEncode()
	{
		return __bypassEncode;
	}
	public void setBypassEncode(boolean value)
	{
		__bypassEncode = value;
	}

	private Conference __conference;
	public Conference getConference()
	{
		return __conference;
	}
	private void setConference(Conference value)
	{
		__conference = value;
	}
	
	private int __delayPacketMaximum;
	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}
	public void setDelayPacketMaximum(int value)
	{
		__delayPacketMaximum = MathAssistant.max(value, 0);
	}
	
	private int __delayPacketProbability;
	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}
	public void setDelayPacketProbability(int value)
	{
		__delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}
	
	private int __dropPacketProbability = 0;	
	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}
	public void setDropPacketProbability(int value)
	{
		// Clamped to 0..100; 0 turns drop simulation off in sendPacket.
		__dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private StreamFormat _format;
	public StreamFormat getFormat()
	{
		return _format;
	}
	private void setFormat(StreamFormat value)
	{
		_format = value;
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
	
	private AudioRegistration _registration;
	public AudioRegistration getRegistration()
	{
		return _registration;
	}
	private void setRegistration(AudioRegistration value)
	{
		_registration = value;
	}
	
	private AudioStream _stream;
	public AudioStream getStream()
	{
		return _stream;
	}
	private void setStream(AudioStream value)
	{
		_stream = value;
	}

	/**
	 * The starting number is a random draw plus 512, e.g. a draw of 0 starts at 512.
	 */
	private int _sendSequenceNumber = LockedRandomizer.next(64512) + 512;
	private int TWO16 = 65536;

	/**
	 * Returns the current number and then advances it, wrapping 65535 to 0 so values stay within
	 * 16 bits.
	 */
	private int incrementSequenceNumber()
	{
		int number = _sendSequenceNumber;
		_sendSequenceNumber++;
		if (_sendSequenceNumber == TWO16)
		{
			_sendSequenceNumber = 0;
		}
		return number;
	}

	private ArrayList _delayedPackets = new ArrayList();

	private ArrayList _rtcpPackets = new ArrayList();

	/**
	 * Guards the RTCP queue, which enqueueRtcpPackets and dequeueRtcpPackets may reach from
	 * different callers.
	 */
	private Object _rtcpPacketsLock = new Object();

	public void enqueueRtcpPackets(RTCPPacket[] packets)
	{
		synchronized(_rtcpPacketsLock)
		{
			ArrayListExtensions.addRange(_rtcpPackets, packets);
		}
	}

	public RTCPPacket[] dequeueRtcpPackets()
	{
		synchronized(_rtcpPacketsLock)
		{
			// Hands out every queued packet and empties the queue; an empty queue gives an empty
			// array.
			RTCPPacket[] packets = (RTCPPacket[])_rtcpPackets.toArray(new RTCPPacket[] { });
			_rtcpPackets.clear();
			return packets;
		}
	}

	private AudioCodec _packetizer;

	@Override
	public void destroy()
	{
		// Null when packetizer creation failed in the constructor.
		if (_packetizer != null)
		{
			Log.infoFormat("Destroying audio packetizer: {0}", new String[] { _packetizer.getKey() });
			try
			{
				_packetizer.destroyInternal();
			}
			catch (Exception ex)
			{
				Log.error(StringExtensions.format("Could not destroy audio packetizer: {0}", _packetizer.getKey()), ex);
			}
		}
	}

	@Override
	public void initialize(AudioRenderInitializeArgs args) {}

	@Override
	public void render(AudioBuffer audioBuffer)
	{
		try
		{
			if (!super.getIsMuted())
			{
				byte[][] frames;
				if (this.getBypassEncode())
				{
					// Developer note: frame already encoded, simply enqueue it.
					frames = new byte[][] { audioBuffer.getData() };
				}
				else
				{
					// Developer note: get the encoded data for this provider.
					frames = audioBuffer.getEncodedData(this.getRegistration().getKey());
				}

				if (frames != null)
				{
					// The reset flag applies only to the packetize call for the first frame; it is
					// then cleared on both the packetizer and the local copy.
					boolean resetTimestamp = audioBuffer.getResetTimestamp();
					for (byte[] frame : frames)
					{
						if (_packetizer != null)
						{
							// Packetize the data.
							if (resetTimestamp)
							{
								_packetizer.setResetTimestamp(true);
							}
							RTPPacket[] packets = _packetizer.packetize(frame);
							if (resetTimestamp)
							{
								_packetizer.setResetTimestamp(false);
								resetTimestamp = false;
							}

							if (packets != null)
							{
								for (RTPPacket packet : packets)
								{
									// A negative number means the packetizer assigned none, so
									// this provider's own counter supplies one.
									if (packet.getSequenceNumber() < 0)
									{
										// Developer note: if packet sequence number is less than zero, set to auto-generated sequence number.
										packet.setSequenceNumber(this.incrementSequenceNumber());
									}
									this.sendPacket(packet, this.getFormat());
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not render remote audio frame.", ex);
		}
	}

	private void sendPacket(RTPPacket packet, StreamFormat format)
	{
		boolean skipPacket = false;

		// Developer note: simulate dropped packets.
		if (this.getDropPacketProbability() != 0 && super.shouldDropPacket(this.getDropPacketProbability()))
		{
			skipPacket = true;
		}

		if (!skipPacket)
		{
			long now = DateExtensions.getTicks(DateExtensions.getUtcNow());

			// Developer note: simulate out-of-order packets by delaying packets.
			if (this.getDelayPacketProbability() != 0 && super.shouldDelayPacket(this.getDelayPacketProbability()))
			{
				// Same tick scaling as on the capture side, e.g. a delay of 20 gives now + 200000.
				long sentAt = now + super.getPacketDelay(this.getDelayPacketMaximum()) * 10000;
				_delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, sentAt));
			}
			else
			{
				// Developer note: Not delaying packet, processing immediately.
				this.getLink().sendRTP(this.getStream(), format, packet);
			}

			// Developer note: Process delayed packets.
			for (int d = 0; d < ArrayListExtensions.getCount(_delayedPackets); d++)
			{
				// Released in list order; decrementing d after removeAt keeps the loop on the
				// element that shifted into slot d.
				RemoteRenderDelayedPacket delayedPacket = (RemoteRenderDelayedPacket)ArrayListExtensions.getItem(_delayedPackets).get(d);
				if (delayedPacket.isReady(now))
				{
					ArrayListExtensions.removeAt(_delayedPackets, d);
					d--;
					this.getLink().sendRTP(this.getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
				}
			}
		}
	}

	public RemoteAudioRenderProvider(Conference conference, Link link, AudioStream stream, StreamFormat format, AudioRegistration registration)
	{
		this.setConference(conference);
		this.setLink(link);
		this.setStream(stream);
		this.setFormat(format);
		this.setRegistration(registration);

		Log.infoFormat("Creating audio packetizer: {0}", new String[] { registration.getKey() });
		try
		{
			// Failure leaves _packetizer null, so render drops every frame and destroy skips
			// cleanup.
			_packetizer = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
		}
		catch (Exception ex)
		{
			Log.error(StringExtensions.format("Could not create audio packetizer: {0}", registration.getKey()), ex);
		}
	}
}
