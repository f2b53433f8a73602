/*
 * FramePreviewCallback puts the newest NV21 frame in the capturer's frameBuffer and notifies
 * frameLock. This thread takes that frame, drops it when muted or too soon after the last one,
 * converts and rotates it to I420, and passes it to the capture event. Only the latest frame is
 * kept. The loop ends once capturing is false, and threadStopped is set however run exits.
 */
package fm.video;

import android.hardware.Camera;
import android.os.SystemClock;

/**
 * Takes the camera's NV21 frames, at most one per frame interval, turns them to I420 rotated by
 * the capture rotation, and raises them.
 */
public class CaptureThread extends Thread
{
    private AndroidCapturer capturer;
    private int width;
    private int height;

    public CaptureThread(AndroidCapturer capturer, int width, int height)
    {
        this.capturer = capturer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run()
    {
        try
        {
            while (capturer.capturing)
            {
                byte[] frame;
                synchronized (capturer.frameLock)
                {
                    // Leaving this wait needs a notify on frameLock or an interrupt; an interrupt
                    // ends run through the catch below.
                    while (capturer.capturing && capturer.frameBuffer == null)
                        capturer.frameLock.wait();
                    frame = capturer.frameBuffer;
                    capturer.frameBuffer = null;
                }
                if (frame == null || capturer.getIsMuted())
                    continue;

                long now = SystemClock.elapsedRealtime();
                // A negative lastFrameTime lets the first frame through; after that, with a 66 ms
                // interval, a frame that arrives 40 ms after the last is dropped.
                if (capturer.lastFrameTime >= 0 && now - capturer.lastFrameTime < capturer.frameIntervalMillis)
                    continue;
                capturer.lastFrameTime = now;

                Camera camera = capturer.camera;
                if (camera != null)
                {
                    // The size is reread every frame so a changed preview size is picked up; the
                    // constructor's values hold until a camera is present.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    width = size.width;
                    height = size.height;
                }
                // NV21 needs width*height*3/2 bytes, 460800 for 640x480; shorter frames are
                // skipped.
                if (frame.length < width * height * 3 / 2)
                    continue;
                int rotation = capturer.currentRotation;
                boolean turned = (rotation == 90 || rotation == 270);
                byte[] i420 = rotateNv21ToI420(frame, width, height, rotation);
                capturer.captureEvent.onFrameCaptured(new Buffer(turned ? height : width, turned ? width : height, new Plane[] { new Plane(i420) }));
            }
        }
        catch (InterruptedException ex)
        {
            // stopping
        }
        finally
        {
            capturer.threadStopped = true;
        }
    }

    /**
     * Converts an NV21 frame (Y, then interleaved V and U) to I420 (Y, U, V), turned clockwise by
     * 0, 90, 180 or 270 degrees.
     */
    static byte[] rotateNv21ToI420(byte[] nv21, int width, int height, int rotation)
    {
        boolean turned = (rotation == 90 || rotation == 270);
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        int ySize = width * height;
        int cWidth = width / 2, cHeight = height / 2;
        int cOutWidth = outWidth / 2, cOutHeight = outHeight / 2;
        // For 640x480 at 90 degrees the output is 480x640: 307200 luma bytes, then two 240x320
        // chroma planes of 76800 bytes each.
        byte[] i420 = new byte[ySize + 2 * cWidth * cHeight];
        for (int y = 0; y < outHeight; y++)
            for (int x = 0; x < outWidth; x++)
                i420[y * outWidth + x] = nv21[source(x, y, width, height, rotation)];
        int uOffset = ySize, vOffset = ySize + cOutWidth * cOutHeight;
        for (int y = 0; y < cOutHeight; y++)
        {
            for (int x = 0; x < cOutWidth; x++)
            {
                // NV21 stores chroma as V,U pairs after the luma, so a pair's index is doubled; V
                // goes to the V plane and U to the U plane.
                int s = ySize + 2 * source(x, y, cWidth, cHeight, rotation);
                i420[vOffset + y * cOutWidth + x] = nv21[s];
                i420[uOffset + y * cOutWidth + x] = nv21[s + 1];
            }
        }
        return i420;
    }

    // index in a width x height plane of the pixel that lands at (x, y) after the rotation
    private static int source(int x, int y, int width, int height, int rotation)
    {
        switch (rotation)
        {
            case 90:
                // Clockwise turn: output column x reads source row height-1-x, so the output's
                // top-left pixel comes from the source's bottom-left.
                return (height - 1 - x) * width + y;
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return x * width + (width - 1 - y);
            default:
                return y * width + x;
        }
    }
}
