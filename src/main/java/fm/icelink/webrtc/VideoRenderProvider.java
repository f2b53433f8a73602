package fm.icelink.webrtc;

/**
 * Base class of video sinks.
 */
public abstract class VideoRenderProvider
{
    private boolean muted;

    public abstract void destroy();

    public abstract void render(VideoBuffer frame);

    public boolean getIsMuted()
    {
        return muted;
    }

    public void mute()
    {
        muted = true;
    }

    public void unmute()
    {
        muted = false;
    }

    public void destroyInternal()
    {
        destroy();
    }

    public void renderInternal(VideoBuffer frame)
    {
        if (!muted)
            render(frame);
    }
}
