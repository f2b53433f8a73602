package fm.video;

/**
 * The bytes of one plane of a video frame (for I420 frames: Y, then U, then V, in one plane).
 */
public class Plane
{
    private byte[] data;

    public Plane(byte[] data)
    {
        // The array is held as given, so later writes to it show through.
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }
}
