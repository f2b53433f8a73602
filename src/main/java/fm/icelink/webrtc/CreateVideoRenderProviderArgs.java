package fm.icelink.webrtc;

/**
 * Arguments for making the video render provider of a new peer link.
 */
public class CreateVideoRenderProviderArgs
{
    private String peerId;
    /**
     * Held as an opaque object and never read in this class.
     */
    private Object peerState;

    public String getPeerId()
    {
        return peerId;
    }

    public void setPeerId(String value)
    {
        peerId = value;
    }

    public Object getPeerState()
    {
        return peerState;
    }

    public void setPeerState(Object value)
    {
        peerState = value;
    }
}
