/*
 * Plays received audio through a Java Sound SourceDataLine opened as 16-bit signed little-endian
 * PCM at the rate and channel count given to initialize. render compares frames written with the
 * line's playback position and, once the backlog passes a limit, drops incoming buffers until it
 * drains to half that limit, bounding latency.
 */
package fm.icelink.webrtc;

import fm.Log;

import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * A java sound audio render provider.
 */
public class SoundAudioRenderProvider extends AudioRenderProvider {

    /**
     * Static and read only in initialize, so a change affects providers initialized afterwards.
     */
    private static int maxQueueLengthMillis = 250;
    public static void setMaxQueueLengthMillis(int value) { maxQueueLengthMillis = value; }
    public static int getMaxQueueLengthMillis() { return maxQueueLengthMillis; }

    private int clockRate;
    private int channels;

    private SourceDataLine line = null;

    private int sampleLength = 2;   // bytes

    /**
     * Limits counted in interleaved samples: at 48000 Hz stereo and 250 ms, maxSamples is 2 *
     * 48000 * 0.25 = 24000, cutSamples 12000 and maxBytes 48000.
     */
    private int maxSamples = 0;
    private int cutSamples = 0;
    private int maxBytes = 0;
    /**
     * Dropping stops only at cutSamples, not maxSamples, so the provider does not toggle on every
     * buffer.
     */
    private boolean cutting = false;

    /**
     * Counts frames, so it compares directly with the line's frame position.
     */
    private long writtenSamples = 0;

    @Override
    public void initialize(AudioRenderInitializeArgs args) throws LineUnavailableException {
        clockRate = args.getClockRate();
        channels = args.getChannels();

        Log.info(String.format(Locale.getDefault(),"Audio render: %dHz, %d channels", clockRate, channels));

        float maxSeconds = (float)maxQueueLengthMillis / 1000f;

        maxSamples = (int)((float)channels * clockRate * maxSeconds);
        cutSamples = (int)((float)channels * clockRate * maxSeconds / 2f);
        maxBytes = maxSamples * sampleLength;

        if (Log.getIsDebugEnabled()) {
            Log.debug(String.format(Locale.getDefault(),"Audio render queue limits: %d max samples (%d bytes)", maxSamples, maxBytes));
        }

        int sampleSize = 16;
        boolean signed = true;
        boolean bigEndian = false;

        // Open the supporting render data line.
        AudioFormat audioFormat = new AudioFormat(
                clockRate,
                sampleSize,
                channels,
                signed,
                bigEndian
        );

        DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
        line = (SourceDataLine)AudioSystem.getLine(dataLineInfo);
        line.open(audioFormat);
        line.start();
    }

    @Override
    public void render(AudioBuffer audioBuffer) {
        long framePosition = line.getLongFramePosition();
        // Frames queued but not yet played, scaled to samples to match the limits.
        long backlogSamples = (writtenSamples - framePosition) * channels;

        if (cutting) {
            if (backlogSamples <= cutSamples) {
                cutting = false;
            }
        }
        else {
            if (backlogSamples > maxSamples) {
                Log.debug(String.format(Locale.getDefault(),"Audio render queue exceeded %d samples. Trimming to %d samples.", maxSamples, cutSamples));
                cutting = true;
            }
        }

        if (!cutting) {
            int written = line.write(audioBuffer.getData(), audioBuffer.getIndex(), audioBuffer.getLength());
            int writtenSampleFrameCount = written / (sampleLength * channels);
            writtenSamples += (long)writtenSampleFrameCount;
        }
    }

    @Override
    public void destroy() {
        if (line != null) {
            line.stop();
            line.close();
        }
    }
}
