package fm.icelink.webrtc;

/**
 * Arguments for a captured audio frame (16-bit little-endian PCM).
 */
public class AudioFrameCapturedArgs
{
    /**
     * Holds the captured buffer itself, so every handler sees, and can change, the same bytes.
     */
    private AudioBuffer buffer;

    AudioFrameCapturedArgs(AudioBuffer buffer)
    {
        this.buffer = buffer;
    }

    public AudioBuffer getBuffer()
    {
        return buffer;
    }
}
