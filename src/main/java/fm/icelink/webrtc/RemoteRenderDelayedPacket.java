package fm.icelink.webrtc;

import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

/**
 * A packet to send held back until a given time (simulated network delay).
 */
class RemoteRenderDelayedPacket
{
    private RTPPacket packet;
    private StreamFormat format;
    private long sendAt;

    public RemoteRenderDelayedPacket(RTPPacket packet, StreamFormat format, long sendAt)
    {
        this.packet = packet;
        this.format = format;
        this.sendAt = sendAt;
    }

    /**
     * True from sendAt onward. send() sets sendAt to now in ticks plus the delay in milliseconds
     * times 10000.
     */
    public boolean isReady(long now)
    {
        return now >= sendAt;
    }

    public RTPPacket getPacket()
    {
        return packet;
    }

    public StreamFormat getFormat()
    {
        return format;
    }
}
