package fm.icelink.webrtc;

/**
 * The "ulpfec" format (RFC 5109): forward error correction packets, sent inside "red". It is not
 * itself a frame coding; RemoteVideoRenderProvider makes the packets and FecReceiver uses them.
 */
public class UlpFecCodec extends VideoCodec
{
    @Override
    protected byte[] encode(VideoBuffer frame, boolean keyFrame)
    {
        // Returns null: this format has no frame coding, and render skips a frame whose encoding
        // is null.
        return null;
    }

    @Override
    protected VideoBuffer decode(byte[] frame)
    {
        return null;
    }
}
