/*
 * Base for audio sources. A subclass captures PCM and calls raiseFrame. raiseFrame silences the
 * frame when the provider is muted, flags the first frame after each startInternal for a timestamp
 * reset, and hands the frame to every registered handler. Callers go through the Internal methods,
 * which record the desired device and arm the reset before the subclass hooks run. Handlers are
 * added and removed under the object's lock but invoked from a copy of the list.
 */
package fm.icelink.webrtc;

import fm.LockedRandomizer;
import fm.NullableInteger;
import fm.SingleAction;

import java.util.ArrayList;

/**
 * Base class of audio sources. A provider raises frames of 16-bit little-endian PCM at its
 * desired clock rate and channels (48 kHz stereo).
 */
public abstract class AudioCaptureProvider
{
    static final int defaultClockRate = 48000;
    static final int defaultChannels = 2;

    /**
     * Stays an empty NullableInteger until initializeInternal receives args whose device number is
     * not null.
     */
    private NullableInteger desiredDeviceNumber = new NullableInteger();
    private int deviceNumber = -1;
    private boolean muted;
    /**
     * Set by startInternal and cleared by the next raiseFrame, so only the first frame after each
     * start carries the reset flag.
     */
    private boolean resetTimestamp;
    private ArrayList<SingleAction<AudioFrameCapturedArgs>> onFrameCaptured = new ArrayList<SingleAction<AudioFrameCapturedArgs>>();

    public abstract void initialize(AudioCaptureInitializeArgs args);

    public abstract void destroy();

    public abstract boolean start();

    public abstract void stop();

    public abstract String getLabel();

    public abstract String[] getDeviceNames();

    public NullableInteger getDesiredDeviceNumber()
    {
        return desiredDeviceNumber;
    }

    public int getDesiredClockRate()
    {
        return defaultClockRate;
    }

    public int getDesiredChannels()
    {
        return defaultChannels;
    }

    public void setDeviceNumber(int value)
    {
        deviceNumber = value;
    }

    public boolean getIsMuted()
    {
        return muted;
    }

    /**
     * Mutes the provider: its frames are raised as silence.
     */
    public void mute()
    {
        muted = true;
    }

    public void unmute()
    {
        muted = false;
    }

    public synchronized void addOnFrameCaptured(SingleAction<AudioFrameCapturedArgs> value)
    {
        onFrameCaptured.add(value);
    }

    public synchronized void removeOnFrameCaptured(SingleAction<AudioFrameCapturedArgs> value)
    {
        onFrameCaptured.remove(value);
    }

    public void raiseFrame(AudioBuffer frame)
    {
        raiseFrame(frame, null);
    }

    /**
     * Raises a captured frame to the tracks using this provider.
     */
    public void raiseFrame(AudioBuffer frame, String[] deviceNames)
    {
        // Muting zeroes the caller's buffer in place, before any handler sees it.
        if (muted)
            frame.mute();
        ArrayList<SingleAction<AudioFrameCapturedArgs>> handlers;
        synchronized (this)
        {
            if (resetTimestamp)
            {
                frame.setResetTimestamp(true);
                resetTimestamp = false;
            }
            // The copy lets handlers run outside the lock, so a handler can add or remove handlers
            // without changing this loop.
            handlers = new ArrayList<SingleAction<AudioFrameCapturedArgs>>(onFrameCaptured);
        }
        AudioFrameCapturedArgs args = new AudioFrameCapturedArgs(frame);
        for (SingleAction<AudioFrameCapturedArgs> handler : handlers)
            handler.invoke(args);
    }

    public void initializeInternal(AudioCaptureInitializeArgs args)
    {
        // A null device number leaves the previously desired device unchanged.
        if (args.getDeviceNumber() != null)
            desiredDeviceNumber = args.getDeviceNumber();
        initialize(args);
    }

    public void destroyInternal()
    {
        destroy();
    }

    public boolean startInternal()
    {
        synchronized (this)
        {
            // The flag is armed before start() is called, so a frame raised while start is still
            // running already gets the reset.
            resetTimestamp = true;
        }
        return start();
    }

    public void stopInternal()
    {
        stop();
    }

    /**
     * Decides at random, with the given percent probability, whether to drop a packet (for testing loss).
     */
    public boolean shouldDropPacket(int probability)
    {
        // True when the draw from next(100) falls below probability. If the draws run 0 to 99, a
        // probability of 25 drops about one packet in four, 0 never drops and 100 always drops.
        return LockedRandomizer.next(100) < probability;
    }

    public boolean shouldDelayPacket(int probability)
    {
        return LockedRandomizer.next(100) < probability;
    }

    /**
     * Gets a random delay of up to maximum milliseconds.
     */
    public int getPacketDelay(int maximum)
    {
        // Passing maximum + 1 lets maximum itself be drawn when next(n) yields 0 through n-1.
        return LockedRandomizer.next(maximum + 1);
    }
}
