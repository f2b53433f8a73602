/*
 * Holds a frame's width, height and planes as given; for CaptureThread frames the size is the size
 * after rotation, and one plane holds the whole I420 frame.
 */
package fm.video;

/**
 * A video frame: its size and planes.
 */
public class Buffer
{
    private int width;
    private int height;
    private Plane[] planes;

    public Buffer(int width, int height, Plane[] planes)
    {
        this.width = width;
        this.height = height;
        this.planes = planes;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public Plane[] getPlanes()
    {
        return planes;
    }
}
