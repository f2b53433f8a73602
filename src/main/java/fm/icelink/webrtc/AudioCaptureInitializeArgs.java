package fm.icelink.webrtc;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.NullableInteger;
import fm.Serializer;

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
     * Reads {"deviceNumber":n} (null or absent for the default device).
     */
    public static AudioCaptureInitializeArgs fromJson(String json)
    {
        return Serializer.deserializeObject(json, new EmptyFunction<AudioCaptureInitializeArgs>()
        {
            public AudioCaptureInitializeArgs invoke()
            {
                // Starts with an empty NullableInteger, so an absent field means the default
                // device.
                return new AudioCaptureInitializeArgs(new NullableInteger());
            }
        }, new DeserializeCallback<AudioCaptureInitializeArgs>()
        {
            public void invoke(AudioCaptureInitializeArgs obj, String name, String json)
            {
                // A JSON null keeps the default. A value that is not an integer makes parseInt
                // throw NumberFormatException.
                if (name.equals("deviceNumber") && !json.trim().equals("null"))
                    obj.deviceNumber = new NullableInteger(Integer.parseInt(json.trim()));
            }
        });
    }

    /**
     * Gets the device to capture from, if one was chosen.
     */
    public NullableInteger getDeviceNumber()
    {
        return deviceNumber;
    }
}
