/*
 * Base for audio sinks. initializeInternal stores the clock rate and channels from the args before
 * calling the subclass's initialize, so the subclass can read them through the getters.
 * renderInternal skips render entirely while muted, so a muted sink receives no frames at all
 * rather than silence.
 */
package fm.icelink.webrtc;

import fm.LockedRandomizer;

/**
 * Base class of audio sinks. A provider gets frames of 16-bit little-endian PCM at the clock
 * rate and channels it was initialized with.
 */
public abstract class AudioRenderProvider
{
    private int clockRate;
    private int channels;
    private boolean muted;

    public abstract void initialize(AudioRenderInitializeArgs args) throws Exception;

    public abstract void destroy();

    public abstract void render(AudioBuffer frame);

    public int getClockRate()
    {
        return clockRate;
    }

    public int getChannels()
    {
        return channels;
    }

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

    public void initializeInternal(AudioRenderInitializeArgs args) throws Exception
    {
        // Stored before initialize is called, so the values are set even if the subclass's
        // initialize throws.
        clockRate = args.getClockRate();
        channels = args.getChannels();
        initialize(args);
    }

    public void destroyInternal()
    {
        destroy();
    }

    public void renderInternal(AudioBuffer frame)
    {
        if (!muted)
            render(frame);
    }

    public boolean shouldDropPacket(int probability)
    {
        // These random helpers for testing packet loss and delay work the same way as those on
        // AudioCaptureProvider.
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
