package fm.icelink.webrtc;

/**
 * One plane of a video frame.
 */
public class VideoPlane
{
    private byte[] data;
    private int index;
    private int length;
    /**
     * Nothing in this class sets stride, so getStride always returns 0, meaning packed rows.
     */
    private int stride;

    public VideoPlane(byte[] data)
    {
        // Covers the whole array; null data throws NullPointerException here.
        this(data, 0, data.length);
    }

    /**
     * Index and length are kept as given, without checking them against the array.
     */
    public VideoPlane(byte[] data, int index, int length)
    {
        this.data = data;
        this.index = index;
        this.length = length;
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

    /**
     * Gets the bytes per row, or 0 if the rows are packed.
     */
    public int getStride()
    {
        return stride;
    }
}
