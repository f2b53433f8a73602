/*
 * For each frame, render first hands queued RTCP feedback to the encoder. It then encodes the
 * frame, or takes the raw plane bytes, packetizes them and numbers every packet from one shared
 * 16-bit counter. Every packet passes through send, which applies the simulated drop and delay and
 * flushes delayed packets that are due. Feedback can arrive on another thread; it is kept in a
 * list guarded by locking that list, and the counter is advanced under the instance lock.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.Binary;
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

/**
 * Sends the local video track to one peer: encodes each frame with the link's codec, packetizes
 * it and sends the packets on the link. When FEC is on (RED and ULPFEC negotiated, not disabled,
 * and loss at or above the trigger; no loss reports come back here, so that means a trigger of 0),
 * each packet goes inside RED and a ULPFEC packet follows each group of them (a frame, at most 16
 * packets, when bursty; else at most 4).
 */
class RemoteVideoRenderProvider extends VideoRenderProvider
{
    private Conference _conference;
    private Link _link;
    private VideoStream _stream;
    private StreamFormat _format;
    private StreamFormat _redFormat;
    private StreamFormat _fecFormat;
    private VideoRegistration _registration;
    private boolean _disableFEC;
    private boolean _burstyFEC;
    private boolean _bypassEncode;
    private int _percentLossToTriggerFEC;
    private int _dropPacketProbability;
    private int _delayPacketProbability;
    private int _delayPacketMaximum;
    private VideoCodec _encoder;
    /**
     * The counter starts at a random value offset by 512, and nextSequenceNumber wraps it at 16
     * bits.
     */
    private int _sendSequenceNumber = LockedRandomizer.next(64512) + 512;
    /**
     * A delayed packet goes out only when some later call to send finds it due.
     */
    private ArrayList<RemoteRenderDelayedPacket> _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
    private ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();

    public RemoteVideoRenderProvider(Conference conference, Link link, VideoStream stream, StreamFormat format, StreamFormat[] formats, VideoRegistration registration, boolean disableFEC, boolean burstyFEC)
    {
        _conference = conference;
        _link = link;
        _stream = stream;
        _format = format;
        _registration = registration;
        _disableFEC = disableFEC;
        _burstyFEC = burstyFEC;
        // Matches the RED and ULPFEC formats by encoding name, ignoring case, and a later match
        // replaces an earlier one. If either format is missing, render never turns FEC on.
        for (StreamFormat f : formats)
        {
            if (f.getEncodingName().equalsIgnoreCase(VideoStream.getRedEncodingName()))
                _redFormat = f;
            else if (f.getEncodingName().equalsIgnoreCase(VideoStream.getUlpFecEncodingName()))
                _fecFormat = f;
        }
        Log.infoFormat("Creating video encoder: {0}", new String[] { registration.getKey() });
        // If codec creation throws, the error is logged and _encoder stays null, so render returns
        // at once and destroy skips it.
        try
        {
            _encoder = registration.createCodec(CodecUsage.Encoder, conference, link, link.getPeerId(), link.getPeerState());
            _encoder.setPayloadType(format.getPayloadType());
        }
        catch (Exception ex)
        {
            Log.error(StringExtensions.format("Could not create video encoder: {0}", registration.getKey()), ex);
        }
    }

    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    public void setPercentLossToTriggerFEC(int value)
    {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        _percentLossToTriggerFEC = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    public void setDropPacketProbability(int value)
    {
        _dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    public void setDelayPacketProbability(int value)
    {
        _delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    public void setDelayPacketMaximum(int value)
    {
        _delayPacketMaximum = MathAssistant.max(value, 0);
    }

    /**
     * Takes RTCP feedback from the peer, for the encoder to act on before the next frame.
     */
    public void enqueueRtcpPackets(RTCPPacket[] packets)
    {
        // This is the same lock render takes, so feedback that arrives during a render is kept for
        // the next frame.
        synchronized (_rtcpPackets)
        {
            ArrayListExtensions.addRange(_rtcpPackets, packets);
        }
    }

    @Override
    public void initialize(VideoRenderInitializeArgs args)
    {
    }

    @Override
    public void destroy()
    {
        if (_encoder != null)
            _encoder.destroyInternal();
    }

    @Override
    public void render(VideoBuffer frame)
    {
        if (_encoder == null)
            return;
        try
        {
            // Draining before encoding means a picture loss indication received since the last
            // frame makes this frame a key frame. VideoCodec.processRTCP sets the request and
            // encodeInternal consumes it.
            synchronized (_rtcpPackets)
            {
                _encoder.processRTCP(_rtcpPackets.toArray(new RTCPPacket[0]));
                _rtcpPackets.clear();
            }
            // In bypass mode encodeInternal is not called, so a pending key-frame request stays
            // pending.
            byte[] encoded = _bypassEncode ? planeBytes(frame) : _encoder.encodeInternal(frame);
            if (encoded == null)
                return;
            RTPPacket[] packets = _encoder.packetize(encoded);
            boolean fec = !_disableFEC && _redFormat != null && _fecFormat != null && _percentLossToTriggerFEC == 0;
            ArrayList<byte[]> group = new ArrayList<byte[]>();
            int firstSequenceNumber = 0;
            for (int i = 0; i < packets.length; i++)
            {
                RTPPacket packet = packets[i];
                // Every media packet and every FEC packet takes the next number, so they
                // interleave. Example: five packets without bursty FEC give media n..n+3, FEC n+4,
                // media n+5, then FEC n+6.
                packet.setSequenceNumber(nextSequenceNumber());
                if (!fec)
                {
                    send(packet, _format);
                    continue;
                }
                // Sets the primary payload type in the bytes that ulpfec XORs and that the RED
                // header names.
                packet.setPayloadType((byte)_format.getPayloadType());
                if (group.isEmpty())
                    firstSequenceNumber = packet.getSequenceNumber();
                // Added after the sequence number is set, because ulpfec reads each packet's
                // sequence number from bytes 2 and 3 to build its mask.
                group.add(packet.getBytes());
                send(red(packet, _format.getPayloadType(), packet.getPayload()), _redFormat);
                // Example: a 10-packet frame without bursty FEC forms groups of 4, 4 and 2, and so
                // gets 3 FEC packets.
                if (group.size() == (_burstyFEC ? 16 : 4) || i == packets.length - 1)
                {
                    // The FEC packet copies the timestamp of the group's last packet, but not its
                    // marker bit.
                    RTPPacket fecPacket = red(packet, _fecFormat.getPayloadType(), ulpfec(group, firstSequenceNumber));
                    fecPacket.setMarker(false);
                    fecPacket.setSequenceNumber(nextSequenceNumber());
                    send(fecPacket, _redFormat);
                    group.clear();
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not render remote video frame.", ex);
        }
    }

    private static byte[] planeBytes(VideoBuffer frame)
    {
        VideoPlane plane = frame.getPlane();
        // Copies only the plane's valid range, starting at its index.
        byte[] data = new byte[plane.getLength()];
        System.arraycopy(plane.getData(), plane.getIndex(), data, 0, data.length);
        return data;
    }

    private synchronized int nextSequenceNumber()
    {
        int number = _sendSequenceNumber;
        // Example: 65535 is followed by 0.
        _sendSequenceNumber = (_sendSequenceNumber + 1) & 0xFFFF;
        return number;
    }

    // A RED packet with one (primary) block: a 1-byte header naming the block's payload type.
    private static RTPPacket red(RTPPacket packet, int blockPayloadType, byte[] block)
    {
        byte[] payload = new byte[1 + block.length];
        // The 1-byte header of the final block in RFC 2198: F bit 0, then the 7-bit payload type.
        payload[0] = (byte)(blockPayloadType & 0x7F);
        System.arraycopy(block, 0, payload, 1, block.length);
        RTPPacket red = new RTPPacket(payload);
        red.setSequenceNumber(packet.getSequenceNumber());
        red.setTimestamp(packet.getTimestamp());
        red.setMarker(packet.getMarker());
        return red;
    }

    // A ULPFEC packet (RFC 5109, level 0, 16-bit mask) protecting the given RTP packets.
    private static byte[] ulpfec(ArrayList<byte[]> packets, int baseSequenceNumber)
    {
        // Payload lengths count the first 12 bytes as the header. Shorter payloads act as
        // zero-padded in the XOR, because the buffer is sized for the longest.
        int protectionLength = 0;
        for (byte[] packet : packets)
            protectionLength = Math.max(protectionLength, packet.length - 12);
        // Builds a 10-byte FEC header and a 4-byte level-0 header: base sequence number at 2,
        // timestamp recovery at 4, length recovery at 8, protection length at 10 and mask at 12.
        byte[] fec = new byte[14 + protectionLength];
        int mask = 0;
        long timestamp = 0;
        int length = 0;
        for (byte[] packet : packets)
        {
            // Keeps the P, X and CC bits; the two top bits stay 0 (E and L clear, short mask).
            fec[0] ^= packet[0] & 0x3F;
            fec[1] ^= packet[1];
            timestamp ^= Binary.fromBytes32(packet, 4, false);
            length ^= packet.length - 12;
            // A packet at base+k sets bit 15-k. Example: base 1000 with packets 1000..1003 gives
            // mask 0xF000. The & 0xFFFF makes packet 0 after base 65535 count as offset 1.
            mask |= 0x8000 >> ((Binary.fromBytes16(packet, 2, false) - baseSequenceNumber) & 0xFFFF);
            for (int i = 12; i < packet.length; i++)
                fec[14 + i - 12] ^= packet[i];
        }
        System.arraycopy(Binary.toBytes16(baseSequenceNumber, false), 0, fec, 2, 2);
        System.arraycopy(Binary.toBytes32(timestamp, false), 0, fec, 4, 4);
        System.arraycopy(Binary.toBytes16(length, false), 0, fec, 8, 2);
        System.arraycopy(Binary.toBytes16(protectionLength, false), 0, fec, 10, 2);
        System.arraycopy(Binary.toBytes16(mask, false), 0, fec, 12, 2);
        return fec;
    }

    private void send(RTPPacket packet, StreamFormat format)
    {
        // A dropped packet returns before the flush loop, so it doesn't release delayed packets
        // either.
        if (_dropPacketProbability != 0 && shouldDropPacket(_dropPacketProbability))
            return;
        long now = DateExtensions.getTicks(DateExtensions.getUtcNow());
        if (_delayPacketProbability != 0 && shouldDelayPacket(_delayPacketProbability))
            _delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, now + getPacketDelay(_delayPacketMaximum) * 10000L));
        else
            _link.sendRTP(_stream, format, packet);
        // Runs after the current packet is sent, so a delayed packet can leave after newer ones
        // and arrive out of order. The d-- after each removal keeps the index on the next element.
        for (int d = 0; d < _delayedPackets.size(); d++)
        {
            RemoteRenderDelayedPacket delayed = _delayedPackets.get(d);
            if (delayed.isReady(now))
            {
                _delayedPackets.remove(d--);
                _link.sendRTP(_stream, delayed.getFormat(), delayed.getPacket());
            }
        }
    }
}
