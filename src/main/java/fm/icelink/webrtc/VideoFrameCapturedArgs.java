package fm.icelink.webrtc;

/**
 * Arguments for a captured video frame.
 */
public class VideoFrameCapturedArgs
{
    private VideoBuffer buffer;

    /**
     * Package-private, so only code in this package can raise the event.
     */
    VideoFrameCapturedArgs(VideoBuffer buffer)
    {
        this.buffer = buffer;
    }

    public VideoBuffer getBuffer()
    {
        return buffer;
    }
}
