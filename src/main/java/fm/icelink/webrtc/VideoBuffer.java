/*
 * Holds a frame's width, height, pixel format and planes. Both constructors wrap a single plane,
 * and the shorter one defaults the format to I420. getPlane returns that plane.
 */
package fm.icelink.webrtc;

/**
 * A video frame: its size, format and planes.
 */
public class VideoBuffer
{
    private int width;
    private int height;
    private VideoPlane[] planes;
    private VideoFormat format;
    private long presentationTimestamp;
    private VideoBuffer[] previousBuffers;

    public VideoBuffer(int width, int height, VideoPlane plane)
    {
        this(width, height, plane, VideoFormat.I420);
    }

    public VideoBuffer(int width, int height, VideoPlane plane, VideoFormat format)
    {
        this.width = width;
        this.height = height;
        // The plane array always has exactly one element here, which is why getPlane reads index
        // 0.
        this.planes = new VideoPlane[] { plane };
        this.format = format;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public VideoPlane getPlane()
    {
        return planes[0];
    }

    public VideoFormat getFormat()
    {
        return format;
    }

    public void setPresentationTimestamp(long value)
    {
        presentationTimestamp = value;
    }

    public VideoBuffer[] getPreviousBuffers()
    {
        return previousBuffers;
    }
}
