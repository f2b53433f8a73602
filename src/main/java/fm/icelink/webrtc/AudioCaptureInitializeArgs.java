package fm.icelink.webrtc;

import fm.NullableInteger;

/**
 * Arguments for initializing an audio capture provider.
 */
public class AudioCaptureInitializeArgs
{
    private NullableInteger deviceNumber;

    AudioCaptureInitializeArgs(NullableInteger deviceNumber)
    {
        this.deviceNumber = deviceNumber;
    }

    /**
     * Gets the device to capture from, if one was chosen.
     */
    public NullableInteger getDeviceNumber()
    {
        return deviceNumber;
    }
}
