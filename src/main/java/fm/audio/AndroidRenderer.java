/*
 * Opens a streaming AudioTrack in initialize, at the device's native output rate for the stream
 * type and with one or two channels, and starts it playing at once. render writes each Buffer's
 * bytes to the track and does nothing when the track is missing or uninitialized; destroy stops
 * and releases it. Because the rate and channels may differ from what the caller asked for, the
 * caller converts its audio to getClockRate and getChannels.
 */
package fm.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit PCM with AudioTrack in streaming mode, at the device's native clock rate; the
 * caller converts from the desired clock rate and channels to getClockRate and getChannels.
 */
public class AndroidRenderer
{
    private static int defaultAudioStreamType = AudioManager.STREAM_VOICE_CALL;

    private int audioStreamType = defaultAudioStreamType;
    private int desiredClockRate;
    private int desiredChannels;
    private int clockRate;
    private int channels;
    private RenderEvent event;
    private AudioTrack track;

    public static int getDefaultAudioStreamType() { return defaultAudioStreamType; }
    public static void setDefaultAudioStreamType(int value) { defaultAudioStreamType = value; }
    public int getAudioStreamType() { return audioStreamType; }
    public void setAudioStreamType(int value) { audioStreamType = value; }
    public int getDesiredClockRate() { return desiredClockRate; }
    public int getDesiredChannels() { return desiredChannels; }
    public int getClockRate() { return clockRate; }
    public int getChannels() { return channels; }

    public void initialize(RenderEvent event, int clockRate, int channels)
    {
        this.event = event;
        this.desiredClockRate = clockRate;
        this.desiredChannels = channels;
        // The channel count is clamped to 1 or 2: 0 becomes 1 and 6 becomes 2.
        this.channels = Math.min(Math.max(channels, 1), 2);
        int nativeRate = AudioTrack.getNativeOutputSampleRate(audioStreamType);
        // If the native rate query gives no positive value, the requested rate is used instead.
        this.clockRate = (nativeRate > 0) ? nativeRate : clockRate;

        int config = (this.channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minimum = AudioTrack.getMinBufferSize(this.clockRate, config, AudioFormat.ENCODING_PCM_16BIT);
        // Four 20 ms frames of buffering, or the platform minimum if larger: 44100 Hz stereo gives
        // 882 × 2 × 2 × 4 = 14112 bytes.
        track = new AudioTrack(audioStreamType, this.clockRate, config, AudioFormat.ENCODING_PCM_16BIT,
            Math.max(minimum, this.clockRate / 50 * this.channels * 2 * 4), AudioTrack.MODE_STREAM);
        // On failure the track is kept but never played, and render skips it by checking its
        // state.
        if (track.getState() != AudioTrack.STATE_INITIALIZED)
        {
            event.onErrorMessageLogged("Could not open audio output.");
            return;
        }
        track.play();
    }

    public void render(Buffer buffer)
    {
        // The buffer's index and length pick the bytes to write, so only part of a larger array
        // can be played.
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED)
            track.write(buffer.getData(), buffer.getIndex(), buffer.getLength());
    }

    public void destroy()
    {
        if (track != null)
        {
            // stop can throw if the track is not playing; release still runs.
            try { track.stop(); } catch (IllegalStateException ex) { }
            track.release();
            track = null;
        }
    }
}
