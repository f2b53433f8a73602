/*
 * Copies each preview frame into the capturer's frameBuffer and wakes the capture thread; a frame
 * not yet taken is overwritten, so only the newest one waits.
 */
package fm.video;

import android.hardware.Camera;

/**
 * Hands each camera preview frame (NV21) to the capture thread.
 */
public class FramePreviewCallback implements Camera.PreviewCallback
{
    private AndroidCapturer capturer;

    public FramePreviewCallback(AndroidCapturer capturer)
    {
        this.capturer = capturer;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (data == null)
            return;
        synchronized (capturer.frameLock)
        {
            capturer.frameBuffer = data.clone();
            capturer.frameLock.notify();
        }
    }
}
