/*
 * Carries what an audio render provider needs when it is initialized. fromJson sets only clockRate
 * and channels, ignores other names, and leaves both streams null until their setters are called.
 */
package fm.icelink.webrtc;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Serializer;

/**
 * Arguments for initializing an audio render provider: the streams it sits between and the
 * clock rate and channels of the PCM it will get.
 */
public class AudioRenderInitializeArgs
{
    private LocalMediaStream localStream;
    private MediaStream remoteStream;
    private int clockRate;
    private int channels;

    /**
     * Reads {"clockRate":8000,"channels":1}.
     */
    public static AudioRenderInitializeArgs fromJson(String json)
    {
        return Serializer.deserializeObject(json, new EmptyFunction<AudioRenderInitializeArgs>()
        {
            public AudioRenderInitializeArgs invoke()
            {
                return new AudioRenderInitializeArgs();
            }
        }, new DeserializeCallback<AudioRenderInitializeArgs>()
        {
            public void invoke(AudioRenderInitializeArgs obj, String name, String json)
            {
                // Integer.parseInt throws NumberFormatException on a value such as 8000.0 or a
                // quoted "8000". Fields absent from the JSON stay 0.
                if (name.equals("clockRate"))
                    obj.clockRate = Integer.parseInt(json.trim());
                else if (name.equals("channels"))
                    obj.channels = Integer.parseInt(json.trim());
            }
        });
    }

    public void setLocalStream(LocalMediaStream value)
    {
        localStream = value;
    }

    public void setRemoteStream(MediaStream value)
    {
        remoteStream = value;
    }

    public int getClockRate()
    {
        return clockRate;
    }

    public void setClockRate(int value)
    {
        clockRate = value;
    }

    public int getChannels()
    {
        return channels;
    }

    public void setChannels(int value)
    {
        channels = value;
    }
}
