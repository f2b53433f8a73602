package fm.icelink.webrtc;

import fm.icelink.LinkReceiveRTPArgs;

/**
 * A received packet held back until a given time (simulated network delay).
 */
class RemoteCaptureDelayedReceiveArgs
{
    private LinkReceiveRTPArgs receiveArgs;
    private long receiveAt;

    public RemoteCaptureDelayedReceiveArgs(LinkReceiveRTPArgs receiveArgs, long receiveAt)
    {
        this.receiveArgs = receiveArgs;
        this.receiveAt = receiveAt;
    }

    /**
     * True from receiveAt onward, inclusive. now and receiveAt must be on the same clock and
     * scale.
     */
    public boolean isReady(long now)
    {
        return now >= receiveAt;
    }

    public LinkReceiveRTPArgs getReceiveArgs()
    {
        return receiveArgs;
    }
}
