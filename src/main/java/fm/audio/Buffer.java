/*
 * Holds audio as a byte array plus the offset and byte length of the samples in it; setData stores
 * the array it is given without copying it.
 */
package fm.audio;

/**
 * A run of 16-bit little-endian PCM in a byte array.
 */
public class Buffer
{
    private byte[] data;
    private int index;
    private int length;

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] value)
    {
        data = value;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int value)
    {
        index = value;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int value)
    {
        length = value;
    }
}
