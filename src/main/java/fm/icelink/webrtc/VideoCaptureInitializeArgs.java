/*
 * Immutable holder for the requested capture device, frame size and frame rate. Only code in this
 * package can construct it, and it is passed to VideoCaptureProvider.initialize.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;

/**
 * Arguments for initializing a video capture provider.
 */
public class VideoCaptureInitializeArgs
{
    /**
     * Kept as a NullableInteger, so the device number may be left unset.
     */
    private NullableInteger deviceNumber;
    private int width;
    private int height;
    private int frameRate;

    VideoCaptureInitializeArgs(NullableInteger deviceNumber, int width, int height, int frameRate)
    {
        this.deviceNumber = deviceNumber;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public NullableInteger getDeviceNumber()
    {
        return deviceNumber;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getFrameRate()
    {
        return frameRate;
    }
}
