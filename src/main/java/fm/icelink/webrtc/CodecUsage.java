package fm.icelink.webrtc;

/**
 * What a codec instance is made for.
 */
public enum CodecUsage
{
    /**
     * Passed to AudioCodec.initialize to tell the codec which role it has.
     */
    Encoder,
    Decoder,
    Packetizer
}
