package fm.icelink.webrtc;

/**
 * Arguments for local media that could not start.
 */
public class GetMediaFailureArgs extends BaseMediaArgs
{
    /**
     * The cause that kept local media from starting.
     */
    private Exception exception;

    public Exception getException()
    {
        return exception;
    }

    public void setException(Exception value)
    {
        exception = value;
    }
}
