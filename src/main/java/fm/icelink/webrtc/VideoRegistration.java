/*
 * Describes one video codec by encoding name and clock rate, and builds initialized codec
 * instances through a caller-supplied factory callback. getKey joins the lower-cased name and the
 * clock rate with a slash, so names that differ only in case share a key. createCodec needs
 * setCreateCodecCallback to have been called first, because it invokes the callback without
 * checking it. It then fails if the callback gives null, and otherwise initializes the result with
 * this registration's name and clock rate.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.IntegerExtensions;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;

/**
 * A registered video codec: its format and how to make an instance.
 */
public class VideoRegistration
{
    private String encodingName;
    private int clockRate;
    /**
     * Starts at -1 and keeps that value until setStaticPayloadType is called.
     */
    private int staticPayloadType = -1;
    private boolean preferred;
    private EmptyFunction createCodecCallback;

    /**
     * Gets the key of the registration, unique per encoding name and clock rate.
     */
    public String getKey()
    {
        // For example, encoding name "VP8" at 90000 Hz gives the key "vp8/90000".
        return StringExtensions.concat(StringExtensions.toLower(encodingName), "/", IntegerExtensions.toString(clockRate));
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

    /**
     * Gets the SDP encoding parameters; video formats have none.
     */
    public String getEncodingParameters()
    {
        return null;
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

    public VideoCodec createCodec(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState) throws Exception
    {
        // The callback's result is cast to VideoCodec, so a callback that returns another type
        // fails here with a ClassCastException.
        VideoCodec codec = (VideoCodec)createCodecCallback.invoke();
        if (codec == null)
            throw new Exception(StringExtensions.concat("No codec was created for ", getKey(), "."));
        // The codec gets this registration's encoding name and clock rate along with the caller's
        // usage, conference, link and peer details.
        codec.initialize(usage, conference, link, peerId, peerState, encodingName, clockRate);
        return codec;
    }
}
