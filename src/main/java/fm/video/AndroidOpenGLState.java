/*
 * Splits one frame's first-plane bytes into separate Y, U and V ByteBuffers, a full-size Y plane
 * followed by quarter-size U and V planes. For 640x480, ySize is 307200 and uSize and vSize are
 * 76800 each, so the data needs at least 460800 bytes.
 */
package fm.video;

import java.nio.ByteBuffer;

public class AndroidOpenGLState
{
    public ByteBuffer yBuffer;
    public ByteBuffer uBuffer;
    public ByteBuffer vBuffer;

    private int ySize;
    private int uSize;
    private int vSize;

    public int width;
    public int height;

    public AndroidOpenGLState(Buffer buffer)
    {
        this.width = buffer.getWidth();
        this.height = buffer.getHeight();

        ySize = this.width * this.height;
        vSize = ySize / 4;
        uSize = vSize;

        this.yBuffer = ByteBuffer.allocate(ySize);
        this.uBuffer = ByteBuffer.allocate(uSize);
        this.vBuffer = ByteBuffer.allocate(vSize);

        loadBuffer(buffer);
    }

    /**
     * Rewinding each buffer to position 0 after put lets readers start at the beginning and lets
     * the next load overwrite the buffer instead of overflowing it.
     */
    public void loadBuffer(Buffer buffer)
    {
        byte[] data = buffer.getPlanes()[0].getData();

        // fill buffers
        this.yBuffer.put(data, 0, ySize);
        this.yBuffer.position(0);

        this.uBuffer.put(data, ySize, uSize);
        this.uBuffer.position(0);

        this.vBuffer.put(data, ySize + uSize, vSize);
        this.vBuffer.position(0);
    }
}
