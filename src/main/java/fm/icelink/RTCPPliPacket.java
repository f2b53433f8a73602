package fm.icelink;

/**
 * An RTCP picture loss indication (RFC 4585, payload-specific feedback FMT 1): asks the sender of
 * a media source for a key frame.
 */
public class RTCPPliPacket extends RTCPPacket
{
    /**
     * The SSRC is unsigned 32-bit, so it is held in a long to keep values above 0x7FFFFFFF
     * positive.
     */
    private long mediaSourceSynchronizationSource;

    public long getMediaSourceSynchronizationSource()
    {
        return mediaSourceSynchronizationSource;
    }

    public void setMediaSourceSynchronizationSource(long value)
    {
        mediaSourceSynchronizationSource = value;
    }
}
