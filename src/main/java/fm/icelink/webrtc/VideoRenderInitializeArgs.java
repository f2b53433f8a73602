package fm.icelink.webrtc;

/**
 * Arguments for initializing a video render provider: the streams it sits between and the RTP clock rate.
 */
public class VideoRenderInitializeArgs
{
    private LocalMediaStream localStream;
    private MediaStream remoteStream;
    /**
     * RTP timestamp ticks per second; video formats commonly use 90000.
     */
    private int clockRate;

    public void setLocalStream(LocalMediaStream value)
    {
        localStream = value;
    }

    public void setRemoteStream(MediaStream value)
    {
        remoteStream = value;
    }

    public int getClockRate()
    {
        return clockRate;
    }

    public void setClockRate(int value)
    {
        clockRate = value;
    }
}
