package fm.icelink.webrtc;

import java.util.HashMap;

/**
 * A frame of 16-bit little-endian PCM audio, with the encoded forms made from it, keyed by
 * codec registration.
 */
public class AudioBuffer
{
    /**
     * The array is shared, not copied: the buffer views data from index for length bytes, and
     * mute() writes into the caller's array.
     */
    private byte[] data;
    private int index;
    private int length;
    /**
     * Guarded by this object's lock, which getEncodedData and setEncodedData both take.
     */
    private HashMap<String, byte[][]> encodedData = new HashMap<String, byte[][]>();
    private boolean resetTimestamp;
    private long presentationTimestamp;
    private AudioBuffer[] previousBuffers;

    public AudioBuffer(byte[] data)
    {
        this(data, 0, data.length);
    }

    public AudioBuffer(byte[] data, int index, int length)
    {
        setData(data, index, length);
    }

    public byte[] getData()
    {
        return data;
    }

    public int getIndex()
    {
        return index;
    }

    public int getLength()
    {
        return length;
    }

    void setData(byte[] data, int index, int length)
    {
        this.data = data;
        this.index = index;
        this.length = length;
    }

    /**
     * Gets the frames encoded from this buffer for a codec registration, or null if none were made.
     */
    public synchronized byte[][] getEncodedData(String registrationKey)
    {
        return encodedData.get(registrationKey);
    }

    /**
     * A second call with the same key replaces the frames stored before.
     */
    synchronized void setEncodedData(String registrationKey, byte[][] frames)
    {
        encodedData.put(registrationKey, frames);
    }

    /**
     * Gets whether this buffer starts a new run of audio, so RTP timestamps do not run on from the last one.
     */
    public boolean getResetTimestamp()
    {
        return resetTimestamp;
    }

    void setResetTimestamp(boolean value)
    {
        resetTimestamp = value;
    }

    public void setPresentationTimestamp(long value)
    {
        presentationTimestamp = value;
    }

    /**
     * Gets buffers a decoder made up for lost packets before this one, or null.
     */
    public AudioBuffer[] getPreviousBuffers()
    {
        return previousBuffers;
    }

    /**
     * Replaces the audio with silence.
     */
    public void mute()
    {
        // Zeroes only the viewed range; bytes outside it in a shared array are left alone. Zero
        // bytes are silence in signed 16-bit PCM.
        for (int i = index; i < index + length; i++)
            data[i] = 0;
    }
}
