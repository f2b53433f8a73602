/*
 * A plain holder filled by setters after media starts: every field stays null until its setter
 * runs, and each getter returns the value stored.
 */
package fm.icelink.webrtc;

/**
 * Arguments for local media that started: the local stream, the preview view and the device labels.
 */
public class GetMediaSuccessArgs extends BaseMediaArgs
{
    private LocalMediaStream localStream;
    /**
     * Typed as Object, so a reader must cast it to the view class it expects.
     */
    private Object localVideoControl;
    private String audioDeviceLabel;
    private String videoDeviceLabel;

    public LocalMediaStream getLocalStream()
    {
        return localStream;
    }

    public void setLocalStream(LocalMediaStream value)
    {
        localStream = value;
    }

    public Object getLocalVideoControl()
    {
        return localVideoControl;
    }

    public void setLocalVideoControl(Object value)
    {
        localVideoControl = value;
    }

    public String getAudioDeviceLabel()
    {
        return audioDeviceLabel;
    }

    public void setAudioDeviceLabel(String value)
    {
        audioDeviceLabel = value;
    }

    public String getVideoDeviceLabel()
    {
        return videoDeviceLabel;
    }

    public void setVideoDeviceLabel(String value)
    {
        videoDeviceLabel = value;
    }
}
