/*
 * Mixes several PCM sources into one stream. addSourceFrame converts each incoming frame to the
 * mixer's clock rate and channels and appends it to that source's byte queue. Once start is
 * called, a timer calls mix every frameDuration ms. mix takes at most one frame from each queue,
 * sums the 16-bit samples, clamps them and raises the result to each handler. The source map and
 * handler list are guarded by the mixer's lock, and each queue by its own Source object.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Mixes audio sources into one stream. Each source's frames are converted to the mixer's clock
 * rate and channels and queued; every frame period the mixer takes one frame from each source
 * (silence where a source has none), adds the samples with saturation and raises the mix.
 */
public class AudioMixer
{
    private int clockRate;
    private int channels;
    private int frameDuration;
    /**
     * Insertion order keeps the mixing order stable. Adding an existing id replaces its source and
     * discards its queued audio.
     */
    private LinkedHashMap<String, Source> sources = new LinkedHashMap<String, Source>();
    private ArrayList<SingleAction<AudioBuffer>> onFrame = new ArrayList<SingleAction<AudioBuffer>>();
    private Timer timer;

    private class Source
    {
        int channels;
        Resampler resampler;
        /**
         * Converted bytes not yet mixed; each tick mix consumes at most one frame from the front.
         */
        ByteArrayOutputStream queue = new ByteArrayOutputStream();
    }

    public AudioMixer(int clockRate, int channels, int frameDuration)
    {
        this.clockRate = clockRate;
        this.channels = channels;
        this.frameDuration = frameDuration;
    }

    public synchronized void addOnFrame(SingleAction<AudioBuffer> value)
    {
        onFrame.add(value);
    }

    public synchronized void removeOnFrame(SingleAction<AudioBuffer> value)
    {
        onFrame.remove(value);
    }

    public synchronized void addSource(String id, int clockRate, int channels)
    {
        Source source = new Source();
        source.channels = channels;
        // When the rates match, no resampler is made and resampleAndConvert receives null for it.
        source.resampler = (clockRate == this.clockRate) ? null : new Resampler(clockRate, this.clockRate);
        sources.put(id, source);
    }

    public synchronized void removeSource(String id)
    {
        sources.remove(id);
    }

    public void addSourceFrame(String id, AudioBuffer frame) throws Exception
    {
        Source source;
        synchronized (this)
        {
            // Only the lookup holds the mixer lock, so converting one source's frame does not
            // block other mixer calls.
            source = sources.get(id);
        }
        if (source == null)
            throw new Exception("Unknown mixer source: " + id);
        AudioBuffer converted = new AudioBuffer(frame.getData(), frame.getIndex(), frame.getLength());
        synchronized (source)
        {
            // Converting and writing under the source lock means mix never takes half of a frame's
            // bytes.
            if (!Resampler.resampleAndConvert(converted, source.resampler, source.channels, channels))
                throw new Exception("Could not convert a frame for the mixer.");
            source.queue.write(converted.getData(), converted.getIndex(), converted.getLength());
        }
    }

    public synchronized void start()
    {
        // Calling start again while it is running does nothing.
        if (timer != null)
            return;
        // A daemon timer does not keep the JVM alive. The first tick fires after one frame period.
        timer = new Timer("AudioMixer", true);
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                mix();
            }
        }, frameDuration, frameDuration);
    }

    public synchronized void stop()
    {
        // Clearing the field after cancel lets a later start create a fresh timer.
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    private void mix()
    {
        // Bytes per mixed frame. At 48000 Hz, 20 ms, stereo: 48000*20/1000 = 960 samples per
        // channel, times 2 channels times 2 bytes = 3840.
        int frameLength = clockRate * frameDuration / 1000 * channels * 2;
        int[] sum = new int[frameLength / 2];
        Source[] current;
        ArrayList<SingleAction<AudioBuffer>> handlers;
        synchronized (this)
        {
            current = sources.values().toArray(new Source[0]);
            handlers = new ArrayList<SingleAction<AudioBuffer>>(onFrame);
        }
        for (Source source : current)
        {
            byte[] queued;
            synchronized (source)
            {
                queued = source.queue.toByteArray();
                source.queue.reset();
                // Only the first frameLength bytes are mixed and the rest go back for the next
                // tick. A source with less than a frame contributes what it has, silence fills the
                // remainder, and that partial data is used up.
                if (queued.length > frameLength)
                    source.queue.write(queued, frameLength, queued.length - frameLength);
            }
            for (int i = 0; i < sum.length && 2 * i + 1 < queued.length; i++)
                sum[i] += (short)((queued[2 * i] & 0xFF) | (queued[2 * i + 1] << 8));
        }
        byte[] data = new byte[frameLength];
        for (int i = 0; i < sum.length; i++)
        {
            // Clamping keeps loud sums from wrapping; for example, 30000 + 10000 = 40000 becomes
            // 32767.
            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
            data[2 * i] = (byte)sample;
            data[2 * i + 1] = (byte)(sample >> 8);
        }
        for (SingleAction<AudioBuffer> handler : handlers)
            handler.invoke(new AudioBuffer(data));
    }
}
