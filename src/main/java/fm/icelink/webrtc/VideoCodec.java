package fm.icelink.webrtc;

import fm.Binary;
import fm.LockedRandomizer;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPPliPacket;
import fm.icelink.RTPPacket;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

/**
 * Base class of video codecs. An encoded frame is split into RTP packets of at most 1000 payload
 * bytes, each starting with the 3-byte offset of its fragment in the frame (as in RFC 2435);
 * all carry the frame's timestamp and the last has the marker bit. Depacketizing puts the
 * fragments of a timestamp back together and gives the frame once it is complete.
 */
public abstract class VideoCodec
{
    /**
     * Payload bytes per fragment. Each packet adds a 3-byte offset in front.
     */
    private static final int maxFragmentLength = 1000;

    private String encodingName;
    private int clockRate;
    private int payloadType = -1;
    /**
     * Starts true so the first frame encoded is a key frame.
     */
    private boolean keyFrameRequested = true;
    private boolean needsKeyFrame;
    private long started = System.nanoTime();
    private long timestampBase = LockedRandomizer.next(Integer.MAX_VALUE);
    private long frameTimestamp = -1;
    private TreeMap<Integer, byte[]> fragments = new TreeMap<Integer, byte[]>();
    private boolean frameComplete;

    /**
     * Encodes a frame; keyFrame asks for one that decodes on its own.
     */
    protected abstract byte[] encode(VideoBuffer frame, boolean keyFrame);

    /**
     * Decodes a frame, or returns null.
     */
    protected abstract VideoBuffer decode(byte[] frame);

    protected void destroy()
    {
    }

    public void initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate) throws Exception
    {
        if (clockRate <= 0)
            throw new Exception("Clock rate must be positive.");
        this.encodingName = encodingName;
        this.clockRate = clockRate;
    }

    public String getKey()
    {
        return encodingName.toLowerCase() + "/" + clockRate;
    }

    public String getEncodingName()
    {
        return encodingName;
    }

    public int getClockRate()
    {
        return clockRate;
    }

    public int getPayloadType()
    {
        return payloadType;
    }

    public void setPayloadType(int value)
    {
        payloadType = value;
    }

    public synchronized byte[] encodeInternal(VideoBuffer frame)
    {
        // One encode call consumes the request, even if it returns null.
        byte[] encoded = encode(frame, keyFrameRequested);
        keyFrameRequested = false;
        return encoded;
    }

    public synchronized VideoBuffer decodeInternal(byte[] frame)
    {
        VideoBuffer buffer = decode(frame);
        // A failed decode sets the flag and a successful one clears it.
        needsKeyFrame = (buffer == null);
        return buffer;
    }

    /**
     * Gets whether the decoder lost track of the stream and needs a key frame.
     */
    public synchronized boolean decoderNeedsKeyFrame()
    {
        return needsKeyFrame;
    }

    public RTPPacket[] packetize(byte[] frame)
    {
        // Base plus elapsed microseconds times clockRate / 1000000, wrapped to 32 bits. For
        // example, one second at 90000 Hz adds 90000.
        long timestamp = (timestampBase + (System.nanoTime() - started) / 1000 * clockRate / 1000000) & 0xFFFFFFFFL;
        // An empty frame still gives one packet with just the offset. For example, 2500 bytes give
        // fragments of 1000, 1000 and 500 at offsets 0, 1000 and 2000.
        int count = Math.max(1, (frame.length + maxFragmentLength - 1) / maxFragmentLength);
        RTPPacket[] packets = new RTPPacket[count];
        for (int i = 0; i < count; i++)
        {
            int offset = i * maxFragmentLength;
            int length = Math.min(maxFragmentLength, frame.length - offset);
            byte[] payload = new byte[3 + length];
            System.arraycopy(Binary.toBytes24(offset, false), 0, payload, 0, 3);
            System.arraycopy(frame, offset, payload, 3, length);
            packets[i] = new RTPPacket(payload);
            packets[i].setPayloadType((byte)payloadType);
            packets[i].setTimestamp(timestamp);
            packets[i].setMarker(i == count - 1);
        }
        return packets;
    }

    public synchronized byte[] depacketize(RTPPacket packet)
    {
        byte[] payload = packet.getPayload();
        if (payload.length < 3)
            return null;
        // A new timestamp starts a new frame. Leftover fragments of the old frame mean it was
        // lost, so a key frame is needed.
        if (packet.getTimestamp() != frameTimestamp)
        {
            if (!fragments.isEmpty())
                needsKeyFrame = true;
            fragments.clear();
            frameTimestamp = packet.getTimestamp();
            frameComplete = false;
        }
        else if (frameComplete && fragments.isEmpty())
            return null;
        byte[] fragment = new byte[payload.length - 3];
        System.arraycopy(payload, 3, fragment, 0, fragment.length);
        // A repeated offset replaces the earlier fragment.
        fragments.put(Binary.fromBytes24(payload, 0, false), fragment);
        if (packet.getMarker())
            frameComplete = true;
        // After the marker arrives, every fragment triggers another attempt, so fragments that
        // come late can still complete the frame.
        if (!frameComplete)
            return null;

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (java.util.Map.Entry<Integer, byte[]> entry : fragments.entrySet())
        {
            // A gap in offsets returns null but keeps the fragments, waiting for the missing one.
            if (entry.getKey() != frame.size())
                return null;
            frame.write(entry.getValue(), 0, entry.getValue().length);
        }
        // An empty map together with frameComplete marks the frame as delivered.
        fragments.clear();
        return frame.toByteArray();
    }

    /**
     * Takes RTCP feedback from the peer: a picture loss indication makes the next frame a key frame.
     */
    public synchronized void processRTCP(RTCPPacket[] packets)
    {
        // Any picture loss indication in the batch is enough; other RTCP packets are ignored.
        for (RTCPPacket packet : packets)
            if (packet instanceof RTCPPliPacket)
                keyFrameRequested = true;
    }

    public void destroyInternal()
    {
        destroy();
    }
}
