package fm.icelink.webrtc;

/**
 * Arguments for initializing an audio render provider: the streams it sits between and the
 * clock rate and channels of the PCM it will get.
 */
public class AudioRenderInitializeArgs
{
    private LocalMediaStream localStream;
    private MediaStream remoteStream;
    private int clockRate;
    private int channels;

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

    public int getChannels()
    {
        return channels;
    }

    public void setChannels(int value)
    {
        channels = value;
    }
}
