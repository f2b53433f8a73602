package fm.icelink.webrtc;

/**
 * The "red" format (RFC 2198): redundant coding, which carries other formats' payloads. It is not
 * itself a frame coding; RemoteVideoRenderProvider wraps packets in it and FecReceiver unwraps them.
 */
public class RedCodec extends VideoCodec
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
