/*
 * Holds a media request: whether audio and video are wanted, which device to use for each, and the
 * video width, height and frame rate. The fields are plain fields behind getters and setters, and
 * no value is checked.
 */
package fm.icelink.webrtc;

import fm.Dynamic;

/**
 * The media asked for: audio and video, their devices (-1 for the default), and the video size and frame rate.
 */
public abstract class BaseMediaArgs extends Dynamic
{
    private boolean audio;
    private int audioDeviceNumber = -1;
    private boolean video;
    private int videoDeviceNumber = -1;
    /**
     * Width, height and frame rate start at 0, and the setters accept any value, including zero or
     * negative.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFrameRate;

    public boolean getAudio()
    {
        return audio;
    }

    public void setAudio(boolean value)
    {
        audio = value;
    }

    public int getAudioDeviceNumber()
    {
        return audioDeviceNumber;
    }

    public void setAudioDeviceNumber(int value)
    {
        audioDeviceNumber = value;
    }

    public boolean getVideo()
    {
        return video;
    }

    public void setVideo(boolean value)
    {
        video = value;
    }

    public int getVideoDeviceNumber()
    {
        return videoDeviceNumber;
    }

    public void setVideoDeviceNumber(int value)
    {
        videoDeviceNumber = value;
    }

    public int getVideoWidth()
    {
        return videoWidth;
    }

    public void setVideoWidth(int value)
    {
        videoWidth = value;
    }

    public int getVideoHeight()
    {
        return videoHeight;
    }

    public void setVideoHeight(int value)
    {
        videoHeight = value;
    }

    public int getVideoFrameRate()
    {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int value)
    {
        videoFrameRate = value;
    }
}
