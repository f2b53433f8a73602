package fm.icelink.webrtc;

import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

/**
 * Base class of the WebRTC audio and video streams.
 */
public abstract class BaseWebRTCStream extends Stream
{
    /**
     * Passes everything to Stream unchanged; subclasses choose the type, formats and simulcast
     * preference.
     */
    public BaseWebRTCStream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, boolean preferSimulcast)
    {
        super(type, protocol, formats, preferSimulcast);
    }
}
