package fm.icelink.webrtc;

/**
 * Arguments for an audio frame a track encoded for a codec: the codec registration key and
 * the encoded frames.
 */
public class AudioFrameEncodedArgs
{
    private String registrationKey;
    private byte[][] frames;

    /**
     * Stores the key and the frames array as given, without copying.
     */
    AudioFrameEncodedArgs(String registrationKey, byte[][] frames)
    {
        this.registrationKey = registrationKey;
        this.frames = frames;
    }

    public String getRegistrationKey()
    {
        return registrationKey;
    }

    public byte[][] getFrames()
    {
        return frames;
    }
}
