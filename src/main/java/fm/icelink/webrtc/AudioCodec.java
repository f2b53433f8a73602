package fm.icelink.webrtc;

import fm.LockedRandomizer;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Base class of audio codecs. Encoding takes captured PCM (AudioCaptureProvider's clock rate
 * and channels), converts it to the codec's, and encodes it in 20 ms frames; each frame goes in
 * one RTP packet, whose timestamp the codec keeps.
 */
public abstract class AudioCodec
{
    /**
     * Frame length in milliseconds. Both the PCM frame size and the timestamp step are derived
     * from it.
     */
    static final int frameDuration = 20;

    private String encodingName;
    private int clockRate;
    private int channels;
    private int payloadType = -1;
    private boolean resetTimestamp;
    /**
     * Starts at a random value. Only the low 32 bits go into packets, so the long may grow past
     * 2^32 and the RTP field still wraps.
     */
    private long timestamp = LockedRandomizer.next(Integer.MAX_VALUE);
    private Resampler resampler;
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * Encodes one 20 ms frame of PCM at the codec's clock rate and channels.
     */
    protected abstract byte[] encode(AudioBuffer frame);

    /**
     * Decodes one frame to PCM at the codec's clock rate and channels, or returns null.
     */
    protected abstract AudioBuffer decode(byte[] frame);

    protected void destroy()
    {
    }

    public void initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate, int channels) throws Exception
    {
        if (clockRate <= 0 || channels <= 0)
            throw new Exception("Clock rate and channels must be positive.");
        this.encodingName = encodingName;
        this.clockRate = clockRate;
        this.channels = channels;
        // A resampler is made only when the codec rate differs from the capture rate; at 48000 Hz
        // it stays null.
        if (clockRate != AudioCaptureProvider.defaultClockRate)
            resampler = new Resampler(AudioCaptureProvider.defaultClockRate, clockRate);
    }

    public String getKey()
    {
        return AudioRegistration.getKey(encodingName, clockRate, channels);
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

    public void setResetTimestamp(boolean value)
    {
        resetTimestamp = value;
    }

    /**
     * Encodes captured PCM; returns the frames completed so far (maybe none).
     */
    public byte[][] encodeInternal(AudioBuffer buffer)
    {
        // A new buffer over the same array, so any setData done by resampleAndConvert lands on
        // this wrapper, not on the caller's buffer.
        AudioBuffer converted = new AudioBuffer(buffer.getData(), buffer.getIndex(), buffer.getLength());
        Resampler.resampleAndConvert(converted, resampler, AudioCaptureProvider.defaultChannels, channels);

        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        // Locking pending keeps concurrent encodes from interleaving their bytes.
        synchronized (pending)
        {
            pending.write(converted.getData(), converted.getIndex(), converted.getLength());
            // Bytes per frame. At 48000 Hz stereo: 48000 * 20 / 1000 = 960 samples, * 2 channels *
            // 2 bytes = 3840. At 8000 Hz mono it is 320.
            int frameLength = clockRate * frameDuration / 1000 * channels * 2;
            byte[] data = pending.toByteArray();
            int offset = 0;
            // Only whole frames are encoded. A trailing partial frame stays in pending for the
            // next call, so one call may return zero, one or several frames.
            for (; offset + frameLength <= data.length; offset += frameLength)
                frames.add(encode(new AudioBuffer(data, offset, frameLength)));
            pending.reset();
            pending.write(data, offset, data.length - offset);
        }
        return frames.toArray(new byte[0][]);
    }

    public AudioBuffer decodeInternal(byte[] frame)
    {
        return decode(frame);
    }

    public RTPPacket[] packetize(byte[] frame)
    {
        RTPPacket packet = new RTPPacket(frame);
        packet.setPayloadType((byte)payloadType);
        // The marker follows resetTimestamp on every packet; nothing here clears the flag.
        packet.setMarker(resetTimestamp);
        synchronized (this)
        {
            // Masked to the unsigned 32-bit RTP timestamp field.
            packet.setTimestamp(timestamp & 0xFFFFFFFFL);
            // Steps by the samples per channel in one frame: 960 at 48000 Hz, 160 at 8000 Hz.
            timestamp += clockRate * frameDuration / 1000;
        }
        return new RTPPacket[] { packet };
    }

    public byte[] depacketize(RTPPacket packet)
    {
        return packet.getPayload();
    }

    /**
     * Takes RTCP feedback from the peer; these codecs need none.
     */
    public void processRTCP(RTCPPacket[] packets)
    {
    }

    public void destroyInternal()
    {
        destroy();
    }
}
