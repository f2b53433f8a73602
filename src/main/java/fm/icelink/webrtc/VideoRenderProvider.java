/*
 * Subclasses implement initialize, destroy and render, and the Internal methods call them, with
 * renderInternal skipping frames while muted. It also makes random drop and delay decisions from
 * LockedRandomizer.
 */
package fm.icelink.webrtc;

import fm.LockedRandomizer;

/**
 * Base class of video sinks.
 */
public abstract class VideoRenderProvider
{
    private boolean muted;

    public abstract void initialize(VideoRenderInitializeArgs args) throws Exception;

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

    public void initializeInternal(VideoRenderInitializeArgs args) throws Exception
    {
        initialize(args);
    }

    public void destroyInternal()
    {
        destroy();
    }

    public void renderInternal(VideoBuffer frame)
    {
        // Frames that arrive while muted are discarded, not queued, so unmuting shows only later
        // frames.
        if (!muted)
            render(frame);
    }

    public boolean shouldDropPacket(int probability)
    {
        return LockedRandomizer.next(100) < probability;
    }

    public boolean shouldDelayPacket(int probability)
    {
        return LockedRandomizer.next(100) < probability;
    }

    public int getPacketDelay(int maximum)
    {
        return LockedRandomizer.next(maximum + 1);
    }
}
