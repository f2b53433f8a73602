/*
 * Describes one audio codec format (encoding name, clock rate, channels) along with how SDP
 * advertises it, and builds codec instances for it. createCodec invokes the callback, casts the
 * result to AudioCodec and initializes it with this registration's format.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.IntegerExtensions;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;

/**
 * A registered audio codec: its format and how to make an instance.
 */
public class AudioRegistration
{
    private String encodingName;
    private int clockRate;
    private int channels;
    private int staticPayloadType = -1;
    private boolean preferred;
    private EmptyFunction createCodecCallback;

    static String getKey(String encodingName, int clockRate, int channels)
    {
        // The name is lower-cased, so "OPUS" and "opus" share a key. For example, opus at 48000
        // with 2 channels gives "opus/48000/2". AudioCodec.getKey computes its key the same way,
        // so a codec's key matches its registration's key.
        return StringExtensions.concat(StringExtensions.toLower(encodingName), "/", IntegerExtensions.toString(clockRate), "/", IntegerExtensions.toString(channels));
    }

    /**
     * Gets the key of the registration, unique per encoding name, clock rate and channels.
     */
    public String getKey()
    {
        return getKey(encodingName, clockRate, channels);
    }

    public String getEncodingName()
    {
        return encodingName;
    }

    public void setEncodingName(String value)
    {
        encodingName = value;
    }

    public int getClockRate()
    {
        return clockRate;
    }

    public void setClockRate(int value)
    {
        clockRate = value;
    }

    public int getChannels()
    {
        return channels;
    }

    public void setChannels(int value)
    {
        channels = value;
    }

    /**
     * Gets the SDP encoding parameters: the channel count if above 1, else null.
     */
    public String getEncodingParameters()
    {
        return (channels > 1) ? IntegerExtensions.toString(channels) : null;
    }

    public int getStaticPayloadType()
    {
        return staticPayloadType;
    }

    public void setStaticPayloadType(int value)
    {
        staticPayloadType = value;
    }

    public boolean getPreferred()
    {
        return preferred;
    }

    public void setPreferred(boolean value)
    {
        preferred = value;
    }

    public void setCreateCodecCallback(EmptyFunction value)
    {
        createCodecCallback = value;
    }

    public AudioCodec createCodec(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState) throws Exception
    {
        // A callback that returns something other than an AudioCodec fails here with
        // ClassCastException. A null result leads to the exception below.
        AudioCodec codec = (AudioCodec)createCodecCallback.invoke();
        if (codec == null)
            throw new Exception(StringExtensions.concat("No codec was created for ", getKey(), "."));
        // initialize throws when clock rate or channels are not positive, so a registration still
        // holding its default zeros cannot make a codec.
        codec.initialize(usage, conference, link, peerId, peerState, encodingName, clockRate, channels);
        return codec;
    }
}
