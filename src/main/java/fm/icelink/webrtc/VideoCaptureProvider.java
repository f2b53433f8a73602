/*
 * Base for video sources. Subclasses implement the lifecycle, device queries and preview, and the
 * public Internal methods simply forward to them. raiseFrame delivers each frame to the registered
 * handlers unless the source is muted. The handler list is guarded by the instance lock and copied
 * before dispatch, so handlers run outside the lock and may add or remove handlers while a frame
 * is being delivered. The random helpers support simulated packet loss and delay.
 */
package fm.icelink.webrtc;

import fm.LockedRandomizer;
import fm.SingleAction;

import java.util.ArrayList;

/**
 * Base class of video sources.
 */
public abstract class VideoCaptureProvider
{
    /**
     * Read only by raiseFrame, so muting takes effect from the next frame raised.
     */
    private boolean muted;
    private ArrayList<SingleAction<VideoFrameCapturedArgs>> onFrameCaptured = new ArrayList<SingleAction<VideoFrameCapturedArgs>>();

    public abstract void initialize(VideoCaptureInitializeArgs args);

    public abstract void destroy();

    public abstract boolean start();

    public abstract void stop();

    public abstract String getLabel();

    public abstract String[] getDeviceNames();

    public abstract int getFrontDeviceNumber();

    public abstract int getRearDeviceNumber();

    /**
     * Gets the view that shows the local preview, if any.
     */
    public abstract Object getPreviewControl();

    public boolean getIsMuted()
    {
        return muted;
    }

    /**
     * Mutes the provider: it raises no frames.
     */
    public void mute()
    {
        muted = true;
    }

    public void unmute()
    {
        muted = false;
    }

    public synchronized void addOnFrameCaptured(SingleAction<VideoFrameCapturedArgs> value)
    {
        onFrameCaptured.add(value);
    }

    public synchronized void removeOnFrameCaptured(SingleAction<VideoFrameCapturedArgs> value)
    {
        onFrameCaptured.remove(value);
    }

    public void raiseFrame(VideoBuffer frame)
    {
        if (muted)
            return;
        ArrayList<SingleAction<VideoFrameCapturedArgs>> handlers;
        synchronized (this)
        {
            handlers = new ArrayList<SingleAction<VideoFrameCapturedArgs>>(onFrameCaptured);
        }
        VideoFrameCapturedArgs args = new VideoFrameCapturedArgs(frame);
        // Handlers run on the caller's thread in the order they were added. An exception from one
        // propagates and skips the later handlers.
        for (SingleAction<VideoFrameCapturedArgs> handler : handlers)
            handler.invoke(args);
    }

    public void initializeInternal(VideoCaptureInitializeArgs args)
    {
        initialize(args);
    }

    public void destroyInternal()
    {
        destroy();
    }

    public boolean startInternal()
    {
        return start();
    }

    public void stopInternal()
    {
        stop();
    }

    public boolean shouldDropPacket(int probability)
    {
        // The probability is a percentage checked against a draw from next(100); for example, 25
        // passes when the draw is 0 to 24.
        return LockedRandomizer.next(100) < probability;
    }

    public boolean shouldDelayPacket(int probability)
    {
        return LockedRandomizer.next(100) < probability;
    }

    public int getPacketDelay(int maximum)
    {
        // Passes maximum + 1 so that the maximum itself can be drawn.
        return LockedRandomizer.next(maximum + 1);
    }
}
